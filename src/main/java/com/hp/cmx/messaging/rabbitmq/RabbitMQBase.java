/*
 * Shared base for RabbitMQ publishers and consumers. It opens broker connections through one
 * JVM-wide circuit breaker and reconnects in the background when a connection drops. newConnection
 * reads broker addresses from the configured Messaging instance, opens a connection from the
 * shared ConnectionFactory, and attaches a shutdown listener. When that listener fires, the
 * subclass's onConnectionShutdown runs first. If the close was not application-initiated, a
 * recovery thread then retries newConnection with backoff and passes the result to
 * onNewConnection. MessagingFactory.setConfig must run before any connection is opened.
 */
package com.hp.cmx.messaging.rabbitmq;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.hp.cmx.messaging.MessagingFactory;
import com.hp.cmx.util.BackoffUtils;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.util.Holder;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * An abstract messaging component that uses RabbitMQ as a backend engine.  An exchange represents a
 * conceptual messaging group/topic that all communication occurs within.
 * </p>
 *
 */
public abstract class RabbitMQBase {

    protected final ISyncLogger log;

    /**
     * Static, so failed opens from every publisher and consumer count together; after 3 failures,
     * every open is refused for 15 seconds.
     */
    private static final CircuitBreaker OPEN_CONNECTION_CIRCUIT_BREAKER = new CircuitBreaker("openConnection", 3,
        TimeUnit.SECONDS.toMillis(15));
    /**
     * A cached pool, so each lost connection gets its own recovery thread, created as needed.
     */
    private static ExecutorService recoveryService = Executors.newCachedThreadPool(
        new ThreadFactoryBuilder().setDaemon(true).setNameFormat("messaging-connection-%d").build());

    protected RabbitMQBase(String loggerName) {
        log = LogManager.getLogger(loggerName);
    }

    private void recoverConnection(Runnable runnable) {
        recoveryService.submit(runnable);
    }

    protected Connection newConnection() throws IOException {

        // The Holder carries the connection out of the anonymous command, because a local variable
        // captured there must be effectively final.
        final Holder<Connection> connectionHolder = new Holder<>();

        OPEN_CONNECTION_CIRCUIT_BREAKER.call(new ProtectedCommand() {
            @Override
            public void run() throws IOException {
                Address[] brokers = MessagingFactory.get().getBrokerAddresses();
                log.info("Establishing connection to " + Arrays.toString(brokers));

                // Automatic recovery is disabled on this factory, so the listener added below is
                // what reconnects.
                Connection newConnection = RabbitMQConnectionFactory.onlyInstance().getConnectionFactory()
                    .newConnection(brokers);

                log.info("Connection re-established.");

                // Added to each new connection, so a reconnected connection is recovered again if
                // it drops later.
                newConnection.addShutdownListener(new ConnectionShutdownListener());
                connectionHolder.setValue(newConnection);

            }
        });

        return connectionHolder.getValue();
    }

    abstract void onConnectionShutdown();

    abstract void onNewConnection(Connection connection);

    private class ConnectionShutdownListener implements ShutdownListener {

        @Override
        public void shutdownCompleted(ShutdownSignalException cause) {
            // Runs for every shutdown, whether application-initiated or not, so the subclass
            // always drops its dead connection state.
            onConnectionShutdown();

            if (!cause.isInitiatedByApplication()) {
                log.error("Connection was closed unexpectedly.");
                recoverConnection(new Runnable() {
                    @Override
                    public void run() {
                        int consecutiveFailures = 0;
                        // Retries without limit; while the circuit breaker is open, each attempt
                        // fails at once and the loop only sleeps.
                        while (true) {
                            try {
                                log.info("Attempting new connection...");
                                Connection newConnection = newConnection();
                                log.info("Connection reestablished.");
                                onNewConnection(newConnection);
                                break;
                            } catch (Exception e) {
                                consecutiveFailures++;
                                log.warn("Could not create new connection to broker:{0}", e.getMessage());
                                sleep(consecutiveFailures);
                            }
                        }
                    }
                });

            }

        }

        private void sleep(int consecutiveFailures) {
            try {
                // Guard for zero; the loop increments before calling, so it passes 1 on the first
                // retry.
                if (consecutiveFailures == 0) {
                    return;
                }
                // Delay comes from BackoffUtils, given 5 s, 2 s and 60 s in milliseconds plus the
                // failure count.
                long sleepTime = BackoffUtils.exponentialBackoff(TimeUnit.SECONDS.toMillis(5),
                    TimeUnit.SECONDS.toMillis(2), TimeUnit.SECONDS.toMillis(60), consecutiveFailures);
                log.info("Sleeping {0}ms due to listening error", sleepTime);
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that Thread.sleep cleared when it threw.
                Thread.currentThread().interrupt();
            }
        }

    }
}
