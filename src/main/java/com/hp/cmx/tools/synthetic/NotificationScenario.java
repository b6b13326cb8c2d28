/*
 * Extends the upload-sync check to confirm that the second device receives a SYNC notification for
 * the upload. run() starts a listener for device2, filtered to "SYNC", before calling the parent
 * upload so that the poll is already open when the change happens. It then waits up to timeout
 * milliseconds for the listener's queue to grow and checks the type of the notification received.
 * A parent WARNING, a missing or wrong notification, or any exception sets WARNING. The finally
 * block stops the listener on every path.
 */
package com.hp.cmx.tools.synthetic;

import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.sdk.api.AssetApi;
import com.hp.cmx.sdk.api.ResourceHelper;
import com.hp.sync.crypto.WrappedKey;

import java.util.Date;
import java.util.Map;

class NotificationScenario extends UploadSyncScenario implements Scenario {

    private ResourceHelper resourceHelper;
    private Device device2;
    private long timeout;
    /**
     * Passed unchanged to the listener as the timeout for each long poll.
     */
    private static final int LONGPOLL_TIMEOUT = 10;

    NotificationScenario(ResourceHelper resourceHelper, Device device1, Device device2, long timeout, User user, WrappedKey workspaceKey, long fileSize, AssetApi assetApi) {
        super(resourceHelper, user, workspaceKey, device1, device2, fileSize, assetApi);
        this.device2 = device2;
        this.timeout = timeout;
        this.resourceHelper = resourceHelper;
    }

    public String getName() {
        return "Notification";
    }

    private long now() {
        return new Date().getTime();
    }

    public void run() {
        NotificationListener notificationListener = new NotificationListener(resourceHelper, device2.getDeviceId().toString(), "SYNC", LONGPOLL_TIMEOUT);
        try {
            String notificationType;
            notificationListener.start();
            // Taken before the upload so that any later notification shows up as a rise in the
            // count.
            int startCount = notificationListener.pendingNotificationCount();

            super.run();

            if (getStatus() == Status.WARNING) {
                App.syntheticTransLogger.error("Warning in Upload Sync");
                setStatus(Status.WARNING);
                App.syntheticTransLogger.error("Uploading asset failed");
                return;
            }

            App.syntheticTransLogger.info("Asset uploaded successfully.");
            // The deadline is in epoch milliseconds; for example, a timeout of 30000 allows about
            // 30 one-second checks of the queue.
            long stopTime = now() + timeout;
            while (notificationListener.pendingNotificationCount() == startCount && now() < stopTime) {
                Thread.sleep(1000);
            }

            // Checked again because the wait above can also end by reaching the deadline.
            if (startCount == notificationListener.pendingNotificationCount()) {
                App.syntheticTransLogger.error("SYNC notification not received");
                setStatus(Status.WARNING);
            } else {
                Map notification = notificationListener.next();
                notificationType = (String) notification.get("notificationType");
                if (!"SYNC".equals(notificationType)) {
                    App.syntheticTransLogger.error("Wrong notification type " + notificationType + " received.");
                    setStatus(Status.WARNING);
                }
            }

        } catch (Exception e) {
            App.syntheticTransLogger.error("Error in " + getName(), e);
            setStatus(Status.WARNING);
        } finally {
            notificationListener.stop();
        }
    }
}
