/*
 * Holds the exchange, queue name and durability shared by queue producers and consumers, rejecting
 * a null exchange or queue name at construction, and gives subclasses a named logger and a common
 * lock for their lazy connection and channel setup.
 */
package com.hp.cmx.messaging.rabbitmq;

import com.google.common.base.Preconditions;
import com.hp.cmx.messaging.Exchange;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.io.IOException;

public abstract class RabbitMQQueueBase extends RabbitMQBase {
    /**
     * Subclasses synchronize on this object to guard their cached connection, channel and
     * publisher fields.
     */
    protected final Object lock = new Object();

    private final Exchange exchange;
    private final String queueName;
    private final boolean durable;
    private final ISyncLogger logger;

    protected RabbitMQQueueBase(Exchange exchange, String queueName, boolean durable, String loggerName)
            throws IOException {
        super(loggerName);
        Preconditions.checkNotNull(exchange, "exchange cannot be null.");
        Preconditions.checkNotNull(queueName, "queueName cannot be null.");
        this.exchange = exchange;
        this.queueName = queueName;
        this.durable = durable;
        // Uses the same name that was passed to RabbitMQBase.
        logger = LogManager.getLogger(loggerName);
    }

    protected ISyncLogger getLog() {
        return logger;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public String getQueueName() {
        return queueName;
    }

    public boolean isDurable() {
        return durable;
    }
}
