/*
 * Immutable value describing an identity provider, created through its nested Builder either in
 * code or by Jackson. When reading JSON, Jackson instantiates Builder, calls each @JsonProperty
 * method whose name matches a key, skips unknown keys, and then calls build(). When writing, it
 * reads the getters and leaves out null strings.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = IdentityProvider.Builder.class)
public final class IdentityProvider {
	private final String identityProviderId;
	private final String serviceProviderId;

	/**
	 * These constraints only take effect when a Bean Validation validator checks the object;
	 * build() itself accepts a null or empty URL.
	 */
	@NotEmpty
	@Size(min = 1, max = 255)
	private final String providerUrl;

	/**
	 * A primitive, so it defaults to false when the JSON or the builder omits it, and NON_NULL
	 * never drops it from output.
	 */
	private boolean internalIdentityProvider;

	private IdentityProvider(final Builder builder) {
		this.identityProviderId = builder.identityProviderId;
		this.serviceProviderId = builder.serviceProviderId;
		this.providerUrl = builder.providerUrl;
		this.internalIdentityProvider = builder.internalIdentityProvider;
	}

	public String getIdentityProviderId() {
		return identityProviderId;
	}

	public boolean isInternalIdentityProvider() {
		return internalIdentityProvider;
	}

	public String getServiceProviderId() {
		return serviceProviderId;
	}

	public String getProviderUrl() {
		return providerUrl;
	}

	public static class Builder {
		private String identityProviderId;
		private String serviceProviderId;
		private String providerUrl;
		private boolean internalIdentityProvider;

		public Builder() {
		}

		/**
		 * Copies every field so a caller can change one value and build a new instance, e.g. new
		 * Builder(p).providerUrl(url).build(), leaving p untouched.
		 */
		public Builder(final IdentityProvider identityProvider) {
			this.identityProviderId = identityProvider.getIdentityProviderId();
			this.serviceProviderId = identityProvider.getServiceProviderId();
			this.providerUrl = identityProvider.getProviderUrl();
			this.internalIdentityProvider = identityProvider.isInternalIdentityProvider();
		}

		@JsonProperty
		public Builder identityProviderId(final String value) {
			this.identityProviderId = value;
			return this;
		}

		@JsonProperty
		public Builder serviceProviderId(final String serviceProviderId) {
			this.serviceProviderId = serviceProviderId;
			return this;
		}

		@JsonProperty
		public Builder providerUrl(final String providerUrl) {
			this.providerUrl = providerUrl;
			return this;
		}

		@JsonProperty
		public Builder internalIdentityProvider(final boolean internalIdentityProvider) {
			this.internalIdentityProvider = internalIdentityProvider;
			return this;
		}

		public IdentityProvider build() {
			return new IdentityProvider(this);
		}
	}

}
