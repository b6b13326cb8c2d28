/*
 * Models an OAuth access token response read from or written to JSON. Jackson builds instances
 * through the nested Builder, whose methods are bound by @JsonProperty to the snake_case keys, and
 * the private constructor copies the builder's five fields. No method in this class changes a
 * field after construction. The nested AccessToken holds only user attributes, which the outer
 * getUserAttributes also exposes at top level. Null fields are left out of output.
 */
package com.hp.sync.api.security;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * Contains the values of an OAuth access token response.
 */
@JsonInclude(value=JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = OAuthAccessTokenResponse.Builder.class)
public final class OAuthAccessTokenResponse {

    private String tokenType;
    private String scope;
    private String expiresIn;
    private String clientId;
    /**
     * Nested object under the access_token key; it is null when the key is absent.
     */
    private AccessToken accessToken;


    /**
     * Value object constructor
     * @param builder the builder
     */
    private OAuthAccessTokenResponse(OAuthAccessTokenResponse.Builder builder){
        this.tokenType = builder.tokenType;
        this.scope = builder.scope;
        this.expiresIn = builder.expiresIn;
        this.clientId = builder.clientId;
        this.accessToken = builder.accessToken;
    }

    @JsonProperty("token_type")
    public String getTokenType() {
        return tokenType;
    }

    @JsonProperty("expires_in")
    public String getExpiresin() {
        return expiresIn;
    }

    @JsonProperty("client_id")
    public String getClientId() {
        return clientId;
    }

    @JsonProperty("scope")
    public String getScope() {
        return scope;
    }

    @JsonProperty("access_token")
    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Lifts the nested user attributes to a top-level user_attributes key, giving null when there
     * is no access token, so NON_NULL inclusion then omits the key. When present, the value
     * appears both here and inside access_token.
     */
    @JsonProperty("user_attributes")
    public String getUserAttributes(){
        return accessToken == null ? null : accessToken.getUserAttributes();
    }


    /**
     * Depends only on the access token. AccessToken keeps Object's identity hash, so two responses
     * hash alike only when they share one AccessToken instance.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.accessToken);
    }

    /**
     * Mapped by Jackson through its annotated getter and setter rather than a builder.
     */
    public static class AccessToken{
        private String userAttributes;

        @JsonProperty("user_attributes")
        public String getUserAttributes() {
            return userAttributes;
        }

        @JsonProperty("user_attributes")
        public void setUserAttributes(String userattributes) {
            this.userAttributes = userattributes;
        }
    }

    public static class Builder {

        private String tokenType;
        private String scope;
        private String expiresIn;
        private String clientId;
        private AccessToken accessToken;

        public Builder() {

        }

        /**
         * Copies all five values from an existing response so some can be replaced before build.
         * The AccessToken reference is shared, not cloned.
         */
        public Builder(OAuthAccessTokenResponse stk) {
            this.tokenType = stk.getTokenType();
            this.scope = stk.getScope();
            this.expiresIn = stk.getExpiresin();
            this.clientId = stk.getClientId();
            this.accessToken = stk.getAccessToken();
        }

        @JsonProperty("token_type")
        public Builder tokenType(String tokenType) {
            this.tokenType = tokenType;
            return this;
        }

        @JsonProperty("scope")
        public Builder scope(String scope) {
            this.scope = scope;
            return this;
        }

        @JsonProperty("expires_in")
        public Builder expiresIn(String expiresIn) {
        	this.expiresIn = expiresIn;
        	return this;
        }

        @JsonProperty("client_id")
        public Builder clientId(String clientId) {
        	this.clientId = clientId;
        	return this;
        }

        @JsonProperty("access_token")
        public Builder accessToken(AccessToken accessToken) {
        	this.accessToken = accessToken;
        	return this;
        }


        /**
         * Builds the access token response
         *
         * @return the built access token response instance
         */
        public OAuthAccessTokenResponse build()
        {
        	return new OAuthAccessTokenResponse(this);
        }

    }

}
