package com.hp.sync.api.security;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

/**
 * Contains the values that fill in the authentication cookie.
 */
@JsonInclude(value=JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = AuthCookieValue.Builder.class)
public final class AuthCookieValue 
{
    
	public static final int TOKEN_VERSION = 2; 
    private final String accessToken; 
    private final String refreshToken;
    private int version; 
    
    
    /**
     * Value object constructor
     * @param builder the builder
     */
    private AuthCookieValue(AuthCookieValue.Builder builder)
    {
    	this.accessToken = builder.accessToken;
        this.refreshToken = builder.refreshToken;
        this.version = builder.version; 
    }
    
	/**
	 * Serializes an instance of {@link AuthCookieValue} to a JSON string in base64 format
	 *
	 * @param authCookieValue  the AuthCookieValue
	 *
	 * @return String representation of the AuthCookieValue
	 *
	 * @throws java.io.IOException thrown in case of serialization exceptions
	 */
    public static String serialize(AuthCookieValue authCookieValue) throws IOException {   
    	String jsonString = JsonSerializer.serializeToString(authCookieValue); 
        return Base64.encodeBase64String(jsonString.getBytes("UTF-8"));    
    }
    
	/**
	 * Deserializes a base64 encoded string to an instance of {@link AuthCookieValue}
	 *
	 * @param serialized  the serialized text to deserialize
	 *
	 * @return the AuthCookieValue instance
	 *
	 * @throws java.io.IOException thrown in case of serialization exceptions
	 */
	public static AuthCookieValue deserialize(String serialized) throws IOException
	{
		try
		{
			byte[] bytes = Base64.decodeBase64(serialized);
			return JsonSerializer.deserialize(bytes, AuthCookieValue.class);
		}
		catch(Exception e)
		{ 
			//Not a serialized cookie value: use the raw string as both the access token and the refresh token. 
			return new AuthCookieValue.Builder().accessToken(serialized).refreshToken(serialized).version(TOKEN_VERSION).build(); 
		}
		
	}
	
	/**
	 * @return the accessToken
	 */
	@JsonProperty("access_token")
	public String getAccessToken()
	{
		return accessToken;
	}
	
	/**
	 * @return the refreshToken
	 */
	@JsonProperty("refresh_token")
	public String getRefreshToken()
	{
		return refreshToken;
	}
	
	/**
	 * @return the version
	 */
	@JsonProperty("version")
	public int getVersion()
	{
		return version;
	}
	
	/**
	 * @param version the version to set 
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}

    @Override
    public boolean equals(Object other) 
    {
        if(other == null){
        return false;
        }
        if(getClass() != other.getClass()){
        return false;
        }
        
        AuthCookieValue otherAutCookieVal = (AuthCookieValue)other;
        
        return Objects.equal(accessToken, otherAutCookieVal.accessToken) 
        		 && Objects.equal(refreshToken, otherAutCookieVal.refreshToken)
        		 && Objects.equal(version, otherAutCookieVal.version);
    }

    @Override
    public int hashCode() 
    {
        return Objects.hashCode(this.accessToken, this.refreshToken, this.version);
    }
    
    @Override
    public String toString()
    {
        return Objects.toStringHelper(this)
            .add("Access Token", accessToken)
            .add("Refresh Token", refreshToken)
            .add("Version", version)
            .toString();
    }
    
	public static class Builder 
	{
		private String accessToken;
		private String refreshToken;
		private int version = TOKEN_VERSION; //Default to the current token version
		
		
		/**
		 * Construct a builder
		 */
		public Builder()
		{
		    
		}

		/**
		 * Adds access token
		 * 
		 * @param accessTokenValue
		 *            accessToken to add
		 * @return the builder
		 */
		@JsonProperty("access_token")
		public Builder accessToken(String accessTokenValue)
		{
			this.accessToken = accessTokenValue;
			return this;
		}
		
		/**
		 * Adds refresh token
		 *
		 * @param refreshTokenValue the refreshToken to add
		 *
		 * @return the builder
		 */
		@JsonProperty("refresh_token")
		public Builder refreshToken(String refreshTokenValue)
		{
			this.refreshToken = refreshTokenValue;
			return this;
		}
		
		/**
		 * set version
		 *
		 * @param version to be set
		 *
		 * @return the builder
		 */
		@JsonProperty("version")
		public Builder version(Integer version)
		{
			this.version = version;
			return this;
		}

		/**
		 * Builds the cookie value
		 *
		 * @return the built cookie value instance
		 */
		public AuthCookieValue build()
		{
			return new AuthCookieValue(this);
		}

	}

}
