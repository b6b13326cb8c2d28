package com.hp.cmx.tools.synthetic;

import com.hp.cmx.sdk.api.ResourceHelper;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Cleaner. */
public final class AssetCleaner {

    /**
     * Queue.
     */
    private static final ConcurrentLinkedQueue<Entry> QUEUE =
        new ConcurrentLinkedQueue<Entry>();

    /** Disable constructor. */
    private AssetCleaner() {
    }

    /**
     * Add for cleanup.
     * @param assetId asset ID
     * @param deviceId device ID
     */
    public static void add(final String assetId, final String deviceId) {
        // The queue is static and concurrent, so any thread may register assets. Entries are never
        // removed, so another cleanup call deletes them all again.
        QUEUE.add(new Entry(assetId, deviceId));
    }

    /**
     * Cleanup.
     * @param resourceHelper resr helper
     * @param userId user ID guid
     * @return status Status
     */
    public static Status cleanup(final ResourceHelper resourceHelper,
                                final String userId) {

        // cleanup

        Status status = Status.GOOD;
        // Each entry is deleted on its own. A failure is printed and lowers the result to WARNING,
        // but the remaining entries are still tried. An empty queue returns GOOD.
        Iterator<Entry> entries = QUEUE.iterator();
        while (entries.hasNext()) {
            try {
                Entry entry = entries.next();
                resourceHelper.deleteFolder(
                        entry.assetId, userId, entry.deviceId);
            } catch (Exception e) {
                // save to report at the end
                e.printStackTrace();
                status = Status.WARNING;
            }
        }

        return status;
    }

    /**
    * Entry (assetId-deviceId pair, internal, used for cleanup).
    */
   private static class Entry {

       /** deviceId. */
       private String deviceId;
       /** assetId. */
       private String assetId;

       /**
        * Constructor.
        * @param anassetId assetId
        * @param adeviceId deviceId
        */
       Entry(final String anassetId, final String adeviceId) {
           this.assetId = anassetId;
           this.deviceId = adeviceId;
       }

   }
}
