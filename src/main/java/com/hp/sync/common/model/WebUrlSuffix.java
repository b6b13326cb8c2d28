/*
 * Immutable description of a web URL suffix assigned to a customer, with its status and an
 * identity provider number, carried as JSON by Jackson and checked by Bean Validation groups.
 * Deserialization and code both go through the nested Builder, whose setters fill fields that
 * build() passes to the private constructor. Status defaults to ACTIVE in a fresh Builder and is
 * kept from the source in the copying one.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.validators.AddEntityGroup;
import com.hp.cmx.model.validators.UpdateEntityGroup;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Represents a web url suffix entity
 * 
 */
@JsonDeserialize(builder = WebUrlSuffix.Builder.class)
public final class WebUrlSuffix {

    private final Id customerId;

    /**
     * Adding requires a non-empty suffix, while updates apply only the length rule. Because Size
     * treats null as valid, an update without a suffix passes, an empty string fails the minimum
     * of 1, and 51 characters fails in either group.
     */
    @NotEmpty(groups = AddEntityGroup.class)
    @Size(min = 1, max = 50, groups = {
            AddEntityGroup.class, UpdateEntityGroup.class })
    private final String suffix;

    private CustomerStatus status;
    private Integer identityProviderId;

    private WebUrlSuffix(final Builder builder) {
        this.status = CustomerStatus.UNKNOWN;
        this.customerId = builder.customerId;
        this.status = builder.status;
        this.identityProviderId = builder.identityProviderId;
        this.suffix = builder.suffix;
    }

    @JsonProperty("customerId")
    public Id getCustomerId() {
        // Returns a new Id made from the stored field rather than the field itself.
        return new Id(this.customerId);
    }

    @JsonProperty("identityProviderId")
    public Integer getIdentityProviderId() {
        return identityProviderId;
    }

    @JsonProperty("suffix")
    public String getSuffix() {
        return this.suffix;
    }

    @JsonProperty("status")
    public CustomerStatus getStatus() {
        return this.status;
    }

    /**
     * Builder for {@link WebUrlSuffix}.
     */
    public static class Builder {

        private Id customerId;
        private CustomerStatus status;
        private Integer identityProviderId;
        private String suffix;

        public Builder() {
            // A fresh builder starts as ACTIVE, so a suffix built without calling status() gets
            // that value.
            this.status = CustomerStatus.ACTIVE;
        }

        public Builder(final WebUrlSuffix webUrlSuffix) {
            customerId = webUrlSuffix.getCustomerId();
            status = webUrlSuffix.getStatus();
            identityProviderId = webUrlSuffix.getIdentityProviderId();
            // Reads the field directly, so the suffix carries over exactly as stored.
            suffix = webUrlSuffix.suffix;
        }

        @JsonProperty
        public Builder customerId(final Id customerId) {
            this.customerId = customerId;
            return this;
        }

        @JsonProperty
        public Builder suffix(final String suffix) {
            this.suffix = suffix;
            return this;
        }

        @JsonProperty
        public Builder status(final CustomerStatus status) {
            this.status = status;
            return this;
        }

        @JsonProperty
        public Builder identityProviderId(final Integer identityProviderId) {
            this.identityProviderId = identityProviderId;
            return this;
        }

        public WebUrlSuffix build() {
            return new WebUrlSuffix(this);
        }
    }
}
