/*
 * Checks that the shared health monitor's verdict follows whether the admin database can be
 * reached. The test points the admin.dbport setting at a port with no listener and waits for not
 * okay, then restores the real port and waits for okay. The finally block restores the port and
 * stops the monitor even when an assertion fails.
 */
package com.hp.sync.health;

import static org.junit.Assert.assertTrue;

import com.hp.test.TestSettings;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * The health monitor with the checker named in the settings, against the PostgreSQL admin database
 * that .ci/service-postgres.sh starts and against a closed port.
 */
public class HealthMonitorTest {
    @Test
    public void databaseCheckerFollowsTheDatabase() throws Exception {
        TestSettings.load();
        int closedPort;
        // Binding port 0 lets the system pick a free port, and closing the socket straight away
        // leaves a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // set returns the previous value, which is kept so the real port can be put back twice:
        // once for the second assertion and once in finally.
        String port = TestSettings.set("admin.dbport", String.valueOf(closedPort));
        HealthMonitor monitor = HealthMonitor.onlyInstance();
        monitor.start();
        try {
            // The monitor checks in the background, so its state is polled rather than read once
            // right after start.
            assertTrue("okay without a database", within(() -> !monitor.isOkay()));
            TestSettings.set("admin.dbport", port);
            assertTrue("not okay with the database", within(monitor::isOkay));
        } finally {
            TestSettings.set("admin.dbport", port);
            monitor.stop();
        }
    }

    /**
     * Polls up to 100 times at 100 ms intervals, about ten seconds in all, and returns the
     * condition's final reading instead of failing by itself, so the caller's assertion message
     * names the failure.
     */
    private static boolean within(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
