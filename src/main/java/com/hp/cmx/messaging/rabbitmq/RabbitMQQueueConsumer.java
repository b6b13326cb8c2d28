/*
 * Consumes from one named queue bound to an exchange and hands each delivery to callers through a
 * one-slot blocking buffer. start binds the queue and begins consuming. MyConsumer turns each
 * delivery into a JSON-backed Message, and the thread calling handleDelivery blocks until
 * nextDelivery takes the previous message; with basicQos(1), this keeps at most one message
 * waiting. The connection and channel are created lazily under lock. The started flag decides
 * whether a rebuilt channel consumes again, both after an unexpected channel close and after a new
 * connection. ack and reject act only in manual-ack mode.
 */
package com.hp.cmx.messaging.rabbitmq;

import com.hp.cmx.messaging.Exchange;
import com.hp.cmx.messaging.JSONMessageReader;
import com.hp.cmx.messaging.JSONMessageWriter;
import com.hp.cmx.messaging.Message;
import com.hp.cmx.messaging.MessagingException;
import com.hp.cmx.messaging.QueueConsumer;
import com.hp.sync.exceptions.CoreMessageCode;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class RabbitMQQueueConsumer extends RabbitMQQueueBase implements QueueConsumer {
    /**
     * Compared with a shutdown reason's protocol method name to tell a channel close from other
     * shutdowns.
     */
    private static final String CHANNEL_CLOSE = "channel.close";
    /**
     * Numbers instances so each one gets its own logger name.
     */
    private static final AtomicInteger CNT = new AtomicInteger();
    private final boolean autoAck;
    private volatile Connection connection = null;
    private volatile Channel channel;
    private volatile String consumerTag;
    private final Consumer consumer;
    private String routingKey;
    private String queueName;
    /**
     * Read by provideConsumerChannel and onNewConnection to decide whether a rebuilt channel
     * should resume consuming.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    // This is to prevent clients sending us messages so fast that we get OOM.
    // It is synchronized, with max size 1.
    private final LinkedBlockingQueue<Message> pendingMessages = new LinkedBlockingQueue<Message>(1);

    RabbitMQQueueConsumer(Exchange exchange, String queueName, boolean durable, boolean autoAck) throws IOException {
        // On a topic exchange, "#" matches every routing key, so by default the queue receives
        // everything published to the exchange.
        this(exchange, queueName, durable, autoAck, "#");
    }


    RabbitMQQueueConsumer(Exchange exchange, String queueName, boolean durable, boolean autoAck, String routingKey)
            throws IOException {
        super(exchange, queueName, durable, RabbitMQQueueConsumer.class.getName() + "-" + CNT.incrementAndGet());
        this.autoAck = autoAck;
        this.routingKey = routingKey;
        this.queueName = queueName;
        this.consumer = new MyConsumer();
    }

    @Override
    public Message nextDelivery() throws InterruptedException, IOException {
        // Blocks until MyConsumer puts a message into the slot.
        return pendingMessages.take();
    }

    @Override
    public Message nextDelivery(long timeout) throws InterruptedException, IOException {
        // Returns null if nothing arrives within the timeout, in milliseconds; for example,
        // nextDelivery(500) waits at most half a second.
        return pendingMessages.poll(timeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public void reject(Message message, boolean requeue) throws IOException {
        if (!autoAck) {
            // In auto-ack mode, the broker already treated the message as delivered, so reject and
            // ack do nothing.
            provideConsumerChannel().basicReject(message.getDeliveryTag(), requeue);
        }
    }

    @Override
    public void ack(Message message) throws IOException {
        if (!autoAck) {
            // multiple is false, so only this message's delivery tag is acknowledged.
            provideConsumerChannel().basicAck(message.getDeliveryTag(), false);
        }
    }

    @Override
    public synchronized void start() throws IOException {
        // The channel is prepared while started is still false, so provideConsumerChannel does not
        // start consuming itself and basicConsume runs only once here.
        start(provideConsumerChannel());
        started.set(true);
    }

    private void start(Channel channel) throws IOException {
        channel.queueBind(getQueueName(), getExchange().getName(), routingKey);
        // The broker generates the tag; stop uses it to cancel.
        consumerTag = channel.basicConsume(getQueueName(), autoAck, consumer);
        getLog().info("Listening with consumerTag {0}", consumerTag);
    }

    /**
     * Dropping the channel under lock forces provideConsumerChannel to redeclare the exchange and
     * queue, and to consume again if started is set.
     */
    private void recoverChannel() throws IOException {
        synchronized (lock) {
            channel = null;
        }
        provideConsumerChannel();
    }

    @Override
    public synchronized void stop() throws IOException {
        // cancel the consumer, if it was started
        if (consumerTag != null) {
            // Cancels on the current channel before the tag is forgotten and the connection
            // closed.
            provideConsumerChannel().basicCancel(consumerTag);
            consumerTag = null;
        }
        // A stopped consumer does not subscribe again on the channel that an ack or reject opens.
        started.set(false);
        closeConsumerConnection();
    }

    // thread safe access to the channel
    private Channel provideConsumerChannel() throws IOException{
        if (channel == null) {
            synchronized (lock) {
                if (channel == null) {
                    // A null result means no channel numbers are free, and it is reported as
                    // NoChannelsAvailable.
                    Channel newChannel = provideConsumerConnection().createChannel();
                    if (newChannel == null) {
                        throw new MessagingException(CoreMessageCode.NoChannelsAvailable);
                    }
                    newChannel.exchangeDeclare(getExchange().getName(), getExchange().getType(),
                            getExchange().isDurable());
                    // The queue is declared non-exclusive and not auto-deleted, with the
                    // configured durability.
                    newChannel.queueDeclare(queueName, isDurable(), false, false, null);
                    // A prefetch of one means the broker sends the next message only after the
                    // current one is acked or rejected; in auto-ack mode it does not wait.
                    newChannel.basicQos(1);  // limit to one message at a time
                    // Published only after setup succeeds, so other threads never see a
                    // half-prepared channel. start(newChannel) then consumes on it without
                    // recursing into setup.
                    channel = newChannel;
                    if (started.get()) {
                        start(newChannel);
                    }
                }
            }
        }
        return channel;
    }

    /**
     * Clearing the field makes the next provideConsumerConnection open a fresh connection.
     */
    private void closeConsumerConnection() throws IOException {
        if (connection != null) {
            synchronized (lock) {
                connection.close();
                connection = null;
            }
        }
    }

    // thread safe, lazily created access to the connection
    private Connection provideConsumerConnection()
            throws IOException {
        if (connection == null) {
           synchronized (lock) {
                if (connection == null) {
                    connection = newConnection();
                }
            }
        }
        return connection;
    }

    /**
     * Adapts RabbitMQ deliveries into the pending-message slot and recovers the channel after an
     * unexpected channel close.
     */
    private class MyConsumer implements Consumer {

        @Override
        public void handleConsumeOk(String consumerTag) {
        }

        @Override
        public void handleCancelOk(String consumerTag) {
        }

        @Override
        public void handleCancel(String consumerTag) throws IOException {
        }

        @Override
        public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
            // Shutdowns that this client requested itself, such as closing the connection, need no
            // recovery.
            if (sig.isInitiatedByApplication())
                return;
            // Only an unexpected channel close triggers a channel recovery.
            if (CHANNEL_CLOSE.equalsIgnoreCase(sig.getReason().protocolMethodName())) {
                log.warn("Channel unexpectedly closed");
                try {
                    recoverChannel();
                } catch (IOException e) {
                    log.warn(e, "Could not recover channel");
                }
            }
        }

        @Override
        public void handleRecoverOk(String s) {
        }

        /**
         * Callback when a delivery comes in for the consumer.
         * @param cTag the consumer tag.
         * @throws java.io.IOException
         */
        @Override
        public void handleDelivery(String cTag, Envelope envelope, AMQP.BasicProperties props, byte[] body)
                throws IOException {

            // Under auto-ack the Message carries no delivery tag, since there is nothing to ack.
            Long deliveryTag = null;
            if (!autoAck) {
                deliveryTag = envelope.getDeliveryTag();
            }

            Message.Builder builder = new Message.Builder();
            Message newMessage = builder
                    .reader(new JSONMessageReader())
                    .writer(new JSONMessageWriter())
                    .body(body)
                    .deliveryTag(deliveryTag)
                    .build();
            try {
                // Blocks while the slot is full, holding back this consumer's deliveries until a
                // caller takes the waiting message.
                pendingMessages.put(newMessage);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. In manual-ack mode the message is rejected with
                // requeue, so the broker redelivers it instead of losing it.
                Thread.currentThread().interrupt();
                getLog().error(e, "Error handling message");
                // requeue
                Channel current = channel;
                // The channel is read once into a local so that a concurrent reset cannot null it
                // between the check and the reject.
                if (!autoAck && current != null)
                    current.basicReject(deliveryTag, true);
            }
        }
    }

    @Override
    void onConnectionShutdown() {
        synchronized (lock) {
            // The shutdown of a connection that onNewConnection aborted leaves its replacement.
            if (connection != null && connection.isOpen()) {
                return;
            }
            // Otherwise both are cleared, so the next ack, reject or start rebuilds them on a new
            // connection.
            connection = null;
            channel = null;
        }
    }

    @Override
    void onNewConnection(Connection connection) {
        // Take the new connection, drop the old channel and, if we were started, rebuild it: the
        // new channel consumes again.
        synchronized (lock) {
            try {
                Connection previous = this.connection;
                channel = null;
                this.connection = connection;
                if (previous != null && previous != connection) {
                    // abort closes the old connection and ignores errors. Its shutdown then
                    // reaches onConnectionShutdown, which returns early because the new connection
                    // is already in place and open.
                    previous.abort();
                }
                if (started.get())
                    provideConsumerChannel();
            } catch (IOException e) {
                getLog().warn(e, "Could not recover from broker disconnect.");
            }
        }
    }
}
