/*
 * Lifecycle and acknowledgement operations for a broker subscription created by Messaging.
 */
package com.hp.cmx.messaging;

import java.io.IOException;

public interface MessageSubscriber {

    void start() throws IOException;

    void stop() throws IOException;

    void reject(Message message, boolean requeue) throws IOException;

    void ack(Message message) throws IOException;
}
