/*
 * Names the configuration keys for the messaging provider type, credentials and broker list, and
 * declares the getters that read them.
 */
package com.hp.cmx.messaging;

import java.util.List;

public interface MessagingConfig {
    public static final String PROVIDER_TYPE_PROP_NAME = "messaging.provider.type";
    public static final String USERNAME_PROP_NAME = "messaging.username";
    public static final String PASSWORD_PROP_NAME = "messaging.password";
    public static final String BROKERS_PROP_NAME = "messaging.brokers";

    String getProviderType();

    String getUsername();

    String getPassword();

    List<String> getBrokers();
}
