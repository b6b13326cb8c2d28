package com.hp.cmx.messaging.rabbitmq;

import com.hp.cmx.messaging.Message;
import com.hp.cmx.messaging.MessageConsumer;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

/**
 * Hands each delivery of an auto-acknowledged subscription to a MessageConsumer, as a Message
 * read with the consumer's own reader.
 */
class BasicConsumer implements Consumer {
    private static final ISyncLogger LOG = LogManager.getLogger(BasicConsumer.class);

    private final MessageConsumer delegate;

    BasicConsumer(MessageConsumer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handleConsumeOk(String consumerTag) {
        LOG.debug("Consumer {0} registered", consumerTag);
    }

    @Override
    public void handleCancelOk(String consumerTag) {
        LOG.debug("Consumer {0} cancelled", consumerTag);
    }

    @Override
    public void handleCancel(String consumerTag) {
        LOG.warn("Consumer {0} cancelled by the broker", consumerTag);
    }

    @Override
    public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
        // The connection's shutdown listener registers the subscription again on a new connection.
        LOG.debug("Consumer {0} shut down: {1}", consumerTag, sig.getMessage());
    }

    @Override
    public void handleRecoverOk(String consumerTag) {
        LOG.debug("Consumer {0} recovered", consumerTag);
    }

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
        try {
            delegate.handleDelivery(new Message.Builder().reader(delegate.getMessageReader()).body(body)
                    .routingKey(envelope.getRoutingKey()).build());
        } catch (Exception e) {
            // Not rethrown: the client would close the channel that all subscriptions share.
            LOG.error(e, "Error handling message with routing key {0}", envelope.getRoutingKey());
        }
    }
}
