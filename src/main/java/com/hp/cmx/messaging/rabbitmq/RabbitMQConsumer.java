/*
 * Subscribes one queue, bound to an exchange by routing key, and passes each delivery to a
 * MessageConsumer. The channel is created lazily: it declares the exchange and queue, limits
 * unacknowledged deliveries to one and, once start has succeeded, binds and subscribes again. The
 * consumer's shutdown callback rebuilds a closed channel. The RabbitMQBase recovery thread
 * rebuilds a lost connection through onNewConnection. Both rely on the started flag to
 * resubscribe. Without autoAck, each message stays unacknowledged until ack or reject is called
 * with it.
 */
package com.hp.cmx.messaging.rabbitmq;

import com.hp.cmx.messaging.Exchange;
import com.hp.cmx.messaging.JSONMessageReader;
import com.hp.cmx.messaging.JSONMessageWriter;
import com.hp.cmx.messaging.Message;
import com.hp.cmx.messaging.MessageConsumer;
import com.hp.cmx.messaging.MessageSubscriber;
import com.hp.cmx.messaging.MessagingException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles consuming/listening for RabbitMQ delivered messages. This class does not handle the processing of delivered
 * messages (i.e. the specific behavior that results from a particular message being handled) since that is delegated
 * to the given {@link MessageConsumer}.
 */
final class RabbitMQConsumer extends RabbitMQBase implements MessageSubscriber {

    private static final String CHANNEL_CLOSE = "channel.close";
    private static final AtomicInteger CNT = new AtomicInteger();
    /**
     * The same monitor as the synchronized methods, so start, stop and the replacement of the
     * channel or connection never interleave.
     */
    private final Object lock = this;
    private final Exchange exchange;
    private final boolean durable;
    private final boolean autoAck;
    private volatile Connection connection = null;
    private volatile Channel channel;
    /**
     * Set by start and cleared by stop; names the subscription that stop cancels.
     */
    private String consumerTag;
    private final Consumer consumer;
    private String routingKey;
    private String queueName;
    private AtomicBoolean started = new AtomicBoolean(false);

    RabbitMQConsumer(Exchange exchange, String queueName, boolean durable, boolean autoAck, String routingKey,
                     MessageConsumer consumer) throws IOException {
        super(RabbitMQConsumer.class.getName() + '-' + CNT.incrementAndGet());
        this.exchange = exchange;
        this.durable = durable;
        this.autoAck = autoAck;
        this.routingKey = routingKey;
        this.queueName = queueName;
        this.consumer = new MyConsumer(consumer);
    }

    @Override
    public void reject(Message message, boolean requeue) throws IOException {
        // With autoAck the broker has already counted the message as acknowledged, so there is
        // nothing to reject or ack.
        if (!autoAck)
            provideConsumerChannel().basicReject(message.getDeliveryTag(), requeue);
    }

    @Override
    public void ack(Message message) throws IOException {
        if (!autoAck)
            provideConsumerChannel().basicAck(message.getDeliveryTag(), false);
    }

    @Override
    public synchronized void start() throws IOException {
        //gauranteed to be non-null by the time methods returns successfully
        start(provideConsumerChannel());
        // Set only after the first bind and consume succeed; from then on until stop(), every new
        // channel subscribes again.
        started.set(true);
    }

    private synchronized void start(Channel channel) throws IOException {
        // The binding is repeated on each new channel, and in AMQP binding an existing binding
        // again has no further effect.
        channel.queueBind(queueName, exchange.getName(), routingKey);

        // Set up the listener
        consumerTag = channel.basicConsume(queueName, this.autoAck, consumer);


        log.info("Listening with consumerTag {0}", consumerTag);
    }

    private void recoverChannel() throws IOException {
        synchronized (lock) {
            // Dropping the dead channel makes provideConsumerChannel build, declare and, if
            // started, resubscribe a new one.
            this.channel = null;
        }
        provideConsumerChannel();
    }

    @Override
    public synchronized void stop() throws IOException {
        // Null when the consumer was never started or is already stopped, so a second stop skips
        // the cancel.
        if (consumerTag != null) {
            provideConsumerChannel().basicCancel(consumerTag);
            consumerTag = null;
        }
        // A stopped consumer does not subscribe again on the channel that an ack or reject opens.
        started.set(false);
        // This close is application-initiated, so the shutdown listener does not reconnect.
        closeConsumerConnection();
    }

