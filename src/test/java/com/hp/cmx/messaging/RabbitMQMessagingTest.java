/*
 * Drives the Messaging instance from MessagingFactory against a live broker. It covers topic
 * subscribe and unsubscribe, queue consumers with reject and ack, MessageQueue send and receive,
 * consumers that are stopped, reconnection after dropped connections, the circuit breaker, and a
 * publish that fails. One Messaging instance is built per class after the settings are loaded.
 * Each test makes its exchange and queue names unique with a random UUID, so runs don't see one
 * another's messages. Tests that point the broker setting elsewhere put the previous value back in
 * a finally block, and Relay is a loopback proxy that lets a test count and sever consumer
 * connections.
 */
package com.hp.cmx.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.messaging.rabbitmq.CircuitBreakerException;
import com.hp.test.TestSettings;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Messaging through MessagingFactory against the broker of .ci/service-rabbitmq.sh.
 */
public class RabbitMQMessagingTest {

    private static Messaging messaging;

    @BeforeClass
    public static void setUp() {
        // Settings are loaded before the factory is configured and asked for its instance, which
        // every test then shares.
        TestSettings.load();
        MessagingFactory.setConfig(new AppMessagingConfig());
        messaging = MessagingFactory.get();
    }

    private static String unique(String name) {
        // Appends a random UUID, e.g. "test.topic.<uuid>", so names from different tests or runs
        // don't collide.
        return name + "." + UUID.randomUUID();
    }

    private static Message message(String routingKey, String body) {
        // The body is plain UTF-8 bytes with no writer, and text decodes it back the same way.
        return new Message.Builder().routingKey(routingKey).body(body.getBytes(StandardCharsets.UTF_8)).build();
    }

    private static String text(Message message) {
        return new String(message.getBody(), StandardCharsets.UTF_8);
    }

    /** A consumer that reads JSON and puts each delivery into received. */
    private static MessageConsumer into(final LinkedBlockingQueue<Message> received) {
        // Hands each delivery to the test's queue, where the test thread waits on it with a
        // timeout.
        return new MessageConsumer() {
            @Override
            public void handleDelivery(Message message) {
                received.add(message);
            }

            @Override
            public MessageReader getMessageReader() {
                // The JSON reader lets getBodyAs map a delivered body back to a Java type.
                return new JSONMessageReader();
            }
        };
    }

    @Test(timeout = 20000)
    public void publishedMessagesReachSubscriberUntilUnsubscribe() throws Exception {
        final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();
        String topic = unique("test.topic");
        String tag = unique("subscriber");
        // The tag names this subscription so that unSubscribe can end it later.
        messaging.subscribe(topic, tag, into(received));
        // The array is serialized by the JSON writer, and the routing key is the topic the
        // subscriber listens on.
        messaging.publish(new Message.Builder().writer(new JSONMessageWriter()).body(new String[] { "a", "b" })
                .routingKey(topic).build());
        // poll returns null after 5 s without a delivery, which fails the next assertion.
        Message got = received.poll(5, TimeUnit.SECONDS);
        assertArrayEquals(new String[] { "a", "b" }, got.getBodyAs(String[].class));
        assertEquals(topic, got.getRoutingKey());

        // Once unsubscribed, a new publish must not arrive within one second.
        messaging.unSubscribe(tag);
        messaging.publish(message(topic, "after unsubscribe"));
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }

    @Test(timeout = 20000)
    public void queueMessageIsRedeliveredAfterRejectAndConsumedOnceAfterAck() throws Exception {
        Exchange exchange = new Exchange(unique("test.direct"), "direct", false);
        String queue = unique("test.queue");
        // The queue name is also the routing key the producer sends with.
        QueueConsumer consumer = messaging.createQueueConsumer(exchange, queue, false, false, queue);
        consumer.start();
        messaging.createQueueProducer(exchange, queue, false).send(message(queue, "work"));

        Message first = consumer.nextDelivery(5000);
        assertEquals("work", text(first));
        // Rejecting with true requeues the message, so the same body comes back; after the ack
        // nothing more arrives within one second.
        consumer.reject(first, true);
        Message again = consumer.nextDelivery(5000);
        assertEquals("work", text(again));
        consumer.ack(again);
        assertNull(consumer.nextDelivery(1000));
        consumer.stop();
        // Each test deletes the exchange it declared when it ends.
        messaging.deleteExchange(exchange.getName());
    }

