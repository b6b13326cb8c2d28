package com.hp.cmx.messaging;

import com.google.common.base.Preconditions;
import com.hp.cmx.messaging.rabbitmq.RabbitMQConnectionFactory;
import com.hp.cmx.messaging.rabbitmq.RabbitMQMessaging;

public final class MessagingFactory {

    private static MessagingConfig messagingConfig;

    private MessagingFactory() {
    }

    /**
     * Must run before get(); it also rebuilds the RabbitMQ connection factory from the same
     * config.
     */
    public static void setConfig(MessagingConfig config) {
        MessagingFactory.messagingConfig = config;
        RabbitMQConnectionFactory.setMessagingConfig(config);
    }

    /**
     * Returns the (singleton) instance of the Messaging object model to use
     *
     * @return the messaging instance for the configured provider type
     */
    public static Messaging get() {
        Preconditions.checkNotNull(messagingConfig, "MessagingConfig not set.");
        switch (messagingConfig.getProviderType()) {
            case "rabbitmq":
                return LazyHolder.RABBITMQ_INSTANCE;
            default:
                throw new IllegalStateException("Invalid messaging provider type specified.");
        }
    }

    /**
     * Enforces the typical lazy initialization singleton pattern
     */
    private static class LazyHolder {
        /**
         * Built on the first get() for "rabbitmq" with the config set at that moment; a later
         * setConfig does not rebuild this instance.
         */
        private static final Messaging RABBITMQ_INSTANCE = new RabbitMQMessaging(messagingConfig);
    }

}
