/*
 * Immutable record of a user's membership in a workspace: user and group ids with their names, the
 * workspace id, and wrapped keys for the user and the workspace, converted to and from JSON by
 * Jackson. Instances come only from the nested Builder, which Jackson also uses for
 * deserialization; its annotated methods set fields and build() passes them to the private
 * constructor. The class defines no equals or hashCode, so two instances compare by identity.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.crypto.WrappedKey;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UserWorkspace.Builder.class)
public final class UserWorkspace {
    private final Id userId;
    private final String loginName;
    private final Id groupId;
    private final String groupName;
    private final WrappedKey userKey;
    private final Id wsId;
    private final WrappedKey workspaceKey;

    private UserWorkspace(final Builder builder) {
        userId = builder.userId;
        groupId = builder.groupId;
        wsId = builder.wsId;
        userKey = builder.userKey;
        workspaceKey = builder.workspaceKey;
        loginName = builder.loginName;
        groupName = builder.groupName;
    }

    /**
     * Each id getter returns a new Id made from the stored field, not the field itself.
     */
    public Id getUserId() {
        return new Id(userId);
    }

    public String getLoginName() {
        return loginName;
    }

    public Id getGroupId() {
        return new Id(groupId);
    }

    public String getGroupName() {
        return groupName;
    }

    public Id getWorkspaceId() {
        return new Id(wsId);
    }

    public WrappedKey getWorkspaceKey() {
        return workspaceKey;
    }

    public WrappedKey getUserKey() {
        return userKey;
    }

    @Override
    public String toString() {
        // Only the two ids are printed; names and wrapped keys stay out of the string.
        return Objects.toStringHelper(this).add("userId", userId).add("wsId", wsId).toString();
    }

    public static class Builder {
        private Id userId;
        private String loginName;
        private Id wsId;
        private Id groupId;
        private String groupName;
        private WrappedKey userKey;
        private WrappedKey workspaceKey;

        public Builder() {
            // do nothing
        }

        /**
         * Copies through the getters, so the three ids come in as the new Id objects those getters
         * return.
         */
        public Builder(final UserWorkspace userWorkspace) {
            userId = userWorkspace.getUserId();
            groupId = userWorkspace.getGroupId();
            wsId = userWorkspace.getWorkspaceId();
            userKey = userWorkspace.getUserKey();
            workspaceKey = userWorkspace.getWorkspaceKey();
            groupName = userWorkspace.getGroupName();
            loginName = userWorkspace.getLoginName();
        }

        @JsonProperty
        public Builder userId(final Id aUserId) {
            userId = aUserId;
            return this;
        }

        @JsonProperty
        public Builder loginName(String loginName) {
            this.loginName = loginName;
            return this;
        }

        @JsonProperty
        public Builder groupId(final Id aGroupId) {
            groupId = aGroupId;
            return this;
        }

        @JsonProperty
        public Builder groupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        @JsonProperty
        public Builder wsId(final Id id) {
            wsId = id;
            return this;
        }

        /**
         * Private alias so JSON that names the workspace "workspaceId" fills the same field as
         * "wsId"; getWorkspaceId serializes under "workspaceId", so output read back in lands here
         * and delegates to wsId.
         */
        @JsonProperty("workspaceId")
        private Builder workspaceId(final Id id) {
            return wsId(id);
        }

        @JsonProperty
        public Builder workspaceKey(final WrappedKey key) {
            workspaceKey = key;
            return this;
        }

        @JsonProperty
        public Builder userKey(final WrappedKey key) {
            userKey = key;
            return this;
        }

        /**
         * No field is checked here; whatever the setters left, including null, goes straight into
         * the instance.
         */
        public UserWorkspace build() {
            return new UserWorkspace(this);
        }
    }
}
