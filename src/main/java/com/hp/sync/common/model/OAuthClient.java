/*
 * Holds an OAuth client's id, secret and grant type, built through Builder either in code or by
 * Jackson reading JSON into the builder's @JsonProperty methods. Identity is the client id alone:
 * equals and hashCode ignore the secret and the type, so two clients with the same id but
 * different secrets compare equal and land in the same hash bucket.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Null fields, including a null secret, are left out of written JSON, and unknown properties are
 * skipped on read.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = OAuthClient.Builder.class )
public class OAuthClient
{
	@NotEmpty
	private final String clientId; 
	private final String clientSecret;
	private OAuthClientType type;

	public OAuthClient(Builder builder)
	{
		this.clientId = builder.clientId;
		this.clientSecret = builder.clientSecret;
        this.type = builder.type;
	}

	public String getClientId()
	{
		return clientId;
	}

	public String getClientSecret()
	{
		return clientSecret;
	}

    public OAuthClientType getType()
    {
        return type;
    }

	@Override
	public String toString()
	{
		// the secret itself is masked so it never ends up in logs
		return Objects.toStringHelper(this)
			.add("clientId", clientId)
			.add("clientSecret", clientSecret == null ? null : "****")
			.toString();
	}

	@Override
	public boolean equals(Object other)
	{
		if (other == null) return false;
		// Comparing exact classes means an instance of a subclass never equals an OAuthClient,
		// even when the ids match.
		if (this.getClass() != other.getClass()) return false;
		OAuthClient otherOAuthClient = (OAuthClient) other;
		return Objects.equal(this.clientId, otherOAuthClient.clientId);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(this.clientId);
	}

	public static class Builder
	{
		private String clientId;
		private String clientSecret;
		private OAuthClientType type;

		public Builder()
		{

		}

		/**
		 * Copies all three fields so that one of them can be replaced before build().
		 */
		public Builder(OAuthClient oauthClient)
		{
			clientId = oauthClient.clientId;
			clientSecret = oauthClient.clientSecret;
			type = oauthClient.type;
		}
		
		@JsonProperty
		public Builder clientId(String clientId)
		{
			this.clientId = clientId;
			return this;
		}

		@JsonProperty
		public Builder clientSecret(String clientSecret)
		{
			this.clientSecret = clientSecret;
			return this;
		}

        @JsonProperty
        public Builder type(OAuthClientType type)
        {
            this.type = type;
            return this;
        }

		public OAuthClient build()
		{
			return new OAuthClient(this);
		}
	}
}
