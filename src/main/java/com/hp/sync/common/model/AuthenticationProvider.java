/*
 * Carries the ids and base URLs of an authentication provider as a JSON transfer object. Instances
 * are made only through Builder.build(), which is also the path Jackson takes when reading JSON:
 * it calls each @JsonProperty setter for a matching field and skips unknown ones. There are no
 * setters, so values are fixed once built, and Builder(AuthenticationProvider) gives a prefilled
 * builder for deriving a changed copy. Null fields are left out of written JSON.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * <p>
 * Class , The data transfer object for authentication provider.
 * </p>
 * 
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AuthenticationProvider.Builder.class)

public final class AuthenticationProvider {

    private final String serviceProviderId;

    @NotEmpty
    @Size(min = 1, max = 255)
    private final String externalBaseUrl;

    @NotEmpty
    @Size(min = 1, max = 255)
    private final String internalBaseUrl;

    @NotEmpty
    @Size(min = 1, max = 255)
    private final String providerUrl;

    private String identityProviderId;

    /**
     * Primitive, so it is false unless set, and it is always written to JSON because NON_NULL
     * never drops a primitive.
     */
    private boolean internalIdentityProvider;

    private String serviceProviderTypeId;

    /**
     * Private, so the builder is the only way in; it copies all seven builder fields one to one.
     */
    private AuthenticationProvider(Builder builder) {
        this.identityProviderId = builder.identityProviderId;
        this.serviceProviderId = builder.serviceProviderId;
        this.internalBaseUrl = builder.internalBaseUrl;
        this.externalBaseUrl = builder.externalBaseUrl;
        this.providerUrl = builder.providerUrl;
        this.serviceProviderTypeId = builder.serviceProviderTypeId;
        this.internalIdentityProvider = builder.internalIdentityProvider;
    }

    /**
     * Returns the id of the identity provider.
     * 
     * @return identityProviderId Id of the identity provider.
     */
    public String getidentityProviderId() {
        return identityProviderId;
    }

    public boolean isInternalIdentityProvider() {
        return internalIdentityProvider;
    }

    /**
     * @return the serviceProviderId
     */
    public String getServiceProviderId() {
        return serviceProviderId;
    }

    /**
     * @return the externalBaseUrl
     */
    public String getExternalBaseUrl() {
        return externalBaseUrl;
    }

    /**
     * @return the internalBaseUrl
     */
    public String getInternalBaseUrl() {
        return internalBaseUrl;
    }

    /**
     * @return the providerUrl
     */
    public String getProviderUrl() {
        return providerUrl;
    }

    /**
     * @return the serviceProviderTypeId
     */
    public String getServiceProviderTypeId() {
        return serviceProviderTypeId;
    }

    public static class Builder {
        private String identityProviderId;
        private String serviceProviderId;
        private String externalBaseUrl;
        private String internalBaseUrl;
        private String providerUrl;
        private String serviceProviderTypeId;
        private boolean internalIdentityProvider;

        public Builder() {
            // Default constructor
        }

        /**
         * Copies every field of an existing instance, so, for example, new
         * Builder(p).providerUrl(url).build() yields p with only providerUrl replaced.
         */
        public Builder(AuthenticationProvider authenticationProvider) {
            this.identityProviderId = authenticationProvider.getidentityProviderId();
            this.serviceProviderId = authenticationProvider.getServiceProviderId();
            this.externalBaseUrl = authenticationProvider.getExternalBaseUrl();
            this.internalBaseUrl = authenticationProvider.getInternalBaseUrl();
            this.providerUrl = authenticationProvider.getProviderUrl();
            this.serviceProviderTypeId = authenticationProvider.getServiceProviderTypeId();
            this.internalIdentityProvider = authenticationProvider.isInternalIdentityProvider();
        }

        @JsonProperty
        public Builder serviceProviderTypeId(String serviceProviderTypeId) {
            this.serviceProviderTypeId = serviceProviderTypeId;
            return this;
        }

        @JsonProperty
        public Builder serviceProviderId(String serviceProviderId) {
            this.serviceProviderId = serviceProviderId;
            return this;
        }

        @JsonProperty
        public Builder providerUrl(String providerUrl) {
            this.providerUrl = providerUrl;
            return this;
        }

        @JsonProperty
        public Builder identityProviderId(String identityProviderId) {
            this.identityProviderId = identityProviderId;
            return this;
        }

        /**
         * Takes a primitive boolean, so a built object can't hold null here; an absent JSON field
         * leaves the default false.
         */
        @JsonProperty
        public Builder internalIdentityProvider(boolean internalIdentityProvider) {
            this.internalIdentityProvider = internalIdentityProvider;
            return this;
        }

        @JsonProperty
        public Builder externalBaseUrl(String externalBaseUrl) {
            this.externalBaseUrl = externalBaseUrl;
            return this;
        }

        @JsonProperty
        public Builder internalBaseUrl(String internalBaseUrl) {
            this.internalBaseUrl = internalBaseUrl;
            return this;
        }

        /**
         * Runs no checks, and each call returns a new instance, so one builder can produce several
         * objects and later setter calls do not affect ones already built.
         */
        public AuthenticationProvider build() {
            return new AuthenticationProvider(this);

        }

    }

}
