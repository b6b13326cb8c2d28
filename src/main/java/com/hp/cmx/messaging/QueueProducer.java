package com.hp.cmx.messaging;

import java.io.IOException;

/**
 * Defines the simple capability to publish messages to a specific messaging exchange or queue
 */
public interface QueueProducer {

    /**
     * Sends the given message.
     */
    public void send(Message message) throws IOException;
}
