/*
 * Chooses the federated authentication provider implementation from a configured name. The
 * no-argument method reads the name from configuration and passes it to the one-argument method,
 * which validates it and returns a new provider instance on each call.
 */
package com.hp.sync.api.security.securityproviders;

import com.hp.sync.configuration.Configuration;
import com.hp.sync.exceptions.ConfigurationException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

/**
 * Factory to provide authentication service provider
 */
public final class AuthProviderFactory {
    private static final ISyncLogger LOGGER = LogManager.getLogger(AuthProviderFactory.class);
    public static final String DEFAULT_AUTH_PROVIDER = "authentication.serviceprovider.name";

    private AuthProviderFactory() { }

    /**
     * Returns the Authentication Service Provider from the configuration.
     * @param configuredAuthProvider - Configured service provider name
     * @return IFedAuthAuthentication Authentication service provider
     */
    public static IFedAuthAuthentication getAuthProvider(String configuredAuthProvider) {
        // Null, empty or whitespace-only names are logged and rejected before the enum lookup.
        if (configuredAuthProvider == null || configuredAuthProvider.trim().isEmpty()) {
            LOGGER.error("Invalid Authentication provider supplied :" + configuredAuthProvider);
            throw new IllegalArgumentException("Invalid Authentication provider supplied");
        }
        final AuthProviders provider;
        try {
             // The match is exact and case-sensitive and uses the untrimmed name: "KEYCLOAK"
             // works, but "keycloak" or " KEYCLOAK" fails with a ConfigurationException.
             provider = AuthProviders.valueOf(configuredAuthProvider);
        } catch (IllegalArgumentException|NullPointerException exception) {
            throw new ConfigurationException(CoreMessageCode.UnexpectedServiceProviderName,
                new String[]{configuredAuthProvider});
        }

        switch (provider) {
            case KEYCLOAK:
                LOGGER.info("Keycloak Authentication provider is configured.");
                return new KeycloakAuthentication();

            // Default is grouped with PING so that the switch returns on every path.
            case PING: default:
                LOGGER.info("PING Authentication provider is configured.");
                return new PingFedAuthAuthentication();
        }
    }

    /**
     * Returns the Authentication Service Provider from the configuration.
     * @return IFedAuthAuthentication Authentication service provider
     */
    public static IFedAuthAuthentication getAuthProvider() {
        final String configuredProvider = Configuration.getStringProperty(DEFAULT_AUTH_PROVIDER);
        return getAuthProvider(configuredProvider);
    }

    /**
     * Authentication provider types.
     */
    private enum AuthProviders {
        /**
         * These constant names must equal the configured strings exactly for valueOf to find them.
         */
        PING, KEYCLOAK
    }

}