    private Channel provideConsumerChannel() throws IOException {

        if (channel == null) {
            synchronized (lock) {
                if (channel == null) {
                    Channel newChannel = provideConsumerConnection().createChannel();
                    if (newChannel == null) {
                        throw new MessagingException(CoreMessageCode.NoChannelsAvailable);
                    }
                    //re-declare exchange and queue on every new channel
                    newChannel.exchangeDeclare(exchange.getName(), exchange.getType(), exchange.isDurable());
                    // The queue is non-exclusive and not auto-deleted, so it survives this
                    // consumer's disconnect.
                    newChannel.queueDeclare(queueName, durable, false, false, null);
                    // Prefetch of one: without autoAck, the broker sends the next message only
                    // after the current one is acked or rejected.
                    newChannel.basicQos(1);
                    this.channel = newChannel;
                    // start re-enters this method, finds the channel already set, and binds and
                    // consumes on it; the monitor is reentrant, so this does not deadlock.
                    if (started.get()) {
                        start();
                    }
                }
            }
        }

        return channel;
    }

    private void closeConsumerConnection() throws IOException {
        if (connection != null) {
            synchronized (lock) {
                connection.close();
                connection = null;
            }
        }
    }

    /**
     * Opened lazily by the first channel request; newConnection goes through the shared circuit
     * breaker and throws while it is open.
     */
    private synchronized Connection provideConsumerConnection() throws IOException {
        if (connection == null) {
            synchronized (lock) {
                if (connection == null) {
                    connection = newConnection();
                }
            }
        }
        return connection;
    }

    @Override
    void onConnectionShutdown() {
        synchronized (lock) {
            // The shutdown of a connection that onNewConnection aborted leaves its replacement.
            if (this.connection != null && this.connection.isOpen()) {
                return;
            }
            this.connection = null;
            this.channel = null;
        }
    }

    @Override
    void onNewConnection(Connection connection) {
        synchronized (lock) {
            try {
                // The new connection is stored before the old one is aborted, so the shutdown
                // callback that the abort triggers finds an open connection and leaves it in
                // place.
                Connection previous = this.connection;
                this.channel = null;
                this.connection = connection;
                if (previous != null && previous != connection) {
                    previous.abort();
                }
                // the rebuilt channel subscribes again, as in recoverChannel
                if (started.get()) {
                    // Builds the channel at once, so delivery resumes without waiting for an ack
                    // or reject to trigger it.
                    provideConsumerChannel();
                }
            } catch (IOException e) {
                // On failure, channel stays null, and the next ack, reject or start retries the
                // channel on this connection.
                log.warn(e, "Could not recover from broker disconnect.");
            }
        }
    }

    /**
     * Internal class that wires the consumer callback into the given MessageConsumer abstraction that should have
     * been provided from the caller.
     */
    private class MyConsumer implements Consumer {

        final MessageConsumer delegate;

        MyConsumer(MessageConsumer delegate) {
            this.delegate = delegate;
        }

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
            // Closes made by this code, such as in stop, need no recovery.
            if (sig.isInitiatedByApplication()) {
                return;
            }
            if (CHANNEL_CLOSE.equalsIgnoreCase(sig.getReason().protocolMethodName())) {
                // only a closed channel is recovered here; connection loss is handled by the shutdown listener
                log.warn("Channel unexpectedly closed");
                try {
                    recoverChannel();
                } catch (IOException e) {
                    log.warn(e, "Could not recover channel");
                }
            }
        }

        @Override
        public void handleRecoverOk(String consumerTag) {
        }

        @Override
        public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
                                   byte[] body) throws IOException {

            // Stays null with autoAck, because such messages are never acked or rejected by tag.
            Long deliveryTag = null;

            if (!autoAck) {
                deliveryTag = envelope.getDeliveryTag();
            }

            Message.Builder builder = new Message.Builder();
            // The Message wraps the raw body bytes with a JSON reader and writer.
            Message newMessage = builder.reader(new JSONMessageReader()).writer(new JSONMessageWriter())
                    .body(body).deliveryTag(deliveryTag).build();

            // Success does not ack; without autoAck the message is held until ack or reject is
            // called with it.
            try {
                // Deliver the message to the delegate consumer
                delegate.handleDelivery(newMessage);
            } catch (Exception e) {
                log.error(e, "Error handling message");
                if (!autoAck) {
                    // Requeued on failure, so the broker delivers it again.
                    channel.basicReject(deliveryTag, true); //requeue
                }
            }
        }
    }

}
