/*
 * Builds a BaseObjectRef whose id and name come from the nested Builder and whose entity type is
 * fixed in the constructor. Jackson deserializes through the same builder.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Reference to a group; its entity type is always GROUP.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = GroupObjectRef.Builder.class)
public final class GroupObjectRef extends BaseObjectRef {

    private GroupObjectRef(GroupObjectRef.Builder builder) {
        // This is the only place the type is set, and the builder has no field for it, so no
        // builder call can change it.
        super(builder.id, builder.name, EntityType.GROUP);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id id;
        private String name;

        public Builder() {
        }

        @JsonProperty
        public GroupObjectRef.Builder id(Id id) {
            this.id = id;
            return this;
        }

        @JsonProperty
        public GroupObjectRef.Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Accepts and discards a type, so it cannot change from GROUP.
         */
        @JsonIgnore
        public GroupObjectRef.Builder type(EntityType type) {
            return this;
        }

        /**
         * Nothing is checked, so an id or name that was never set reaches BaseObjectRef as null.
         */
        public GroupObjectRef build() {
            return new GroupObjectRef(this);
        }
    }
}
