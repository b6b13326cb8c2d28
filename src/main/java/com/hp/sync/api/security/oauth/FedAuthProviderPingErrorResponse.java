/*
 * Immutable error response from the PING provider, built by Jackson through the nested Builder
 * from JSON with "error" and "error_description" fields and written back under the same names.
 * Unknown JSON properties are ignored, null fields are left out on output, and the provider type
 * is fixed to PING.
 */
package com.hp.sync.api.security.oauth;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = FedAuthProviderPingErrorResponse.Builder.class)
public final class FedAuthProviderPingErrorResponse implements FedAuthErrorResponse {

    private final String error;
    private final String errorDescription;

    private FedAuthProviderPingErrorResponse(Builder builder) {
        this.error = builder.error;
        this.errorDescription = builder.errorDescription;
    }

    @Override
    public FedAuthProviderType getProviderType() {
        return FedAuthProviderType.PING;
    }

    @JsonProperty("error")
    @Override
    public String getErrorCode() {
        return this.error;
    }

    /**
     * The hash comes from the error code alone, so two responses that differ only in description
     * hash alike.
     */
    @Override
    public int hashCode() {
        // using google.common.base.Objects
        return Objects.hashCode(error);
    }

    @JsonProperty("error_description")
    @Override
    public String getErrorDescription() {
        return this.errorDescription;
    }

    /**
     * Jackson calls these annotated setters during deserialization and then build(); the copy
     * constructor seeds a new builder from an existing response so it can be changed and rebuilt.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Builder{
        private String errorDescription;
        private String error;
        public Builder(){
        }

        public Builder (FedAuthProviderPingErrorResponse ecObj){
            this.errorDescription = ecObj.getErrorDescription();
            this.error = ecObj.getErrorCode();
        }

        @JsonProperty("error")
        @JsonIgnoreProperties
        public Builder error(final String error){
            this.error = error;
            return this;
        }

        @JsonProperty("error_description")
        @JsonIgnoreProperties
        public Builder errorDescription(final String errorDescription){
            this.errorDescription = errorDescription;
            return this;
        }

        /**
         * Each call returns a new response holding the builder's current values, and later setter
         * calls on the builder do not alter it.
         */
        public FedAuthProviderPingErrorResponse build(){
            return new FedAuthProviderPingErrorResponse(this);
        }

    }
}
