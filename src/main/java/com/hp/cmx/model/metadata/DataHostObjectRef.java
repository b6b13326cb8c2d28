/*
 * Immutable reference to a data host entity, created only through its nested Builder, which
 * Jackson also drives when reading JSON. The builder gathers an id and a name, and build() hands
 * them to the base constructor with the entity type fixed to DATA_HOST, so a type in the input
 * never changes the result.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = DataHostObjectRef.Builder.class)
public final class DataHostObjectRef extends BaseObjectRef {

    /**
     * Private, so every instance comes from Builder.build(); DATA_HOST is supplied here rather
     * than taken from the builder.
     */
    private DataHostObjectRef(DataHostObjectRef.Builder builder) {
        super(builder.id, builder.name, EntityType.DATA_HOST);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id id;
        private String name;

        public Builder() {
        }

        /**
         * Seeds id and name from an existing reference so a caller can change one field and build
         * a new instance.
         */
        public Builder(DataHostObjectRef objectRef) {
            this.id = objectRef.getId();
            this.name = objectRef.getName();
        }

        @JsonProperty
        public Builder id(Id id) {
            this.id = id; // NOPMD
            return this;
        }

        @JsonProperty
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Accepts and drops the type so input carrying a type property still binds; the
         * constructor always supplies DATA_HOST.
         */
        @JsonIgnore
        public Builder type(EntityType type) {
            return this;
        }

        public DataHostObjectRef build() {
            return new DataHostObjectRef(this);
        }
    }
}
