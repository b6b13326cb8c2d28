/*
 * Immutable OAuth token with type, expiry, refresh and access token strings. Jackson deserializes
 * it through the nested Builder, whose @JsonProperty methods match the snake_case keys. build
 * hands the builder to the private constructor, which copies all four values into final fields.
 * Unknown keys are ignored, and null fields are omitted when serializing.
 */
package com.hp.sync.api.security;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * The OAuth token
 */
@JsonInclude(value=JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = OAuthToken.Builder.class)
public final class OAuthToken
{
    private final String tokenType;
    /**
     * Kept as text, so no numeric parsing or range check is done here.
     */
    private final String expiresIn;
    private final String refreshToken;
    private final String accessToken;

    /**
     * Constructor
     * @param builder the builder
     */
    private OAuthToken(Builder builder)
    {
        this.tokenType = builder.tokenType;
        this.expiresIn = builder.expiresIn;
        this.refreshToken = builder.refreshToken;
        this.accessToken = builder.accessToken;
    }

    @JsonProperty("access_token")
    public String getAccessToken()
    {
        return accessToken;
    }

    @JsonProperty("token_type")
    public String getTokenType()
    {
        return tokenType;
    }

    @JsonProperty("expires_in")
    public String getExpiresin()
    {
        return expiresIn;
    }

	@JsonProperty("refresh_token")
	public String getRefreshToken()
    {
        return refreshToken;
    }

    /**
     * Uses only the access token string, so two tokens that differ only in other fields hash
     * alike. A null access token is allowed.
     */
    @Override
    public int hashCode() 
    {
        return Objects.hashCode(this.accessToken);
    }

    /**
     * Lists all four fields under readable labels, including both token values.
     */
    @Override
    public String toString()
    {
        return Objects.toStringHelper(this)
            .add("Token Type", tokenType)
            .add("Expires In", expiresIn)
            .add("Refresh Token", refreshToken)
            .add("Access Token", accessToken)
            .toString();
    }
 
    /**
     * Class to allow building the OAuthToken using common builder pattern
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Builder
    {
        private String tokenType;
        private String expiresIn;
        private String refreshToken;
        private String accessToken;

        public Builder()
        {
            
        }

        /**
         * Construct a builder based on starting point as the initial state
         * @param stk token to use as template
         */
        public Builder(OAuthToken stk)
        {
            // Copies every field of the template. For example, new
            // Builder(token).accessToken(newValue).build() yields a token that keeps the old type,
            // expiry and refresh token.
            this.tokenType = stk.getTokenType();
            this.expiresIn = stk.getExpiresin();
            this.refreshToken = stk.getRefreshToken();
            this.accessToken = stk.getAccessToken();
        }
        
        @JsonProperty("token_type")
        public Builder tokenType(String tokenType)
        {
            this.tokenType = tokenType;
            return this;
        }

        @JsonProperty("expires_in")
        public Builder expiresIn(String expiresIn)
        {
            this.expiresIn = expiresIn;
            return this;
        }

		/**
		 * Accepts null, and a null refresh token is then omitted from serialized output.
		 */
		@JsonProperty("refresh_token")
		public Builder refreshToken(String refreshToken)
        {
            this.refreshToken = refreshToken;
            return this;
        }

        @JsonProperty("access_token")
        public Builder accessToken(String accessToken)
        {
            this.accessToken = accessToken;
            return this;
        }
    	
        /**
         * Builds the token
         *
         * @return the built token instance
         */
        public OAuthToken build()
        {
            // Each call creates a new token from the builder's current values, so one builder can
            // produce several tokens.
            return new OAuthToken(this);
        }
    }
}
