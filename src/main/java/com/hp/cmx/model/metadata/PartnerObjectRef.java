/*
 * Object reference whose entity type is always PARTNER. Jackson builds it through the nested
 * Builder, which collects only an id and a name and passes them to the BaseObjectRef constructor
 * together with the fixed type.
 */
package com.hp.cmx.model.metadata;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = PartnerObjectRef.Builder.class)
public final class PartnerObjectRef extends BaseObjectRef {
    private PartnerObjectRef(final Builder builder) {
        // The type is fixed here, so no value supplied to the builder can change it.
        super(builder.id, builder.name, EntityType.PARTNER);
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id id;
        private String name;

        public Builder() {
        }

        /**
         * Starts a builder from an existing reference so that the id or name can be changed before
         * rebuilding.
         */
        public Builder(final PartnerObjectRef objectRef) {
            this.id = objectRef.getId();
            this.name = objectRef.getName();
        }

        @JsonProperty
        public Builder id(final Id id) {
            this.id = id;
            return this;
        }

        @JsonProperty
        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        @JsonIgnore
        public Builder type(final EntityType type) {
            return this;
        }

        public PartnerObjectRef build() {
            return new PartnerObjectRef(this);
        }
    }
}
