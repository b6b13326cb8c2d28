/*
 * Carries four count values as a JSON-mapped summary that is built through a nested Builder and
 * stays partly mutable afterwards. Three counts have setters after construction, while countServer
 * is fixed at build time. equals and hashCode cover all four counts.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(value = Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = DeviceStatusSummary.Builder.class)
public class DeviceStatusSummary {
	@JsonProperty
	private Integer countSync;

	@JsonProperty
	private Integer countPC;

	@JsonProperty
	private Integer countMobile;

	/**
	 * This count is final and set only through the builder. It has no field annotation, so its
	 * JSON output comes from the annotated getter below.
	 */
	private final Integer countServer;

	protected DeviceStatusSummary(Builder builder) {
		this.countSync = builder.countSync;
		this.countPC = builder.countPC;
		this.countMobile = builder.countMobile;
		this.countServer = builder.countServer;
	}

	@JsonProperty
	public Integer getCountSync() {
		return countSync;
	}

	@JsonProperty
	public Integer getCountPC() {
		return countPC;
	}

	@JsonProperty
	public Integer getCountMobile() {
		return countMobile;
	}

	/**
	 * This setter changes a value that equals and hashCode read. Calling it while the summary is a
	 * key in a hash map or an element of a hash set leaves it filed under its old hash.
	 */
	@JsonProperty
	public void setCountSync(Integer countSync) {
		this.countSync = countSync;
	}

	@JsonProperty
	public void setCountPC(Integer countPC) {
		this.countPC = countPC;
	}

	@JsonProperty
	public void setCountMobile(Integer countMobile) {
		this.countMobile = countMobile;
	}

	@JsonProperty
	public Integer getCountServer() {
		return countServer;
	}

	/**
	 * The four counts are folded in order with multiplier 31, using 0 for null. With every count
	 * null the steps run 31, 961, 29791, 923521. With countSync 1 and the rest null they run 32,
	 * 992, 30752, 953312.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((countSync == null) ? 0 : countSync.hashCode());
		result = prime * result + ((countPC == null) ? 0 : countPC.hashCode());
		result = prime * result + ((countMobile == null) ? 0 : countMobile.hashCode());
		result = prime * result + ((countServer == null) ? 0 : countServer.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceStatusSummary other = (DeviceStatusSummary) obj;
		// Each count pair matches when both are null or both hold equal values. A null on only one
		// side makes the summaries unequal.
		if (countSync == null) {
			if (other.countSync != null)
				return false;
		} else if (!countSync.equals(other.countSync))
			return false;
		if (countPC == null) {
			if (other.countPC != null)
				return false;
		} else if (!countPC.equals(other.countPC))
			return false;
		if (countMobile == null) {
			if (other.countMobile != null)
				return false;
		} else if (!countMobile.equals(other.countMobile))
			return false;
		if (countServer == null) {
			if (other.countServer != null)
				return false;
		} else if (!countServer.equals(other.countServer))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("countSync", countSync)
				.add("countPC", countPC)
				.add("countMobile", countMobile)
				.add("countServer", countServer)
				.toString();
	}

	public static class Builder {
		private Integer countSync;

		private Integer countPC;

		private Integer countMobile;

		private Integer countServer;

		public Builder() {
		}

		@JsonProperty
		public Builder countSync(Integer countSync) {
			this.countSync = countSync;
			return this;
		}

		@JsonProperty
		public Builder countPC(Integer countPC) {
			this.countPC = countPC;
			return this;
		}

		@JsonProperty
		public Builder countMobile(Integer countMobile) {
			this.countMobile = countMobile;
			return this;
		}

		public Builder countServer(Integer countServer) {
			this.countServer = countServer;
			return this;
		}

		/**
		 * Each call returns a new summary, and any count never set stays null.
		 */
		public DeviceStatusSummary build() {
			return new DeviceStatusSummary(this);
		}
	}
}
