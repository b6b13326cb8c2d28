/*
 * Holds a service provider's settings: an id, external and internal base URLs, a type id, and a
 * directory-service id with its shared secret. Fields are set once in the constructor and have no
 * setters. Jackson reads JSON by calling the Builder's annotated setters and then build(), and it
 * writes JSON from the getters, leaving out null values and ignoring unknown incoming properties.
 * The Builder's copy constructor starts from an existing instance, so one field can be changed
 * without touching the others.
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
@JsonDeserialize(builder = ServiceProvider.Builder.class)
public final class ServiceProvider {
    // May be null; nothing in this class checks it.
    private final String serviceProviderId;
    // These constraints only take effect when a Bean Validation validator checks the object;
    // build() itself accepts null or over-long values.
    @NotEmpty
    @Size(min = 1, max = 255)
    private final String externalBaseUrl;
    @NotEmpty
    @Size(min = 1, max = 255)
    private final String internalBaseUrl;
    // Not final, yet assigned only in the constructor, and no setter exists for it or the next two
    // fields.
    private String serviceProviderTypeId;
    private String ssoDirectoryServiceId;
    // Included in serialized JSON whenever it is non-null, since its getter is public and
    // inclusion is NON_NULL.
    private String ssoDirectoryServiceSharedSecret;

    public static class Builder {
        private String serviceProviderId;
        private String externalBaseUrl;
        private String internalBaseUrl;
        private String serviceProviderTypeId;
        private String ssoDirectoryServiceId;
        private String ssoDirectoryServiceSharedSecret;

        public Builder() {}

        /**
         * Reads each value through the public getters, so the new builder starts as a copy of all
         * six fields.
         */
        public Builder(ServiceProvider serviceProvider) {
            this.serviceProviderId = serviceProvider.getServiceProviderId();
            this.externalBaseUrl = serviceProvider.getExternalBaseUrl();
            this.internalBaseUrl = serviceProvider.getInternalBaseUrl();
            this.serviceProviderTypeId = serviceProvider.getServiceProviderTypeId();
            this.ssoDirectoryServiceId = serviceProvider.getSsoDirectoryServiceId();
            this.ssoDirectoryServiceSharedSecret = serviceProvider.getSsoDirectoryServiceSharedSecret();
        }

        @JsonProperty
        public Builder serviceProviderId(final String value) {
            this.serviceProviderId = value;
            return this;
        }

        @JsonProperty
        public Builder externalBaseUrl(final String externalBaseUrl) {
            this.externalBaseUrl = externalBaseUrl;
            return this;
        }

        @JsonProperty
        public Builder internalBaseUrl(final String internalBaseUrl) {
            this.internalBaseUrl = internalBaseUrl;
            return this;
        }

        @JsonProperty
        public Builder serviceProviderTypeId(final String serviceProviderTypeId) {
            this.serviceProviderTypeId = serviceProviderTypeId;
            return this;
        }

        @JsonProperty
        public Builder ssoDirectoryServiceId(final String value) {
            this.ssoDirectoryServiceId = value;
            return this;
        }

        @JsonProperty
        public Builder ssoDirectoryServiceSharedSecret(final String value) {
            this.ssoDirectoryServiceSharedSecret = value;
            return this;
        }

        /**
         * Performs no validation, so missing URLs simply become null fields.
         */
        public ServiceProvider build() {
            return new ServiceProvider(this);
        }
    }

    // Private, so instances come only from Builder.build().
    private ServiceProvider(final Builder builder) {
        this.serviceProviderId = builder.serviceProviderId;
        this.externalBaseUrl = builder.externalBaseUrl;
        this.internalBaseUrl = builder.internalBaseUrl;
        this.serviceProviderTypeId = builder.serviceProviderTypeId;
        this.ssoDirectoryServiceId = builder.ssoDirectoryServiceId;
        this.ssoDirectoryServiceSharedSecret = builder.ssoDirectoryServiceSharedSecret;
    }

    public String getServiceProviderId() {
        return serviceProviderId;
    }

    public String getExternalBaseUrl() {
        return externalBaseUrl;
    }

    public String getInternalBaseUrl() {
        return internalBaseUrl;
    }

    public String getServiceProviderTypeId() {
        return serviceProviderTypeId;
    }

    public String getSsoDirectoryServiceId() {
        return ssoDirectoryServiceId;
    }

    public String getSsoDirectoryServiceSharedSecret() {
        return ssoDirectoryServiceSharedSecret;
    }
}
