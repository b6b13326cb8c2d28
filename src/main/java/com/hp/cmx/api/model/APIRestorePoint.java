/*
 * Holds one restore point as a timestamp plus a LocalityId, built through Builder, which Jackson
 * also uses to read JSON. Both values are copied as they enter the builder and again on every
 * getter call, so no caller shares them with the instance. Equality covers both fields; hashing
 * and ordering use only the timestamp.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIRestorePoint.Builder.class)
public final class APIRestorePoint implements Comparable<APIRestorePoint> {

		private final Date timestamp;

		private final LocalityId localityId;

		private APIRestorePoint(final Builder builder) {
			this.localityId = builder.localityId;
			this.timestamp = builder.timestamp;
		}

		@JsonProperty
		@JsonInclude(value = JsonInclude.Include.NON_NULL)
		@JsonSerialize(using = JsonDateSerializer.class)
		@JsonDeserialize(using = JsonDateDeserializer.class)
		public Date getTimestamp() {
			if (timestamp == null) {
				return null;
			}
			// Returns a fresh Date with the same milliseconds, so callers cannot change this
			// point's time.
			return new Date(timestamp.getTime());
		}

		@JsonProperty
		public LocalityId getLocalityId() {
			if (localityId == null) {
				return null;
			}
			// Copied through LocalityId's copy constructor, so changes to the returned id do not
			// reach this instance.
			return new LocalityId(localityId);
		}

		@Override
		public boolean equals(final Object other)
		{
			if (other == null) {
				return false;
			}
			if (getClass() != other.getClass()) {
				return false;
			}
			final APIRestorePoint otherAsset = (APIRestorePoint) other;
			return Objects.equal(timestamp, otherAsset.timestamp) && Objects.equal(localityId, otherAsset.localityId);
		}

		@Override
		public int hashCode() {
			// Hashing only the timestamp still agrees with equals, since equal points always share
			// a timestamp; points that differ only by locality land in the same bucket.
			return Objects.hashCode(timestamp);
		}

		@Override
		public int compareTo(final APIRestorePoint restorePoint) {
			// Orders by epoch milliseconds, earliest first, and both timestamps must be non-null.
			// Points at the same millisecond compare as 0 even when their locality ids differ.
			if (timestamp.getTime() < restorePoint.getTimestamp().getTime()) {
				return -1;
			} else if (timestamp.getTime() > restorePoint.getTimestamp().getTime()) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public String toString() {
			return Objects.toStringHelper(this)//
					.add("timestamp", timestamp)//
					.add("localityId", localityId).toString();
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Builder {

			private Date timestamp;

			private LocalityId localityId;

			public Builder() {
				// empty builder
			}

			public Builder(final APIRestorePoint restorePoint) {
				this.timestamp = restorePoint.getTimestamp();
				this.localityId = restorePoint.getLocalityId();
			}

			@JsonProperty
			@JsonInclude(value = JsonInclude.Include.NON_NULL)
			@JsonSerialize(using = JsonDateSerializer.class)
			@JsonDeserialize(using = JsonDateDeserializer.class)
			public Builder timestamp(final Date timestamp) {
				// A null argument is skipped rather than stored, so a value already set, for
				// example by the copy constructor, survives timestamp(null).
				if (timestamp != null) {
					this.timestamp = new Date(timestamp.getTime());
				}
				return this;
			}

			@JsonProperty
			public Builder localityId(final LocalityId localityId) {
				if (localityId != null) {
					this.localityId = new LocalityId(localityId);
				}
				return this;
			}

			public APIRestorePoint build() {
				return new APIRestorePoint(this);
			}
		}
}
