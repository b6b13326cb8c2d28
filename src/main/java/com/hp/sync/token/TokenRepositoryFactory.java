/*
 * Picks the token repository from the token.repository.type setting, default postgresql, building
 * a new instance per call.
 */
package com.hp.sync.token;

import com.hp.sync.configuration.Configuration;
import com.hp.sync.token.postgres.PostgresTokenRepository;

public final class TokenRepositoryFactory {

    private TokenRepositoryFactory() { }

    /**
     * @return TokenRepository that is specified in configuration
     */
    public static TokenRepository get() {
        String typeString = Configuration.getStringProperty("token.repository.type",
                "postgresql").toUpperCase();

        // The value was upper-cased, so PostgreSQL or postgresql both match; anything else fails.
        switch (typeString) {
        case "POSTGRESQL":
            return new PostgresTokenRepository();
        default:
            throw new IllegalArgumentException();
        }
    }
}
