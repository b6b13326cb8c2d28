/*
 * Callback that receives delivered messages and supplies the reader for their bodies.
 */
package com.hp.cmx.messaging;

public interface MessageConsumer {
    void handleDelivery(Message message);

    MessageReader getMessageReader();
}
