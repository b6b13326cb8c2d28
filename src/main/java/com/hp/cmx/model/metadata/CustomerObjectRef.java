/*
 * Immutable reference to a customer entity, created only through its nested Builder, which Jackson
 * also uses when reading JSON. The builder collects an id and a name, and build() passes both to
 * the base constructor with the entity type fixed to CUSTOMER, so no type in the input can change
 * the result.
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
@JsonDeserialize(builder = CustomerObjectRef.Builder.class)
public final class CustomerObjectRef extends BaseObjectRef {

    /**
     * Private, so every instance comes from Builder.build(); the type argument is hard-wired here,
     * not taken from the builder.
     */
    private CustomerObjectRef(CustomerObjectRef.Builder builder) {
        super(builder.id, builder.name, EntityType.CUSTOMER);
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
        public Builder(CustomerObjectRef objectRef) {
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
         * constructor always supplies CUSTOMER.
         */
        @JsonIgnore
        public Builder type(EntityType type) {
            return this;
        }

        public CustomerObjectRef build() {
            return new CustomerObjectRef(this);
        }
    }
}
