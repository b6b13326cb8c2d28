/*
 * Record linking a user and a workspace to the wrapped workspace, user and customer keys, plus an
 * entity type. Instances are made only through the nested Builder, either empty or seeded from an
 * existing mapping, whose build() passes all fields to the private constructor. Equality and
 * hashing rest on the workspace id and the three keys; the user id and entity type play no part in
 * them.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.crypto.WrappedKey;

/**
 * Encapsulates mapping between a user and workspace
 * 
 * Additionally it contains the wrapped workspace, user and customer keys.
 * 
 */
public final class WorkspaceKeysMapping {
    private final Id userId;
    private EntityType entityType;
    private final Id workspaceId;
    private WrappedKey wrappedWorkspaceKey;
    private WrappedKey userKey;
    private WrappedKey customerKey;

    private WorkspaceKeysMapping(final Builder builder) {
        workspaceId = builder.workspaceId;
        wrappedWorkspaceKey = builder.wrappedWorkspaceKey;
        userKey = builder.userKey;
        customerKey = builder.customerKey;
        userId = builder.userId;
        entityType = builder.entityType;
    }

    public Id getUserId() {
        // Ids are wrapped in a new Id both when the builder receives them and again on every read,
        // so the returned objects are never the ones stored or passed in.
        return new Id(userId);
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public Id getWorkspaceId() {
        return new Id(workspaceId);
    }

    public WrappedKey getWorkspaceKey() {
        return wrappedWorkspaceKey;
    }

    public WrappedKey getUserKey() {
        return userKey;
    }

    public WrappedKey getCustomerKey() {
        return customerKey;
    }

    @Override
    public String toString() {
        // Unlike the other models, this string includes the three wrapped keys alongside the
        // workspace id.
        return Objects.toStringHelper(this).add("workspaceId", workspaceId)
                .add("workspaceKey", wrappedWorkspaceKey).add("userKey", userKey)
                .add("customerKey", customerKey).toString();
    }

    @Override
    public int hashCode() {
        // Hashing on the workspace id alone stays consistent with equals, which requires that id
        // to match; mappings for one workspace that differ only in keys share a hash but are not
        // equal.
        return Objects.hashCode(workspaceId);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }

        if (this.getClass() != other.getClass()) {
            return false;
        }

        final WorkspaceKeysMapping otherMapping = (WorkspaceKeysMapping) other;
        // Two mappings for different users with the same workspace id and keys are equal, since
        // userId and entityType are not compared.
        return Objects.equal(this.workspaceId, otherMapping.workspaceId)
                && Objects.equal(wrappedWorkspaceKey, otherMapping.wrappedWorkspaceKey)
                && Objects.equal(userKey, otherMapping.userKey)
                && Objects.equal(customerKey, otherMapping.customerKey);
    }

    public static class Builder {
        private Id userId;
        private EntityType entityType;
        private Id workspaceId;
        private WrappedKey wrappedWorkspaceKey;
        private WrappedKey userKey;
        private WrappedKey customerKey;

        public Builder() {
            // do nothing
        }

        /**
         * Seeds each field through the getters, so the two ids arrive as the new Id objects those
         * getters return.
         */
        public Builder(final WorkspaceKeysMapping workspaceKeysMapping) {
            userId = workspaceKeysMapping.getUserId();
            entityType = workspaceKeysMapping.getEntityType();
            workspaceId = workspaceKeysMapping.getWorkspaceId();
            wrappedWorkspaceKey = workspaceKeysMapping.getWorkspaceKey();
            userKey = workspaceKeysMapping.getUserKey();
            customerKey = workspaceKeysMapping.getCustomerKey();
        }

        @JsonProperty
        public Builder userId(final Id userId) {
            this.userId = new Id(userId);
            return this;
        }

        @JsonProperty
        public Builder entityType(final EntityType entityType) {
            this.entityType = entityType;
            return this;
        }

        @JsonProperty
        public Builder workspaceId(final Id aWorkspaceId) {
            this.workspaceId = new Id(aWorkspaceId);
            return this;
        }

        @JsonProperty
        public Builder workSpaceKey(final WrappedKey wrappedWorkspaceKey) {
            this.wrappedWorkspaceKey = wrappedWorkspaceKey;
            return this;
        }

        @JsonProperty
        public Builder userKey(final WrappedKey userKey) {
            this.userKey = userKey;
            return this;
        }

        @JsonProperty
        public Builder customerKey(final WrappedKey customerKey) {
            this.customerKey = customerKey;
            return this;
        }

        /**
         * No field is required; any left unset stays null in the mapping.
         */
        public WorkspaceKeysMapping build() {
            return new WorkspaceKeysMapping(this);
        }
    }
}
