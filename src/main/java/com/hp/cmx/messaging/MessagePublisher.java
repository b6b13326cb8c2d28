package com.hp.cmx.messaging;

import java.io.IOException;

/**
 * A channel for publishing messages on an exchange.
 */
public interface MessagePublisher {
    /**
     * Publish a message on the channel's exchange.
     */
    void publish(Message message) throws IOException, InterruptedException;
}
