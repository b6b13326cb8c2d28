/*
 * Immutable pairing of a locality id with the wrapped user key and wrapped customer key for it,
 * built in code or by Jackson through Builder's @JsonProperty methods and build(). equals requires
 * all three values to match, whereas hashCode uses only the locality id. Equal objects therefore
 * still share a hash, and every key for the same locality lands in the same hash bucket.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.crypto.WrappedKey;

/**
 * The wrapped user and customer keys of a locality.
 */
@JsonDeserialize(builder = LocalityUserKey.Builder.class)
public final class LocalityUserKey {
	private WrappedKey userKey;

	private WrappedKey customerKey;
	private LocalityId localityId;

	private LocalityUserKey(final Builder builder) {
		this.customerKey = builder.customerKey;
		this.userKey = builder.userKey;
		this.localityId = builder.localityId;
	}

	public WrappedKey getCustomerKey() {
		return customerKey;
	}

	public WrappedKey getUserKey() {
		return userKey;
	}

	public LocalityId getLocalityId() {
		return localityId;
	}

	@Override
	public String toString() {
		// Both wrapped keys appear in the output through their own toString.
		return Objects.toStringHelper(this)
				.add("customerKey", customerKey)
				.add("userKey", userKey)
				.add("localityId", localityId)
				.toString();
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.localityId);
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		final LocalityUserKey otherLocalityUserKey = (LocalityUserKey) other;
		return Objects.equal(this.userKey, otherLocalityUserKey.userKey)
				&& Objects.equal(this.customerKey, otherLocalityUserKey.customerKey)
				&& Objects.equal(this.localityId, otherLocalityUserKey.localityId);
	}

	/**
	 * Has only the implicit no-argument constructor, so there is no copy builder; every field
	 * starts null and build() checks none of them.
	 */
	public static class Builder {
		private WrappedKey customerKey;
		private WrappedKey userKey;
		private LocalityId localityId;

		@JsonProperty
		public Builder customerKey(final WrappedKey customerKey) {
			this.customerKey = customerKey;
			return this;
		}

		@JsonProperty
		public Builder userKey(final WrappedKey userKey) {
			this.userKey = userKey;
			return this;
		}

		@JsonProperty
		public Builder localityId(final LocalityId localityId) {
			this.localityId = localityId;
			return this;
		}

		public LocalityUserKey build() {
			return new LocalityUserKey(this);
		}

	}
}