    @Test(timeout = 20000)
    public void messageQueueSendsWithinTimeoutAndReceivesInBackground() throws Exception {
        Exchange exchange = new Exchange(unique("test.direct"), "direct", false);
        String queue = unique("test.queue");
        // the queue and its binding exist before anything is sent, as a worker's consumer makes them
        QueueConsumer worker = messaging.createQueueConsumer(exchange, queue, false, false, queue);
        worker.start();
        worker.stop();

        MessageQueue messageQueue = new MessageQueue(exchange, queue, queue, false, false);
        // send returns true only if the message went out within 5 s, and the send counter counts
        // it.
        assertTrue(messageQueue.send(message(queue, "job"), 5, TimeUnit.SECONDS));
        assertEquals(1, messageQueue.getSendCount());
        // Receiving runs in the background from here on, and next blocks until a message is handed
        // over.
        messageQueue.startReceiving();
        Message job = messageQueue.next();
        assertEquals("job", text(job));
        // The rejected job is requeued and becomes the next one delivered.
        messageQueue.reject(job, true);
        assertEquals("job", text(messageQueue.next()));
        // the receiver counts a message just after it hands it over
        while (messageQueue.getReceiveCount() < 2) {
            Thread.sleep(10);
        }
        // a send that does not finish within its timeout is not reported as sent
        assertFalse(messageQueue.send(message(queue, "slow"), 0, TimeUnit.SECONDS));

        // After close, send reports false instead of throwing.
        messageQueue.close();
        assertFalse(messageQueue.send(message(queue, "late"), 5, TimeUnit.SECONDS));
        messaging.deleteExchange(exchange.getName());
    }

    @Test(timeout = 20000)
    public void stoppedConsumersTakeNoMoreMessagesWhenTheyRejectAfterStop() throws Exception {
        Exchange exchange = new Exchange(unique("test.direct"), "direct", false);
        String queue = unique("test.queue");
        String subscribed = unique("test.queue");
        // A worker that the test polls and a subscriber that pushes into received share one
        // exchange through two routing keys.
        QueueConsumer worker = messaging.createQueueConsumer(exchange, queue, false, false, queue);
        worker.start();
        final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();
        MessageSubscriber subscriber = messaging.createSubscriber(exchange, subscribed, false, false, subscribed,
                into(received));
        subscriber.start();
        QueueProducer producer = messaging.createQueueProducer(exchange, queue, false);
        producer.send(message(queue, "job"));
        producer.send(message(subscribed, "event"));
        Message job = worker.nextDelivery(5000);
        Message event = received.poll(5, TimeUnit.SECONDS);

        // stopping hands both messages back to their queues, where a reject after it leaves them
        worker.stop();
        subscriber.stop();
        // The test still holds both messages after the stops, and a requeueing reject must not
        // route them back to these consumers.
        worker.reject(job, true);
        subscriber.reject(event, true);
        // Neither stopped consumer takes anything within one second.
        assertNull(worker.nextDelivery(1000));
        assertNull(received.poll(1, TimeUnit.SECONDS));
        // A second stop on each consumer must pass without an error.
        worker.stop();
        subscriber.stop();
        messaging.deleteExchange(exchange.getName());
    }

