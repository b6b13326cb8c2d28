/*
 * Holds an immutable snapshot of one named account's user and device limits and counts, read from
 * and written to JSON with Jackson. Instances come only from the nested Builder. Callers or
 * Jackson set properties on the Builder in any order and then call build(), which copies the five
 * values into final fields through the protected constructor. Every field is a nullable Long or
 * String, so a property that is never set stays null and is left out of serialized JSON.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * NON_NULL drops any null field when writing JSON, and reading goes through Builder rather than
 * through a constructor.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UserAccountSummary.Builder.class)
public class UserAccountSummary {

	@JsonProperty
	private final String name;

	@JsonProperty
	private final Long userLimit;

	@JsonProperty
	private final Long userCount;

	@JsonProperty
	private final Long deviceLimit;

	@JsonProperty
	private final Long deviceCount;

	/**
	 * Copies the builder's current values, so later setter calls on the same builder do not change
	 * this instance; it is protected, so only this package and subclasses can call it directly.
	 */
	protected UserAccountSummary(Builder builder) {
		this.name = builder.name;
		this.userLimit = builder.userLimit;
		this.userCount = builder.userCount;
		this.deviceLimit = builder.deviceLimit;
		this.deviceCount = builder.deviceCount;
	}

	public String getName() {
		return this.name;
	}

	public Long getUserLimit() {
		return this.userLimit;
	}

	public Long getUserCount() {
		return this.userCount;
	}

	public Long getDeviceLimit() {
		return this.deviceLimit;
	}

	public Long getDeviceCount() {
		return this.deviceCount;
	}

	/**
	 * Combines the five fields with the 31-multiplier pattern, counting a null field as 0, so the
	 * result agrees with equals; when every field is null the result is 31^5 = 28629151.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		result = prime * result + ((this.deviceCount == null) ? 0 : this.deviceCount.hashCode());
		result = prime * result + ((this.deviceLimit == null) ? 0 : this.deviceLimit.hashCode());
		result = prime * result + ((this.userCount == null) ? 0 : this.userCount.hashCode());
		result = prime * result + ((this.userLimit == null) ? 0 : this.userLimit.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Using getClass rather than instanceof means an instance of a subclass never equals a
		// plain UserAccountSummary, even when all five fields match.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		UserAccountSummary other = (UserAccountSummary) obj;
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		if (this.deviceCount == null) {
			if (other.deviceCount != null) {
				return false;
			}
		} else if (!this.deviceCount.equals(other.deviceCount)) {
			return false;
		}
		if (this.deviceLimit == null) {
			if (other.deviceLimit != null) {
				return false;
			}
		} else if (!this.deviceLimit.equals(other.deviceLimit)) {
			return false;
		}
		if (this.userCount == null) {
			if (other.userCount != null) {
				return false;
			}
		} else if (!this.userCount.equals(other.userCount)) {
			return false;
		}
		if (this.userLimit == null) {
			if (other.userLimit != null) {
				return false;
			}
		} else if (!this.userLimit.equals(other.userLimit)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Produces the class name followed by all five fields in declaration order, showing null
		// fields as null.
		final Objects.ToStringHelper toStringHelper = com.google.common.base.Objects.toStringHelper(this);
		toStringHelper.add("name", this.name);
		toStringHelper.add("userLimit", this.userLimit);
		toStringHelper.add("userCount", this.userCount);
		toStringHelper.add("deviceLimit", this.deviceLimit);
		toStringHelper.add("deviceCount", this.deviceCount);

		return toStringHelper.toString();
	}

	public static class Builder {

		private String name;
		private Long userLimit;
		private Long userCount;
		private Long deviceLimit;
		private Long deviceCount;

		@JsonProperty
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		@JsonProperty
		public Builder userLimit(Long userLimit) {
			this.userLimit = userLimit;
			return this;
		}

		@JsonProperty
		public Builder userCount(Long userCount) {
			this.userCount = userCount;
			return this;
		}

		@JsonProperty
		public Builder deviceLimit(Long deviceLimit) {
			this.deviceLimit = deviceLimit;
			return this;
		}

		@JsonProperty
		public Builder deviceCount(Long deviceCount) {
			this.deviceCount = deviceCount;
			return this;
		}

		public UserAccountSummary build() {
			return new UserAccountSummary(this);
		}

	}

}
