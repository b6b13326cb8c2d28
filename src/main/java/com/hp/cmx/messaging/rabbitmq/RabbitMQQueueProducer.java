/*
 * Sends messages to one exchange on behalf of a named queue. The constructor opens a connection
 * and channel and declares the exchange right away, and send publishes through a lazily created
 * BasicPublisher bound to that exchange. The connection, channel and publisher are cached under
 * lock and cleared together on connection shutdown. After a new connection, the exchange is
 * declared again.
 */
package com.hp.cmx.messaging.rabbitmq;

import com.google.common.base.Preconditions;
import com.hp.cmx.messaging.Exchange;
import com.hp.cmx.messaging.Message;
import com.hp.cmx.messaging.QueueProducer;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class RabbitMQQueueProducer extends RabbitMQQueueBase implements QueueProducer {
    private static final AtomicInteger CNT = new AtomicInteger();
    private volatile Connection connection;
    private volatile BasicPublisher publisher;
    private volatile Channel channel;

    RabbitMQQueueProducer(Exchange exchange, String queueName, boolean durable) throws IOException {
        super(exchange, queueName, durable, RabbitMQQueueProducer.class.getName() + "-" + CNT.incrementAndGet());
        provideProducerChannel().exchangeDeclare(getExchange().getName(), getExchange().getType(),
                getExchange().isDurable());

    }


    @Override
    public void send(Message message) throws IOException {
        Preconditions.checkArgument(message != null, "message cannot be null");
        // A mismatch is only logged at debug level and the message is still published; the
        // exchange decides where it goes. For example, routing key "orders" with queue "billing"
        // logs the mismatch and sends anyway.
        if (!message.getRoutingKey().equals(getQueueName()))
            getLog().debug("{0} does not match queue name {1}, message may be directed elsewhere.",
                    message.getRoutingKey(), getQueueName());
        providePublisher().publish(message);
    }

    /**
     * Double-checked under lock. The publisher is bound to this producer's exchange and
     * connection, and onConnectionShutdown sets it back to null.
     */
    private BasicPublisher providePublisher() throws  IOException {
        if (this.publisher == null) {
            synchronized (lock) {
                if (this.publisher == null) {
                    this.publisher = new BasicPublisher(getExchange(), provideProducerConnection());
                }
            }

        }
        return this.publisher;
    }

    /**
     * Within this class, the channel is used only to declare the exchange; messages go through the
     * publisher.
     */
    private Channel provideProducerChannel() throws IOException {
        if (channel == null) {
            synchronized (lock) {
                if (channel == null) {
                    channel = provideProducerConnection().createChannel();
                }
            }
        }
        return channel;
    }

    private Connection provideProducerConnection() throws IOException {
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
            this.channel = null;
            this.connection = null;
            this.publisher = null;
        }
    }

    @Override
    void onNewConnection(Connection connection) {
        synchronized (lock) {
            try {
                // Setting the connection first lets provideProducerChannel build a channel on it
                // without opening another connection, when the channel was cleared by
                // onConnectionShutdown.
                this.connection = connection;
                provideProducerChannel().exchangeDeclare(getExchange().getName(), getExchange().getType(),
                        getExchange().isDurable());
            } catch (IOException e) {
                getLog().warn(e, "Could not recover from broker disconnect.");
            }
        }
    }

}