    @Test(timeout = 60000)
    public void consumersListenAgainOnTheConnectionTheyAreHandedAfterADrop() throws Exception {
        Exchange exchange = new Exchange(unique("test.direct"), "direct", false);
        String queue = unique("test.queue");
        String subscribed = unique("test.queue");
        // The producer is made before the broker setting is switched, so it connects directly and
        // the drop doesn't touch it.
        QueueProducer producer = messaging.createQueueProducer(exchange, queue, false);
        final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();
        try (Relay relay = new Relay()) {
            // set returns the previous broker value, which the finally puts back; consumers made
            // after this connect through the relay.
            String broker = TestSettings.set(MessagingConfig.BROKERS_PROP_NAME, "127.0.0.1:" + relay.port());
            try {
                QueueConsumer worker = messaging.createQueueConsumer(exchange, queue, false, true, queue);
                worker.start();
                MessageSubscriber subscriber = messaging.createSubscriber(exchange, subscribed, false, true, subscribed,
                        into(received));
                subscriber.start();
                // One relayed connection per consumer, so two are open before the drop.
                assertEquals(2, relay.open());
                relay.drop();
                // Dropping the clients makes both consumers connect again, seen as accepts three
                // and four; the wait is bounded only by the test timeout.
                while (relay.accepted() < 4) {
                    Thread.sleep(10);
                }
                // Messages are sent only after the reconnection, three to each queue, and each
                // must arrive in order.
                for (int n = 0; n < 3; n++) {
                    producer.send(message(queue, "job" + n));
                    producer.send(message(subscribed, "event" + n));
                }
                for (int n = 0; n < 3; n++) {
                    assertEquals("job" + n, text(worker.nextDelivery(10000)));
                    assertEquals("event" + n, text(received.poll(10, TimeUnit.SECONDS)));
                }
                // No duplicates: nothing beyond the six expected messages arrives.
                assertNull(worker.nextDelivery(1000));
                assertNull(received.poll(0, TimeUnit.SECONDS));
                // each consumer listens on the connection it was handed and opens no other
                assertEquals(4, relay.accepted());
                assertEquals(2, relay.open());
                // and consumes once on it
                Connection admin = new ConnectionFactory().newConnection(messaging.getBrokerAddresses());
                try {
                    Channel channel = admin.createChannel();
                    assertEquals(1, channel.queueDeclarePassive(queue).getConsumerCount());
                    assertEquals(1, channel.queueDeclarePassive(subscribed).getConsumerCount());
                } finally {
                    admin.close();
                }
                worker.stop();
                subscriber.stop();
            } finally {
                // Restores the broker setting even if an assertion failed.
                TestSettings.set(MessagingConfig.BROKERS_PROP_NAME, broker);
            }
        }
        // The exchange is deleted only after the relay and its connections are closed.
        messaging.deleteExchange(exchange.getName());
    }

    @Test(timeout = 40000)
    public void circuitBreakerOpensAfterThreeFailuresAndClosesWhenBrokerIsBack() throws Exception {
        Exchange exchange = new Exchange(unique("test.direct"), "direct", false);
        int closedPort;
        // Binding port 0 and then closing the socket leaves a local port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String broker = TestSettings.set(MessagingConfig.BROKERS_PROP_NAME, "127.0.0.1:" + closedPort);
        try {
            // The first three connection failures surface as ordinary IOExceptions, not as the
            // breaker's exception.
            for (int n = 0; n < 3; n++) {
                try {
                    messaging.createQueueProducer(exchange, "q", false);
                    fail("connected to a closed port");
                } catch (IOException e) {
                    assertFalse(e instanceof CircuitBreakerException);
                }
            }
            // After three failures, a fourth attempt is refused by the open breaker.
            assertRefused(exchange);
        } finally {
            TestSettings.set(MessagingConfig.BROKERS_PROP_NAME, broker);
        }
        // still open with the broker back, until 15 s after the last failure
        assertRefused(exchange);
        // After 15 s with the real broker restored, creating a producer succeeds again; the 40 s
        // timeout leaves room for the sleep.
        Thread.sleep(TimeUnit.SECONDS.toMillis(15));
        messaging.createQueueProducer(exchange, "q", false);
        messaging.deleteExchange(exchange.getName());
    }

