/*
 * Immutable pair of an AccessPermissionType and an AccessScopeType, made by the nested Builder
 * both in code and when Jackson reads JSON. The @JsonDeserialize builder setting routes each JSON
 * property to the builder method of the same name and then calls build, while the two getters
 * supply the properties on output. equals, hashCode and toString all work over the same two fields
 * through Guava's Objects helpers, which keeps them consistent with each other.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * One permission of a role: an action and the scope it reaches. Both parts take part in equals
 * and hashCode, so a set keeps each pair once.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AccessPermission.Builder.class)
public final class AccessPermission {

    private final AccessPermissionType permissionType;
    private final AccessScopeType scopeType;

    private AccessPermission(final Builder builder) {
        this.permissionType = builder.permissionType;
        this.scopeType = builder.scopeType;
    }

    @JsonProperty
    public AccessPermissionType getPermissionType() {
        return permissionType;
    }

    @JsonProperty
    public AccessScopeType getScopeType() {
        return scopeType;
    }

    @Override
    public boolean equals(Object other) {
        // Null is rejected first because the next check calls other.getClass(), which would throw
        // on null.
        if (other == null) {
            return false;
        }
        // The classes must match exactly rather than pass instanceof; the two tests agree here
        // because the class is final.
        if (getClass() != other.getClass()) {
            return false;
        }
        final AccessPermission otherPermission = (AccessPermission) other;
        // Objects.equal counts two nulls as equal, so two permissions built with neither part set
        // are equal to each other.
        return Objects.equal(this.permissionType, otherPermission.permissionType)
            && Objects.equal(this.scopeType, otherPermission.scopeType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.permissionType, this.scopeType);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("permissionType", permissionType).add("scopeType", scopeType).toString();
    }

    /**
     * build checks nothing, so either part can stay null, and NON_NULL then drops it from the JSON
     * output.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private AccessPermissionType permissionType;
        private AccessScopeType scopeType;

        public Builder() {
        }

        @JsonProperty
        public Builder permissionType(final AccessPermissionType permissionType) {
            this.permissionType = permissionType;
            return this;
        }

        @JsonProperty
        public Builder scopeType(final AccessScopeType scopeType) {
            this.scopeType = scopeType;
            return this;
        }

        public AccessPermission build() {
            return new AccessPermission(this);
        }
    }
}
