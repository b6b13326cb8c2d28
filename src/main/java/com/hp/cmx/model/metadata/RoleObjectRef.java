/*
 * A BaseObjectRef whose entity type is always ROLE. It is built from an id and a name through a
 * Builder that Jackson also uses for deserialization.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = RoleObjectRef.Builder.class)
public final class RoleObjectRef extends BaseObjectRef {

    private RoleObjectRef(RoleObjectRef.Builder builder) {
        // The type passed to the superclass is fixed, so no builder input can change it.
        super(builder.id, builder.name, EntityType.ROLE);
    }

    /**
     * Builder class for RoleObjectRef
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id      id;
        private String  name;

        public Builder() {
        }

        /**
         * Copies id and name from an existing ref so that a modified copy can be built.
         */
        public Builder(RoleObjectRef objectRef) {
            this.id = objectRef.getId();
            this.name = objectRef.getName();
        }

        @JsonProperty
        public RoleObjectRef.Builder id(Id id) {
            this.id = id;
            return this;
        }

        @JsonProperty
        public RoleObjectRef.Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonIgnore
        public RoleObjectRef.Builder type(EntityType type) {
            // Accepts and discards any type, so a "type" value in the input neither fails nor
            // takes effect; ROLE always wins.
            return this;
        }

        public RoleObjectRef build() {
            return new RoleObjectRef(this);
        }
    }
}
