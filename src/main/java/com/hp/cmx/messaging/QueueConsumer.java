package com.hp.cmx.messaging;

import java.io.IOException;

/**
 * Defines the capabilities of a listener object that can both receive messages from one or more messaging queues as well as
 * acknowledge those messages back to the queueing system.
 */
public interface QueueConsumer {

    /**
     * Returns the next available message from the queue.
     */
    public Message nextDelivery() throws InterruptedException, IOException;

    /**
     * Returns the next available message from the queue within the specified time boundries.
     *
     * @param timeout The maximum number of milliseconds to await a message
     * @return The message or null if the timeout is reached
     */
    public Message nextDelivery(long timeout) throws InterruptedException, IOException;

    /**
     * Acknowledges that the given {@link Message} has been processed.
     */
    public void ack(Message deliveryInfo) throws IOException;

    /**
     * Declines the given message; requeue decides whether the queueing system puts it back for
     * another delivery or drops it.
     */
    public void reject(Message deliveryInfo, boolean requeue) throws IOException;

    /**
     * Starts the consuming of messages (via nextDelivery()) from this queue.
     */
    public void start() throws IOException;

    /**
     * Stops the consuming of messages (via nextDelivery()) from this queue.
     */
    public void stop() throws IOException;

}
