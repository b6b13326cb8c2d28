/*
 * Publishes messages to one RabbitMQ exchange from a single daemon sender thread, so callers block
 * on a Future while publishes run there one at a time. publish and send hand a Sender task to that
 * thread. The task lazily opens a connection through the shared RabbitMQBase circuit breaker,
 * opens a channel on it, and calls basicPublish. Connection and channel are shared state guarded
 * by lock: a broker shutdown clears both, the RabbitMQBase recovery thread later installs a new
 * connection, and the next send opens a fresh channel on it. sendCount and errorCount record
 * outcomes for callers to read.
 */
package com.hp.cmx.messaging.rabbitmq;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.hp.cmx.messaging.Exchange;
import com.hp.cmx.messaging.Message;
import com.hp.cmx.messaging.MessagePublisher;
import com.hp.cmx.messaging.MessagingException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.MessageProperties;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>
 * A simple publisher-only (producer) for sending messages into a queue-based messaging system (i.e. AMQP, RabbitMQ, etc).
 * </p>
 *
 */
public class BasicPublisher extends RabbitMQBase implements MessagePublisher, Closeable {

    private final Exchange exchange;
    private volatile Connection connection;
    private volatile Channel channel;
    private ExecutorService sender;
    private final Object lock = new Object();
    /**
     * Shared by all publishers, and each constructor draws two numbers from it, so the first
     * publisher gets logger suffix 1 and thread name BasicPublisher-2.
     */
    private static final AtomicInteger CNT = new AtomicInteger();
    /**
     * Atomic because send may be called from many caller threads at once.
     */
    private AtomicLong errorCount = new AtomicLong();
    private AtomicLong sendCount = new AtomicLong();

    public BasicPublisher(Exchange exchange, Connection connection) {
        super(BasicPublisher.class.getName() + '-' + CNT.incrementAndGet());
        Preconditions.checkArgument(exchange != null, "exchange is null");

        this.connection = connection;
        this.exchange = exchange;
        int id = CNT.incrementAndGet();
        // One thread with an unbounded task queue: sends from concurrent callers wait and run one
        // at a time on the shared channel, and the daemon flag keeps the thread from holding the
        // JVM open.
        this.sender = Executors.newFixedThreadPool(1,
            new ThreadFactoryBuilder().setDaemon(true).setNameFormat("BasicPublisher-" + id).build());
    }

    public long getSendCount() {
        return sendCount.get();
    }

    public long getErrorCount() {
        return errorCount.get();
    }

    @Override
    public void publish(Message message) throws IOException {
        // Waits at most 15 seconds for the send task. A failed send is reported to the caller.
        if (!send(message, 15, TimeUnit.SECONDS)) {
            throw new IOException("Could not publish to " + exchange.getName());
        }
    }

    /**
     * Returns false when the send fails or the wait is interrupted. A timeout still returns
     * true and is not counted in sendCount.
     */
    public boolean send(Message message, long timeout, TimeUnit unit) {
        // submit after close rejects the task with a RejectedExecutionException, which escapes
        // this method.
        Future<Boolean> f = null;
        try {
            f = this.sender.submit(new Sender(message));
            Boolean sentOk = f.get(timeout, unit);
            // The Sender returns false instead of throwing, so broker and channel errors arrive
            // here rather than as an ExecutionException.
            if (!Boolean.TRUE.equals(sentOk)) {
                this.errorCount.incrementAndGet();
                return false;
            }
            this.sendCount.incrementAndGet();
        } catch (TimeoutException e) {
            // ignore
            f.cancel(false);
        } catch (ExecutionException | InterruptedException e) {
            // An interrupted wait also counts as an error, even though the task may still run
            // later on the sender thread.
            this.errorCount.incrementAndGet();
            log.error(e, "Error sending message {0}:{1}", getMessageBody(message), e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    void onConnectionShutdown() {
        synchronized (lock) {
            // Both are dropped so the next provideChannel builds a channel on a new connection
            // instead of using a dead one.
            this.connection = null;
            this.channel = null;
        }
    }

    @Override
    void onNewConnection(Connection connection) {
        synchronized (lock) {
            // channel stays null here, and the next send opens it on this connection.
            this.connection = connection;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            synchronized (lock) {
                if (this.connection != null) {
                    // This close is application-initiated, so the RabbitMQBase shutdown listener
                    // does not start reconnection.
                    this.connection.close();
                }
            }
        } finally {
            // In finally so the sender thread ends even when closing the connection throws; tasks
            // already queued still run.
            this.sender.shutdown();
        }
    }

    private class Sender implements Callable<Boolean> {
        private final Message message;

        protected Sender(Message message) {
            this.message = message;
        }

        @Override
        public Boolean call() throws Exception {
            boolean sentOk = false;
            try {
                // Publish the message

                log.trace("Sending {0} with routing-key {1}", getMessageBody(message), message.getRoutingKey());

                AMQP.BasicProperties messageProperties = null;
                // Persistent messages are marked persistent through MINIMAL_PERSISTENT_BASIC; all
                // others use the non-persistent BASIC properties.
                if (message.isPersistent())
                    messageProperties = MessageProperties.MINIMAL_PERSISTENT_BASIC;
                else
                    messageProperties = MessageProperties.BASIC;
                provideChannel().basicPublish(exchange.getName(), message.getRoutingKey(),
                    messageProperties,
                    message.getBody());

                sentOk = true;
            } catch (Throwable t) {
                log.error(t, "Error sending {0} with routing key {1} to {2}:{3}",
                    getMessageBody(message),
                    message.getRoutingKey(),
                    exchange.getName(),
                    t.getMessage());
            }

            return sentOk;
        }

    }

    private static String getMessageBody(Message message) {
        byte[] body = message.getBody();
        if (body != null) {
            // Decodes with the platform default charset and is used only for log text.
            return new String(message.getBody());
        } else {
            return "<omitted>";
        }
    }

    /**
     * Double-checked creation under lock; channel is volatile, so the unsynchronized first check
     * sees a channel that another thread has published.
     */
    private Channel provideChannel() throws IOException {
        if (channel == null) {
            synchronized (lock) {
                if (channel == null) {
                    Channel newChannel = provideConnection().createChannel();
                    if (newChannel == null) {
                        throw new MessagingException(CoreMessageCode.NoChannelsAvailable);
                    }
                    channel = newChannel;
                }
            }
        }
        return channel;
    }

    /**
     * Opens the connection lazily on first use or after a shutdown cleared it; newConnection
     * throws while the shared circuit breaker is open.
     */
    private synchronized Connection provideConnection() throws IOException {
        if (connection == null) {
            synchronized (BasicPublisher.class) {
                if (connection == null) {
                    connection = newConnection();
                }
            }
        }
        return connection;
    }
}
