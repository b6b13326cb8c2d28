/*
 * Implements the Messaging interface over RabbitMQ using two broker connections: one for
 * publishing, and one for subscriptions and for declaring or deleting exchanges and queues.
 * publish goes through one lazily built BasicPublisher on the default topic exchange and the
 * publisher connection. Each subscription is recorded in consumerMap under its subscriber tag, so
 * that ConsumerConnection.onNewConnection can replay it onto a fresh server-named queue after a
 * reconnect. Both connections, the shared consumer channel and the publisher are created on first
 * use under double-checked locking on plock or clock, and the onConnectionShutdown overrides reset
 * them to null so the next call rebuilds them. The create* factory methods return producers,
 * consumers and subscribers that open their own connections.
 */
package com.hp.cmx.messaging.rabbitmq;

import com.google.common.base.Preconditions;
import com.hp.cmx.messaging.Exchange;
import com.hp.cmx.messaging.Message;
import com.hp.cmx.messaging.MessageConsumer;
import com.hp.cmx.messaging.MessagePublisher;
import com.hp.cmx.messaging.MessageSubscriber;
import com.hp.cmx.messaging.Messaging;
import com.hp.cmx.messaging.MessagingConfig;
import com.hp.cmx.messaging.MessagingException;
import com.hp.cmx.messaging.QueueConsumer;
import com.hp.cmx.messaging.QueueProducer;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RabbitMQMessaging implements Messaging, Closeable {

    /**
     * The broker predeclares amq.topic, so publish and subscribe can use it without declaring it
     * first.
     */
    public static final String DEFAULT_EXCHANGE_NAME = "amq.topic";
    public static final Exchange DEFAULT_EXCHANGE = new Exchange(DEFAULT_EXCHANGE_NAME, "topic", true);
    private final ISyncLogger logger;
    /**
     * Shared by all instances, so each instance gets a distinct id starting at 1 for its logger
     * and connection names.
     */
    private static final AtomicInteger CNT = new AtomicInteger();

    /**
     * Guards the publisher connection and the cached publisher.
     */
    protected final Object plock = new Object();
    /**
     * Guards the consumer connection and the shared consumer channel.
     */
    protected final Object clock = new Object();

    private int id; // this instance's id
    /**
     * A map of subscribers. Only subscribers access this map.
     * The key is the subscriber tag so it can be removed when a user unsubscribes.
     */
    private final ConcurrentHashMap<String, ConsumerMapValue> consumerMap =
            new ConcurrentHashMap<String, ConsumerMapValue>();
    /**
     * Read only by getBrokerAddresses.
     */
    private MessagingConfig config;
    private final ConsumerConnection consumerConnection;
    private final PublisherConnection publisherConnection;
    /**
     * The channel for accessing the message queues.
     */
    private volatile Channel channel;

    /**
     * The lazily-instantiated publisher.  Only publishers access this member.
     */
    private volatile BasicPublisher publisher;

    /**
     * Owns the publishing connection. When it shuts down, the cached publisher is dropped along
     * with it, because that publisher was built on the dead connection; providePublisher then
     * builds a new one.
     */
    private class PublisherConnection extends RabbitMQBase {
        private Connection connection;

        protected PublisherConnection() {
            super(RabbitMQMessaging.class.getName() + "-publisher-" + id);
        }

        protected void close() throws IOException {
            synchronized (plock) {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            }
        }

        @Override
        protected Connection newConnection() throws IOException{
            // Not locked here; getConnection calls it while holding plock.
            connection = super.newConnection();
            return connection;
        }


        /**
         * The unlocked check is the fast path. The second check under plock ensures that
         * concurrent first callers create only one connection.
         */
        private Connection getConnection() throws IOException {
            if (connection == null) {
                synchronized (plock) {
                    if (connection == null) {
                        connection = newConnection();
                    }
                }
            }
            return connection;
        }

        @Override
        void onConnectionShutdown() {
            synchronized (plock) {
                connection = null;
                publisher = null;
            }
        }

        @Override
        void onNewConnection(Connection connection) {
            synchronized (plock) {
                this.connection = connection;
            }
        }
    }

    /**
     * Owns the connection used for subscriptions and administrative calls, and re-registers every
     * recorded subscription whenever a new connection is installed.
     */
    private class ConsumerConnection extends RabbitMQBase {
        private final Object lock = new Object();
        private Connection connection;

        protected ConsumerConnection() {
            super(RabbitMQMessaging.class.getName() + "-consumer-" + id);
        }

        protected void close() throws IOException {
            synchronized (clock) {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            }
        }

        protected Connection getConnection() throws IOException {
            if (connection == null) {
                synchronized (clock) {
                    if (connection == null) {
                        connection = newConnection();
                        // Replays the entries of consumerMap onto the connection that was just
                        // created.
                        onNewConnection(connection);
                    }
                }
            }
            return connection;
        }

        @Override
        // called after the connection to the broker was shut down.
        void onConnectionShutdown() {
            synchronized (clock) {
                connection = null;
                // Clearing the channel makes provideConsumerChannel open a new one on the next
                // connection instead of reusing a channel from the closed connection.
                channel = null;
            }
        }

        @Override
        protected Connection newConnection() throws IOException {
            synchronized (clock) {
                connection = super.newConnection();
                return connection;
            }
        }

        /**
         * For each recorded subscription, declares a new server-named queue, binds it with the
         * stored exchange and routing key, and consumes with auto-ack under the same tag. Because
         * the loop is inside the try, one failure is logged and the remaining subscriptions are
         * skipped.
         */
        @Override
        void onNewConnection(Connection connection) {
            try {
                log.info("Registering consumers due to new connection.");
                // Setting the field first means the provideConsumerChannel calls below find a
                // connection and do not open another one.
                this.connection = connection;
                synchronized (clock) {
                    for (Map.Entry<String, ConsumerMapValue> entry : consumerMap.entrySet()) {
                        ConsumerMapValue v = entry.getValue();
                        String queueName = provideConsumerChannel().queueDeclare().getQueue();
                        provideConsumerChannel().queueBind(queueName, v.exchange.getName(), v.routingKey);
                        log.info("Registering subscriber {0} on queue {1}", entry.getKey(), queueName);
                        provideConsumerChannel().basicConsume(queueName, true, entry.getKey(), v.consumer);
                    }
                }
            } catch (Exception e) {
                log.warn(e, "Error registering consumers.");
            }
        }
    }

    /**
     * id is assigned first because the ConsumerConnection and PublisherConnection constructors
     * read it to build their names.
     */
    public RabbitMQMessaging(MessagingConfig config) {
        this.id = CNT.incrementAndGet();
        this.config = config;
        this.logger = LogManager.getLogger(RabbitMQMessaging.class.getName() + "-" + id);
        consumerConnection = new ConsumerConnection();
        publisherConnection = new PublisherConnection();
    }



    @Override
    public void publish(Message message) throws IOException {
        Preconditions.checkArgument(message != null, "message cannot be null");
        logger.debug("Publishing {0}", message.getRoutingKey());
        // The routing key comes from the message; the exchange is always amq.topic.
        providePublisher().publish(message);
    }

    @Override
    public MessagePublisher createPublisher(Exchange exchange) throws IOException {
        return new BasicPublisher(exchange, null);
    }

    @Override
    public MessageSubscriber createSubscriber(Exchange exchange, String queueName, boolean queueDurable, boolean autoAck,
                                              String routingKey, MessageConsumer consumer)
            throws IOException {
        return new RabbitMQConsumer(exchange, queueName, queueDurable, autoAck, routingKey, consumer);
    }


    /**
     * Synchronized, so the duplicate-tag check and the put cannot interleave between two subscribe
     * calls. The entry is recorded only after startListening succeeds, so a failed subscribe
     * leaves nothing to be replayed on reconnect.
     */
    @Override
    public synchronized void subscribe(String routingKey, String subscriberTag, MessageConsumer consumer)
            throws IOException, InterruptedException {
        // a subscription lasts until unsubscribe is called.
        if (consumerMap.containsKey(subscriberTag))
            throw new IllegalStateException("subscriber with that name already registered.");
        BasicConsumer basicConsumer = new BasicConsumer(consumer);
        startListening(routingKey, subscriberTag, basicConsumer);
        consumerMap.put(subscriberTag, new ConsumerMapValue(DEFAULT_EXCHANGE, routingKey, basicConsumer));
    }

    @Override
    public void unSubscribe(String subscriberTag) throws IOException {
        // The tag was used as the consumer tag when consuming, so it cancels exactly this
        // subscription. If basicCancel throws, the map entry stays and will be re-registered on
        // the next new connection.
        provideConsumerChannel().basicCancel(subscriberTag);
        consumerMap.remove(subscriberTag);
    }

    @Override
    public QueueConsumer createQueueConsumer(Exchange exchange, String queueName, boolean durable, boolean autoAck)
            throws IOException {
        return new RabbitMQQueueConsumer(exchange, queueName, durable, autoAck);
    }

    @Override
    public QueueConsumer createQueueConsumer(Exchange exchange, String queueName, boolean durable, boolean autoAck,
                    String routingKey)
            throws IOException {
        return new RabbitMQQueueConsumer(exchange, queueName, durable, autoAck, routingKey);
    }

    @Override
    public QueueProducer createQueueProducer(Exchange exchange, String queueName, boolean durable) throws IOException {
        return new RabbitMQQueueProducer(exchange, queueName, durable);
    }

    @Override
    public void deleteExchange(String exchangeName) throws IOException {
        Preconditions.checkArgument(exchangeName != null, "exchangeName cannot be null");
        // Administrative calls share the consumer channel, opening the consumer connection if
        // needed.
        provideConsumerChannel().exchangeDelete(exchangeName);
    }

    @Override
    public Exchange declareExchange(String exchangeName, String type, boolean durable)
            throws IOException {
        Preconditions.checkArgument(exchangeName != null, "exchangeName cannot be null");
        Preconditions.checkArgument(type != null, "type cannot be null");
        provideConsumerChannel().exchangeDeclare(exchangeName, type, durable);
        return new Exchange(exchangeName, type, durable);
    }

    @Override
    public void close() throws IOException {
        // The consumer connection is closed even if closing the publisher connection throws.
        try {
            publisherConnection.close();
        } finally {
            consumerConnection.close();
        }
    }

    @Override
    public void declareQueue(String queueName, boolean durable, boolean exclusive, boolean autoDelete)
            throws IOException {
        Preconditions.checkArgument(queueName != null, "queueName cannot be null");
        provideConsumerChannel().queueDeclare(queueName, durable, exclusive, autoDelete, null);
        logger.info("Declared queue {0}", queueName);
    }

    /**
     * Double-checked under plock. The first call may also open the publisher connection;
     * onConnectionShutdown sets the field back to null.
     */
    private BasicPublisher providePublisher() throws  IOException {
        if (this.publisher == null) {
            synchronized (plock) {
                if (this.publisher == null) {
                    this.publisher = new BasicPublisher(DEFAULT_EXCHANGE, providePublisherConnection());
                }
            }

        }
        return this.publisher;
    }

    /**
     * The null check covers the RabbitMQ client returning null from createChannel when no channel
     * numbers are free; that case becomes a MessagingException.
     */
    private Channel provideConsumerChannel() throws IOException {
        if (channel == null) {
            synchronized (clock) {
                if (channel == null) {
                    channel = provideConsumerConnection().createChannel();
                    if (channel == null) {
                        throw new MessagingException(CoreMessageCode.NoChannelsAvailable);
                    }
                }
            }
        }
        return channel;
    }

    private Connection provideConsumerConnection() throws IOException { return consumerConnection.getConnection(); }

    private Connection providePublisherConnection() throws IOException {
        return publisherConnection.getConnection();
    }

    /**
     * Listens to the RabbitMQ topic amq.topic.
     *
     * @param routingKey the routing key to bind with
     * @param subscriberTag the consumer tag
     * @param consumer the consumer receiving the messages
     * @throws java.io.IOException
     */
    private void startListening(String routingKey, String subscriberTag, Consumer consumer) throws IOException {
        // declare a new server-named queue for this subscriber.
        String queueName = provideConsumerChannel().queueDeclare().getQueue();
        // Binding to amq.topic with the routing key makes the broker copy matching topic messages
        // into this subscriber's private queue.
        provideConsumerChannel().queueBind(queueName, DEFAULT_EXCHANGE_NAME, routingKey);
        // Auto-ack is on, and the subscriber tag is the consumer tag, which lets unSubscribe
        // cancel by the same name.
        provideConsumerChannel().basicConsume(queueName, true, subscriberTag, consumer);
    }

    /**
     * Gets the current broker address(s).
     *
     * @return The configured broker addresses in random order, or localhost if none are configured.
     */
    @Override
    public Address[] getBrokerAddresses() {
        List<String> brokers = this.config.getBrokers();
        // An empty list yields a single localhost address with the client's default port.
        if (brokers.size() == 0) {
            return new Address[] { new Address("localhost") };
        } else {
            return shuffleAndConvert(brokers);
        }
    }


    /**
     * Collections.shuffle reorders the given list in place, so successive calls may try brokers in
     * different orders.
     */
    private static Address[] shuffleAndConvert(List<String> brokers) {
        // randomize the address list
        Collections.shuffle(brokers);
        Address[] shuffledBrokers = new Address[brokers.size()];
        for (int n = 0; n < brokers.size(); n++) {
            // parseAddress takes "host" or "host:port"; for example "broker1:5673" becomes host
            // broker1 on port 5673.
            shuffledBrokers[n] = Address.parseAddress(brokers.get(n));
        }
        return shuffledBrokers;
    }

    /**
     * Holds what onNewConnection needs to re-create a subscription: the exchange, the routing key
     * and the consumer to attach.
     */
    private class ConsumerMapValue {
        final BasicConsumer consumer;
        final String routingKey;
        final Exchange exchange;

        ConsumerMapValue(Exchange exchange, String routingKey, BasicConsumer basicConsumer) {
            this.exchange = exchange;
            this.routingKey = routingKey;
            this.consumer = basicConsumer;
        }

    }
}
