/*
 * Immutable value tying a user Id to a locality Id and the wrapped key for that locality, read
 * from and written to JSON through Jackson. Deserialization goes through the nested Builder, whose
 * annotated setters fill fields that build() hands to the private constructor. Code builds
 * instances the same way, either from scratch or starting from an existing one via the copying
 * Builder constructor. Equality covers all three fields while the hash covers only the two ids, so
 * equal objects still get equal hashes.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.crypto.WrappedKey;

/**
 *
 * Maps a user to an locality
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UserLocality.Builder.class)
public final class UserLocality {
    private final Id userId;
    private final LocalityId localityId;
    private final WrappedKey localityKey;

    private UserLocality(final Builder builder) {
        userId = builder.userId;
        localityId = builder.localityId;
        localityKey = builder.localityKey;
    }

    public Id getUserId() {
        // Returns a new Id built from the stored field rather than the field itself, so each call
        // hands back a different instance.
        return new Id(userId);
    }

    public LocalityId getLocalityId() {
        return localityId;
    }

    public WrappedKey getlocalityKey() {
        return localityKey;
    }

    @Override
    public String toString() {
        // The wrapped key is left out of the string; only the two ids are printed.
        return Objects.toStringHelper(this).add("userId", userId).add("localityId", localityId)
                .toString();
    }

    @Override
    public int hashCode() {
        // The key is left out of the hash, which stays consistent with equals because objects
        // equal on all three fields are equal on these two.
        return Objects.hashCode(userId, localityId);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }

        if (this.getClass() != other.getClass()) {
            return false;
        }

        final UserLocality otherUserLocality = (UserLocality) other;
        return Objects.equal(userId, otherUserLocality.userId)
                && Objects.equal(localityId, otherUserLocality.localityId)
                && Objects.equal(localityKey, otherUserLocality.localityKey);
    }

    public static class Builder {
        private Id userId;
        private LocalityId localityId;
        private WrappedKey localityKey;

        public Builder() {
            // do nothing
        }

        /**
         * Seeds every field from an existing instance so one value can be changed and rebuilt; the
         * user id arrives as the new Id that the getter returns.
         */
        public Builder(final UserLocality aUserLocality) {
            userId = aUserLocality.getUserId();
            localityId = aUserLocality.getLocalityId();
            localityKey = aUserLocality.getlocalityKey();
        }

        @JsonProperty
        public Builder userId(final Id aUserId) {
            userId = aUserId;
            return this;
        }

        @JsonProperty
        public Builder localityId(final LocalityId localityId) {
            this.localityId = localityId;
            return this;
        }

        @JsonProperty
        public Builder localityKey(final WrappedKey key) {
            localityKey = key;
            return this;
        }

        public UserLocality build() {
            return new UserLocality(this);
        }
    }
}