    @Test(timeout = 20000)
    public void messageQueueCloseHandsItsUnackedMessageBack() throws Exception {
        Exchange exchange = new Exchange(unique("test.direct"), "direct", false);
        String queue = unique("test.queue");
        QueueConsumer worker = messaging.createQueueConsumer(exchange, queue, false, false, queue);
        worker.start();
        worker.stop();

        MessageQueue messageQueue = new MessageQueue(exchange, queue, queue, false, false);
        assertTrue(messageQueue.send(message(queue, "job"), 5, TimeUnit.SECONDS));
        // The message is taken here but is neither acked nor rejected before close.
        messageQueue.startReceiving();
        assertEquals("job", text(messageQueue.next()));
        messageQueue.close();

        // the closed queue's consumer is gone, so the message it held unacked goes to the next one
        QueueConsumer next = messaging.createQueueConsumer(exchange, queue, false, false, queue);
        next.start();
        Message again = next.nextDelivery(5000);
        assertEquals("job", text(again));
        // The ack removes the message, so the queue is left empty.
        next.ack(again);
        next.stop();
        messaging.deleteExchange(exchange.getName());
    }

    @Test(timeout = 20000)
    public void publishReportsASendThatFails() throws Exception {
        // the broker closes the publisher's channel, as the exchange does not exist
        MessagePublisher publisher = messaging.createPublisher(new Exchange(unique("test.missing"), "direct", false));
        // The broker closes the channel asynchronously, so the first publish may still succeed;
        // the loop keeps publishing until an IOException reports the closed channel, bounded by
        // the test timeout.
        publisher.publish(message("k", "first"));
        try {
            while (true) {
                Thread.sleep(10);
                publisher.publish(message("k", "next"));
            }
        } catch (IOException expected) {
            // reported once the channel is closed
        } finally {
            ((Closeable) publisher).close();
        }
    }

    /** Passes connections on to the configured broker and drops them all on request. */
    private static final class Relay implements Closeable {
        /**
         * Listens on an ephemeral loopback port with a backlog of 50.
         */
        private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * A copy-on-write list lets drop iterate while the pump threads remove sockets.
         */
        private final List<Socket> clients = new CopyOnWriteArrayList<>();
        /**
         * volatile so that the test thread sees the count; only the accept thread writes it, so
         * its ++ has no competing writer.
         */
        private volatile int accepted;

        Relay() throws IOException {
            // Read when the relay is built, which the test does before it points the broker
            // setting at the relay.
            Address broker = messaging.getBrokerAddresses()[0];
            new Thread(() -> {
                try {
                    while (true) {
                        // Each accepted client gets its own upstream socket and two pump threads,
                        // one for each direction.
                        Socket client = server.accept();
                        Socket upstream = new Socket(broker.getHost(), broker.getPort());
                        clients.add(client);
                        // Counts every connection ever accepted, whereas open counts only those
                        // still relaying.
                        accepted++;
                        pump(client, upstream);
                        pump(upstream, client);
                    }
                } catch (IOException closed) {
                    // the relay is closed
                }
            }).start();
        }

        private void pump(Socket from, Socket to) {
            new Thread(() -> {
                try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                    // Copies bytes until end of stream or an error; the first direction to end
                    // closes both sockets, which ends the opposite pump as well.
                    in.transferTo(out);
                } catch (IOException dropped) {
                    // one side is gone
                } finally {
                    // Only client sockets are in the list, so one of the two removals does
                    // nothing; together they keep open equal to the live client count.
                    clients.remove(from);
                    clients.remove(to);
                    IOUtils.closeQuietly(from);
                    IOUtils.closeQuietly(to);
                }
            }).start();
        }

        int port() {
            return server.getLocalPort();
        }

        int accepted() {
            return accepted;
        }

        /**
         * The number of clients whose pumps have not yet ended.
         */
        int open() {
            return clients.size();
        }

        /**
         * Closing a client socket ends both pumps of its pair, and they then close the upstream
         * socket too.
         */
        void drop() {
            for (Socket client : clients) {
                IOUtils.closeQuietly(client);
            }
        }

        @Override
        public void close() throws IOException {
            // The server socket closes first, so no new connection is accepted while the existing
            // ones are being dropped.
            server.close();
            drop();
        }
    }

    /**
     * Passes only if the breaker refuses; any other IOException propagates and fails the test.
     */
    private static void assertRefused(Exchange exchange) throws IOException {
        try {
            messaging.createQueueProducer(exchange, "q", false);
            fail("circuit breaker is not open");
        } catch (CircuitBreakerException e) {
            // refused without contacting the broker
        }
    }
}
