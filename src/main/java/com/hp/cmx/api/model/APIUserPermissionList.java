/*
 * Wraps a list of AccessPermission entries for a set of users, with an element count derived from
 * that list. Jackson builds instances through the nested Builder. The builder starts from an empty
 * list, so an instance built by the builder always has a non-null list and getCount cannot fail on
 * it.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AccessPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of accessPermissions that applies to this object for a specific set of users
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = APIUserPermissionList.Builder.class)
public final class APIUserPermissionList
{
    private final List<AccessPermission> permissions;

    private APIUserPermissionList(final Builder builder)
    {
        // Takes the builder's list without copying it again; the builder replaces its list rather
        // than changing it in place, so later builder calls do not affect this instance.
        this.permissions = builder.permissions;
    }

    /**
     * the number of elements
     */
    @JsonProperty
    public int getCount()
    {
        return this.permissions.size();
    }

    /**
     * The list of permissions
     */
    @JsonProperty
    public List<AccessPermission> getPermissions()
    {
        // Returns the stored list itself rather than a copy, so changes to it show up in getCount,
        // equals and hashCode.
        return this.permissions;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
        {
            return false;
        }

        if (this.getClass() != other.getClass())
        {
            return false;
        }

        final APIUserPermissionList otherList = (APIUserPermissionList) other;
        return Objects.equal(this.getPermissions(), otherList.getPermissions());
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.getPermissions());
    }

    @Override
    public String toString()
    {
        return Objects.toStringHelper(this).omitNullValues()
                      .add("permissions", this.getPermissions()).toString();
    }

    public static class Builder
    {
        private List<AccessPermission> permissions = new ArrayList<>();

        @JsonProperty
        public Builder permissions(final List<AccessPermission> entries)
        {
            // A null argument keeps the current list, which is the empty default if nothing was
            // set before.
            if (entries != null)
            {
                this.permissions = new ArrayList<>(entries);
            }
            return this;
        }

        /**
         * Accepts the count property that getCount writes to JSON and discards it, because the
         * count is always derived from the permissions list.
         */
        @JsonProperty
        public Builder count(final int count)
        {
            return this;
        }

        public APIUserPermissionList build()
        {
            return new APIUserPermissionList(this);
        }
    }
}
