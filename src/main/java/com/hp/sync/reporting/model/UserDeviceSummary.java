/*
 * Carries two nullable counts, users with a device and users without one, for JSON exchange
 * through Jackson. Jackson creates instances through the nested Builder. Code can also call the
 * public constructor with a Builder, or change either count later through the setters, because the
 * fields are not final. equals, hashCode and toString all use both counts.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UserDeviceSummary.Builder.class)
public class UserDeviceSummary {

	@JsonProperty
	private Long userCountWithDevice;

	@JsonProperty
	private Long userCountNoDevice;

	/**
	 * Copies both counts from the builder; a builder that was left empty yields an instance whose
	 * two counts are null.
	 */
	public UserDeviceSummary(Builder builder) {
		this.userCountWithDevice = builder.userCountWithDevice;
		this.userCountNoDevice = builder.userCountNoDevice;
	}

	@JsonProperty
	public Long getUserCountWithDevice() {
		return this.userCountWithDevice;
	}

	@JsonProperty
	public Long getUserCountNoDevice() {
		return this.userCountNoDevice;
	}

	/**
	 * Changing a count changes hashCode, so an instance already stored in a HashSet, or used as a
	 * HashMap key, can no longer be found there after a setter call.
	 */
	@JsonProperty
	public void setUserCountWithDevice(Long userCountWithDevice) {
		this.userCountWithDevice = userCountWithDevice;
	}

	@JsonProperty
	public void setUserCountNoDevice(Long userCountNoDevice) {
		this.userCountNoDevice = userCountNoDevice;
	}

	/**
	 * For example, counts of 5 and 2 hash as 31*1+5 = 36, then 31*36+2 = 1118; a null count
	 * contributes 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.userCountWithDevice == null) ? 0 : this.userCountWithDevice.hashCode());
		result = prime * result + ((this.userCountNoDevice == null) ? 0 : this.userCountNoDevice.hashCode());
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
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		UserDeviceSummary other = (UserDeviceSummary) obj;
		if (this.userCountWithDevice == null) {
			if (other.userCountWithDevice != null) {
				return false;
			}
		} else if (!this.userCountWithDevice.equals(other.userCountWithDevice)) {
			return false;
		}
		if (this.userCountNoDevice == null) {
			if (other.userCountNoDevice != null) {
				return false;
			}
		} else if (!this.userCountNoDevice.equals(other.userCountNoDevice)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		final Objects.ToStringHelper toStringHelper = com.google.common.base.Objects.toStringHelper(this);
		toStringHelper.add("userCountWithDevice", this.userCountWithDevice);
		toStringHelper.add("userCountNoDevice", this.userCountNoDevice);

		return toStringHelper.toString();
	}

	/**
	 * Each Builder setter returns the builder for chaining; build() may be called more than once,
	 * and each call gives a separate instance.
	 */
	public static class Builder {

		private Long userCountWithDevice;
		private Long userCountNoDevice;

		@JsonProperty
		public Builder userCountWithDevice(Long userCountWithDevice) {
			this.userCountWithDevice = userCountWithDevice;
			return this;
		}

		@JsonProperty
		public Builder userCountNoDevice(Long userCountNoDevice) {
			this.userCountNoDevice = userCountNoDevice;
			return this;
		}

		public UserDeviceSummary build() {
			return new UserDeviceSummary(this);
		}

	}

}
