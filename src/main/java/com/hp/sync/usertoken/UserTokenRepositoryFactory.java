/*
 * Selects the token repository from the token.repository.type setting, which defaults to
 * postgresql. The setting is upper-cased first, so letter case is ignored. Any other value throws
 * IllegalArgumentException.
 */
package com.hp.sync.usertoken;

import com.hp.sync.configuration.Configuration;
import com.hp.sync.usertoken.postgres.PostgresUserTokenRepository;

public final class UserTokenRepositoryFactory {
    private UserTokenRepositoryFactory() {

    }
    @SuppressWarnings("SwitchStatement" )
    public static UserTokenRepository get() {
        final String typeString = Configuration.getStringProperty("token.repository.type", "postgresql").toUpperCase();
        switch (typeString) {
            case "POSTGRESQL":
                // A new repository instance is created on every call; no instance is cached.
                return new PostgresUserTokenRepository();
            default:
                throw new IllegalArgumentException();
        }
    }
}
