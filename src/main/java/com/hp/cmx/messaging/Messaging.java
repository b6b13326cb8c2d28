/*
 * Broker operations the messaging layer relies on: publishing, creating publishers, subscribers,
 * queue consumers and queue producers, and declaring or deleting exchanges and queues.
 * MessageQueue obtains its QueueProducer and QueueConsumer from these factory methods.
 */
package com.hp.cmx.messaging;

import com.rabbitmq.client.Address;

import java.io.IOException;

public interface Messaging {
    public void publish(Message message) throws java.io.IOException, java.lang.InterruptedException;

    public MessagePublisher createPublisher(Exchange exchange) throws java.io.IOException;

    public MessageSubscriber createSubscriber(Exchange exchange, String queueName, boolean durable, boolean autoack, String routingKey,
            MessageConsumer consumer) throws java.io.IOException;

    public void subscribe(String routingKey, String subscriberTag, MessageConsumer consumer) throws IOException, InterruptedException;

    public void unSubscribe(String consumerTag) throws java.io.IOException;

    public QueueConsumer createQueueConsumer(Exchange exchange, String queueName, boolean durable,
            boolean autoack) throws IOException;

    /**
     * Same as the four-argument overload plus a routing key; MessageQueue uses this form.
     */
    public QueueConsumer createQueueConsumer(Exchange exchange, String queueName, boolean durable,
            boolean autoack, String routingKey) throws IOException;

    public QueueProducer createQueueProducer(Exchange exchange, String queueName, boolean durable) throws IOException;

    void deleteExchange(String exchangeName) throws IOException;

    /**
     * Address is the RabbitMQ client type, so each entry gives a broker host and port.
     */
    public Address[] getBrokerAddresses();

    public Exchange declareExchange(String exchange, String type, boolean durable) throws IOException;

    void declareQueue(String qname, boolean durable, boolean exclusive, boolean autoDelete) throws IOException;
}
