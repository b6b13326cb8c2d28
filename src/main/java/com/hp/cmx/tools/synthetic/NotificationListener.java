/*
 * Runs one long-poll loop on a background daemon thread that asks ResourceHelper for notifications
 * for one device and keeps the first CHANGE notification in a queue for the caller to read.
 * start() fetches the poll URL and submits the poller, while stop() clears the running flag and
 * shuts the executor down. pendingNotificationCount() and next() read the queue from the caller's
 * thread while the poller writes it, so the queue and the flag are concurrent types. Call start()
 * before reading and stop() when done; once stop() has shut the executor down, a later start()
 * cannot submit work to it.
 */
package com.hp.cmx.tools.synthetic;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.hp.cmx.sdk.api.ResourceHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

class NotificationListener {
    private final ExecutorService executorService;
    private final ResourceHelper resourceHelper;
    private final String deviceId;
    private final String types;
    private final int timeout;
    private final ConcurrentLinkedQueue<Map> queue = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean isRunning = new AtomicBoolean(false);

    NotificationListener(ResourceHelper resourceHelper, String deviceId, String types, int timeout) {
        // Daemon threads keep a poll that is blocked in the network call from holding the JVM
        // open; the pool has one thread and is used only through submit.
        this.executorService = Executors.newScheduledThreadPool(1, new ThreadFactoryBuilder()
                .setDaemon(true)
                .setNameFormat("NotListener-%d")
                .build());
        this.types = types;
        this.deviceId = deviceId;
        this.timeout = timeout;
        this.resourceHelper = resourceHelper;
    }

    void start() {
        String url = resourceHelper.getNotificationOptions(deviceId);
        // The flag is set before submitting so the poller's loop condition is already true on its
        // first check.
        isRunning.set(true);
        executorService.submit(new LongPoller(url));
    }

    void stop() {
        isRunning.set(false);
        // shutdownNow interrupts the poller thread, and the cleared flag makes the loop exit at
        // its next check.
        executorService.shutdownNow();
    }

    int pendingNotificationCount() {
        return queue.size();
    }

    Map next() {
        return queue.poll();
    }

    private class LongPoller implements Runnable {
        private String url;
        /**
         * Sent as the change id on the first poll, and replaced by the server's lastChangeId once
         * a change arrives.
         */
        private String lastChangeId = "now";

        LongPoller(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            Map notification;
            while (isRunning.get()) {
                try {
                    App.syntheticTransLogger.info("Start polling for notifications on " + url);
                    notification = resourceHelper.getNotifications(url, deviceId, types, timeout, lastChangeId);
                    App.syntheticTransLogger.info("Poll completed.");
                    // Any result whose type is not CHANGE starts another poll with the same URL
                    // and change id.
                    if (!"CHANGE".equals(notification.get("type"))) {
                        continue;
                    }

                    App.syntheticTransLogger.info("notification received successfully:" + notification);
                    queue.add(notification);
                    lastChangeId = (String) notification.get("lastChangeId");
                    // stop polling once a change has been received
                    break;

                } catch (Exception e) {
                    App.syntheticTransLogger.error("Error polling for notifications", e);
                    // A new poll URL is fetched after a failure, and the 5-second pause keeps a
                    // failing call from being retried in a tight loop.
                    url = resourceHelper.getNotificationOptions(deviceId);
                    sleep(5000);  //sleep before retrying.
                }
            }
            App.syntheticTransLogger.info("Stopped polling for notifications.");
        }

        private void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ex1) {
                // The interrupt is consumed here, so after stop() the loop ends because isRunning
                // is false, not because of the interrupt.
                Thread.interrupted();
            }
        }

    }
}
