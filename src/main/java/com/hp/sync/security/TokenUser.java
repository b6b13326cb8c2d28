package com.hp.sync.security;

import com.hp.cmx.model.metadata.Id;

import java.security.Principal;

/**
 * Model object for Public API Operations
 */
public final class TokenUser implements Principal {

    /** Token Id */
    private final Id tokenId;


    /**
     * The token id is copied as given, so it is null if tokenId was never called; build does no
     * check.
     */
    private TokenUser(Builder builder)  {
        this.tokenId = builder.tokenId;
    }

    @Override
    public String getName() {
        // Every token user has the same Principal name, so only the token id tells them apart.
        return "guest";
    }

    public Id getTokenId() {
        return tokenId;
    }

    /**
     * A builder for the Public API user.
     */
    public static class Builder {
        private Id tokenId;

        /** Sets token Id
         *
         * @param tokenId the token id
         * @return this builder
         */
        public Builder tokenId(Id tokenId) {
            this.tokenId = tokenId;

            return this;
        }

        /**
         * Return the created user, built from the specifications in this builder.
         *
         * @return a user.
         */
        public TokenUser build() {
            return new TokenUser(this);
        }
    }
}
