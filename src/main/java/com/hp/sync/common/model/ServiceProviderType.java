/*
 * Describes a service provider type with an id, a name and a description, and is created only
 * through its Builder. Jackson also deserializes through the Builder's setters and serializes from
 * the getters, leaving out nulls and ignoring unknown properties.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude (JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ServiceProviderType.Builder.class)
public final class ServiceProviderType{
    private final String typeId;
    @NotEmpty
    @Size(min = 1, max = 255)
    private final String name;
    // Because NotEmpty rejects empty strings, a validator accepts 1 to 255 characters here;
    // build() itself checks nothing.
    @NotEmpty
    @Size(min = 0, max = 255)
    private final String description;

    public static class Builder {
        private String typeId;
        private String name;
        private String description;

        public Builder() {}

        /**
         * Starts from every value of an existing type, so a single field can be replaced before
         * build().
         */
        public Builder(ServiceProviderType serviceProviderType) {
            this.typeId = serviceProviderType.getTypeId();
            this.name = serviceProviderType.getName();
            this.description = serviceProviderType.getDescription();
        }

        @JsonProperty
        public Builder typeId(final String value) {
            this.typeId = value;
            return this;
        }

        @JsonProperty
        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        public ServiceProviderType build() {
            return new ServiceProviderType(this);
        }
    }
    
    // Private, so instances come only from Builder.build().
    private ServiceProviderType(final Builder builder) {
        this.typeId = builder.typeId;
        this.name = builder.name;
        this.description = builder.description;
    }
    
    public String getTypeId() { return typeId; }
    public String getName() { return name; }
    public String getDescription() { return description; }
}
