package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.Id;

/**
 * An immutable POJO that represents a role
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = Role.Builder.class)
public final class Role {
    /**
     * {@link Role.Builder} is a helper class for building {@link Role} instances.
     * 
     */
    public static class Builder {
        private Id roleId;
        private String name;
        private String description;
        private Id realmId;
        /**
         * Without a setter call, rank stays 0 and canAccessUnownedData stays false. JSON can never
         * set them.
         */
        private int rank;
        private boolean canAccessUnownedData;

        public Builder() {
        }
        
        /**
         * All six fields are copied, including the two that JSON skips.
         */
        public Builder(Role role) {
          this.roleId = role.roleId;
          this.name = role.name;
          this.description = role.description;
          this.realmId = role.realmId;
          this.rank = role.rank;
          this.canAccessUnownedData = role.canAccessUnownedData;
        }

        @JsonProperty
        public Builder roleId(Id roleId) {
          this.roleId = roleId;
          return this;
        }

        @JsonProperty
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder description(String description) {
          this.description = description;
          return this;
        }

        @JsonProperty
        public Builder realmId(Id realmId) {
            this.realmId = realmId;
            return this;
        }

        /**
         * Ignored for JSON input, so rank can only come from code.
         */
        @JsonIgnore
        public Builder rank(int rank) {
            this.rank = rank;
            return this;
        }

        /**
         * Ignored for JSON input, so this flag can only be set from code.
         */
        @JsonIgnore
        public Builder canAccessUnownedData(boolean canAccessUnownedData) {
            this.canAccessUnownedData = canAccessUnownedData;
            return this;
        }

        public Role build() {
            return new Role(this);
        }
    }
    
    /**
     * No validation constraints are declared, so any field may be null after build.
     */
    private final Id roleId;

    private final String name;

    private final String description;

    private final Id realmId;

    private final int rank;

    private final boolean canAccessUnownedData;
    /**
     * Instantiates a new {@link Role} instance from the {@link Builder}
     *
     * @param builder the {@link Builder}
     */

    private Role(Builder builder) {
      this.roleId = builder.roleId;
      this.name = builder.name;
      this.description = builder.description;
      this.realmId = builder.realmId;
      this.rank = builder.rank;
      this.canAccessUnownedData = builder.canAccessUnownedData;
    }

    /**
     * Returns the role Id for the {@link Role} instance.
     *
     * @return The role Id
     */
    public Id getRoleId() {
        // Returns the stored Id itself, unlike Partner.getPartnerId, which copies it.
        return this.roleId;
    }

    /**
     * Returns the name for the {@link Role} instance.
     *
     * @return The role name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the description for the {@link Role} instance.
     *
     * @return The role description
     */
    public String getDescription() {
        return this.description;
    }
    
    /**
     * Returns the realm Id for the {@link Role} instance.
     *
     * @return The realm Id
     */
    public Id getRealmId() {
        return this.realmId;
    }

    /**
     * Returns the rank for the {@link Role} instance.
     *
     * @return The rank
     */
    @JsonIgnore
    public int getRank() {
        return this.rank;
    }

    /**
     * Checks whether the corresponding {@link Role} can access unowned data
     *
     * @return whether the role can access unowned data
     */
    @JsonIgnore
    public boolean getCanAccessUnownedData() {
        return this.canAccessUnownedData;
    }
}
