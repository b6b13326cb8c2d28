/*
 * Holds the single RabbitMQ ConnectionFactory that every broker connection is opened from, and
 * rebuilds it from the MessagingConfig each time a config is set. Only the credentials and daemon
 * thread naming come from the config; RabbitMQBase supplies broker addresses for each connection.
 */
package com.hp.cmx.messaging.rabbitmq;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.hp.cmx.messaging.MessagingConfig;
import com.rabbitmq.client.ConnectionFactory;

public final class RabbitMQConnectionFactory {

    private ConnectionFactory connectionFactory;

    private static MessagingConfig config;

    private static class LazyHolder {
        private static final RabbitMQConnectionFactory INSTANCE = new RabbitMQConnectionFactory();
    }

    private RabbitMQConnectionFactory() {
    }

    public static void setMessagingConfig(MessagingConfig config) {
        Preconditions.checkArgument(config != null, "config cannot be null");
        RabbitMQConnectionFactory.config = config;
        // Each call replaces the factory, so later connections use the new credentials while open
        // ones keep theirs.
        init();
    }

    private static void init() {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setThreadFactory(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("cmx-connection-factory-%d").build());

        factory.setUsername(config.getUsername());
        factory.setPassword(config.getPassword());
        // The shutdown listener in RabbitMQBase does the reconnecting instead.
        factory.setAutomaticRecoveryEnabled(false); //we control this ourselves
        onlyInstance().connectionFactory = factory;
    }

    public static RabbitMQConnectionFactory onlyInstance() {
        // Throws IllegalArgumentException until setMessagingConfig has run.
        Preconditions.checkArgument(config != null, "config cannot be null");
        return LazyHolder.INSTANCE;
    }

    public ConnectionFactory getConnectionFactory() {
        Preconditions.checkArgument(config != null, "config cannot be null");
        return onlyInstance().connectionFactory;
    }

}
