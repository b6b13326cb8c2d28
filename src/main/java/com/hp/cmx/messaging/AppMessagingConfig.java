/*
 * Supplies messaging settings from the application Configuration, using the property keys declared
 * in MessagingConfig. Username and password are read through the MEK-encrypted property getter,
 * while provider type and brokers are read as plain string and string-list properties.
 */
package com.hp.cmx.messaging;

import com.hp.sync.configuration.Configuration;

import java.util.List;

public class AppMessagingConfig implements MessagingConfig {
    @Override
    public String getProviderType() {
        return Configuration.getStringProperty(PROVIDER_TYPE_PROP_NAME);
    }

    @Override
    public String getUsername() {
        return Configuration.getMEKEncryptedStringProperty(USERNAME_PROP_NAME);
    }

    @Override
    public String getPassword() {
        return Configuration.getMEKEncryptedStringProperty(PASSWORD_PROP_NAME);
    }

    @Override
    public List<String> getBrokers() {
        return Configuration.getStringList(BROKERS_PROP_NAME);
    }
}
