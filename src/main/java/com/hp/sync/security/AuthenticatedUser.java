package com.hp.sync.security;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.crypto.WrappedKey;

import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

/**
 * Null fields are left out of the JSON and unknown properties are skipped. Reading goes through
 * the Builder, so each builder method name must match the getter-derived property name, such as
 * userWorkspaceId and userGroupId.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AuthenticatedUser.Builder.class)
public final class AuthenticatedUser implements Principal {

    /**
     * Unique id of the authenticated <code>User</code>
     */
    private final Id userId;

    /**
     * Unique id of the role that the authenticated <code>User</code> holds
     */
    private final Id roleId;

    /**
     * The id of the workspace of the authenticated <code>User</code>
     */
    private final Id workspaceId;

    /**
     * The group which the authenticated <code>User</code> belongs to
     */
    private final Id groupId;

    /**
     * The realm of the authenticated <code>User</code>
     */
    private final Id realmId;

    /**
     * The locality of the users workspace.
     */
    private final LocalityId privateLocalityId;

    /**
     * The realm path of which the authenticated <code>User</code> belongs to
     */
    private final String realmPath;

    /**
     * First Name of the authenticated <code>User</code>
     */
    private final String firstName;

    /**
     * Middle Name of the authenticated <code>User</code>
     */
    private final String middleName;

    /**
     * Last Name of the authenticated <code>User</code>
     */
    private final String lastName;

    /**
     * Login Name of the authenticated <code>User</code>
     */
    private final String loginName;

    /**
     * Permissions associated for authenticated <code>User</code>
     */
    private final Set<AccessPermission> accessPermissions;

    /**
     * Set of sub-realm ids of the realm to whom the authenticated  <code>User</code> belong to
     */
    private final Set<Id> subRealmIds;

    /**
     * The node path of this realm as seen by a node in it's cluster
     */
    @JsonIgnore
    private final String nodePath;

    /**
     * The type of realm.
     */
    @JsonIgnore
    private final EntityType realmType;

    /**
     * The realm encryption key
     */
    private final WrappedKey customerKey;

    /**
     * The user encryption key
     */
    private final WrappedKey userKey;

    /**
     * A constructor using the builder.
     *
     * @param builder a builder object
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private AuthenticatedUser(final Builder builder) {
        // Fields are taken from the builder as they are, so any value never set stays null. Only
        // the builder's accessPermissions set is a private copy; subRealmIds is the set the caller
        // handed in.
        this.userId = builder.userId;
        this.roleId = builder.roleId;
        this.workspaceId = builder.workspaceId;
        this.groupId = builder.groupId;
        this.realmId = builder.realmId;
        this.privateLocalityId = builder.privateLocalityId;
        this.realmPath = builder.realmPath;
        this.firstName = builder.firstName;
        this.middleName = builder.middleName;
        this.lastName = builder.lastName;
        this.loginName = builder.loginName;
        this.accessPermissions = builder.accessPermissions;
        this.subRealmIds = builder.subRealmIds;
        this.nodePath = builder.nodePath;
        this.realmType = builder.realmType;
        this.customerKey = builder.customerKey;
        this.userKey = builder.userKey;
    }

    /**
     * Null when the builder never received a non-null set. The set is returned directly, so
     * changes by the caller are seen by every later check.
     */
    public Set<AccessPermission> getAccessPermissions() {
        return accessPermissions;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The Principal name is the login name, written to JSON as "name". toString returns the same
     * value.
     */
    @Override
    public String getName() {
        return loginName;
    }

    public Id getUserId() {
        return userId;
    }

    public Id getRoleId() {
        return roleId;
    }

    public Id getUserWorkspaceId() {
        return workspaceId;
    }

    public Id getUserGroupId() {
        return groupId;
    }

    public Id getRealmId() {
        return realmId;
    }

    public LocalityId getPrivateLocalityId() {
        return privateLocalityId;
    }

    public String getRealmPath() {
        return realmPath;
    }

    public EntityType getRealmType() {
        return realmType;
    }

    /**
     * May be null. The realm checks in SecurityUtil treat null as "no sub-realms".
     */
    public Set<Id> getSubRealmIds() {
        return subRealmIds;
    }

    /**
     * Always null on a user read from JSON, because nodePath is ignored in both directions.
     */
    public String getNodePath() {
        return nodePath;
    }

    public WrappedKey getCustomerKey() {
        return customerKey;
    }

    public WrappedKey getUserKey() {
        return userKey;
    }

    @Override
    public String toString() {
        return loginName;
    }

    /**
     * A builder for the authenticated user.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id userId;
        private Id roleId;
        private String firstName;
        private String middleName;
        private String lastName;
        private String loginName;
        private Id workspaceId;
        private Id groupId;
        private Id realmId;
        private LocalityId privateLocalityId;
        private String realmPath;
        private Set<AccessPermission> accessPermissions;
        private Set<Id> subRealmIds;
        private String nodePath;
        private EntityType realmType;
        private WrappedKey customerKey;
        private WrappedKey userKey;

        /**
         * Sets the user id.
         *
         * @param userId the Id of the user
         * @return this builder
         */
        @JsonProperty
        public Builder userId(final Id userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Sets the role id.
         *
         * @param roleId the Id of the role
         * @return this builder
         */
        @JsonProperty
        public Builder roleId(final Id roleId) {
            this.roleId = roleId;
            return this;
        }

        /**
         * Sets the user's first name.
         *
         * @param firstName the user's first name
         * @return this builder
         */
        @JsonProperty
        public Builder firstName(final String firstName) {
            this.firstName = firstName;
            return this;
        }

        /**
         * Sets the user's middle name.
         *
         * @param middleName the user's middle name
         * @return this builder
         */
        @JsonProperty
        public Builder middleName(final String middleName) {
            this.middleName = middleName;
            return this;
        }

        /**
         * Sets the user's last name.
         *
         * @param lastName the user's last name
         * @return this builder
         */
        @JsonProperty
        public Builder lastName(final String lastName) {
            this.lastName = lastName;
            return this;
        }

        /**
         * Sets the user's authentication login name.
         *
         * @param loginName the user's login name
         * @return this builder
         */
        @JsonProperty(value = "name")
        public Builder loginName(final String loginName) {
            this.loginName = loginName;
            return this;
        }

        /**
         * Sets the user's workspace id.
         *
         * @param workspaceId the user's workspace id
         * @return this builder
         */
        @JsonProperty
        public Builder userWorkspaceId(final Id workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        /**
         * Sets the user's group id.
         *
         * @param groupId the user's group's id.
         * @return this builder
         */
        @JsonProperty
        public Builder userGroupId(final Id groupId) {
            this.groupId = groupId;
            return this;
        }

        /**
         * Sets the user's realm id.
         *
         * @param realmId the user's realm's id.
         * @return this builder
         */
        @JsonProperty
        public Builder realmId(final Id realmId) {
            this.realmId = realmId;
            return this;
        }

        /**
         * Sets the locality in which the users workspace resides.
         *
         * @param privateLocalityId the locality id
         * @return this builder
         */
        @JsonProperty
        public Builder privateLocalityId(final LocalityId privateLocalityId) {
            this.privateLocalityId = privateLocalityId;
            return this;
        }

        /**
         * Sets the user's realm path, which is a decorated string identifying
         * the user's realm and all it's ancestor.
         *
         * @param realmPath the user's realm path
         * @return this builder
         */
        @JsonProperty
        public Builder realmPath(final String realmPath) {
            this.realmPath = realmPath;
            return this;
        }

        /**
         * Sets the user's access permissions.
         *
         * @param accessPermissions the user's access permissions.
         * @return this builder
         */
        @JsonProperty
        public Builder accessPermissions(final Set<AccessPermission> accessPermissions) {
            // A null argument is ignored and keeps any earlier value rather than clearing it. The
            // copy keeps later changes to the caller's set out of the user.
            if (accessPermissions != null) {
                this.accessPermissions = new HashSet<>(accessPermissions);
            }
            return this;
        }

        /**
         * Sets the sub-realm ids of the realms to which a user has access.
         *
         * @param subRealmIds the user's sub realms as a set of Id
         * @return this builder
         */
        @JsonProperty
        public Builder subRealmIds(final Set<Id> subRealmIds) {
            // Stored without copying, so the caller's later changes to this set show through
            // getSubRealmIds.
            this.subRealmIds = subRealmIds;
            return this;
        }

        /**
         * Sets the node path of this realm as seen by a node in it's cluster.
         *
         * @param nodePath the node path
         * @return this builder
         */
        @JsonIgnore
        public Builder nodePath(final String nodePath) {
            this.nodePath = nodePath;
            return this;
        }

        /**
         * Sets the realmType type of realm the user is from.
         *
         * @param realmType the entity type of the realm the user is from.
         * @return this builder
         */
        @JsonIgnore
        public Builder realmType(final EntityType realmType) {
            this.realmType = realmType;
            return this;
        }

        @JsonProperty
        public Builder customerKey(final WrappedKey customerKey) {
            this.customerKey = customerKey;
            return this;
        }

        @JsonProperty
        public Builder userKey(final WrappedKey userKey) {
            this.userKey = userKey;
            return this;
        }

        /**
         * Return the user, built from the specifications in this builder.
         *
         * @return a user.
         */
        public AuthenticatedUser build() {
            return new AuthenticatedUser(this);
        }
    }
}
