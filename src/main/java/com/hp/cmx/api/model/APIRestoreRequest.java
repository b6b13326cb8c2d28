package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * <p>
 * This class represents the request for a restore via the Sync API.
 * </p>
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIRestoreRequest.Builder.class)
public final class APIRestoreRequest {

	private final Id deviceId;

	private final String restoreLocation;

	private final String restorePoint;

	private final List<APIRestoreAsset> assets;

	private final List<String> browseIds;

	private final List<String> policyIds;

	/**
	 * The builder has already copied the lists, so this instance holds its own copies.
	 */
	private APIRestoreRequest(final Builder builder) {
		super();
		this.deviceId = builder.deviceId;
		this.restoreLocation = builder.restoreLocation;
		this.restorePoint = builder.restorePoint;
		this.assets = builder.assets;
		this.browseIds = builder.browseIds;
		this.policyIds = builder.policyIds;
	}

	/**
	 * Get deviceId
	 *
	 * @return deviceId
	 */
	@NotNull
	@JsonProperty
	public Id getDeviceId() {
		return deviceId;
	}

	/**
	 * Get restore location
	 *
	 * @return restore location
	 */
	@JsonProperty
	public String getRestoreLocation() {
		return restoreLocation;
	}

	/**
	 * Get restore point
	 *
	 * @return restore point
	 */
	@JsonProperty
	public String getRestorePoint() {
		return restorePoint;
	}

	/**
	 * Get assets
	 *
	 * @return assets
	 */
	@JsonProperty
	public List<APIRestoreAsset> getAssets() {
		// Returns a fresh copy on each call. A null list comes back empty, so callers cannot tell
		// "never set" from "empty" through this getter.
		return (assets == null)? new ArrayList<APIRestoreAsset>() : new ArrayList<>(assets);
	}

	/**
	 * Get browseIds
	 *
	 * @return browseIds
	 */
	@JsonProperty
	public List<String> getBrowseIds() {
		return (browseIds == null)? new ArrayList<String>() : new ArrayList<>(browseIds);
	}

	/**
	 * Get policyIds
	 *
	 * @return policyIds
	 */
	@JsonProperty
	public List<String> getPolicyIds() {
		return (policyIds == null)? new ArrayList<String>() : new ArrayList<>(policyIds);
	}

	@Override
	public boolean equals(final Object other) {

		if (other == null) {
			return false;
		}

		if (getClass() != other.getClass()) {
			return false;
		}

		final APIRestoreRequest otherRestore = (APIRestoreRequest) other;
		// Compares the raw fields rather than the getters. A request whose assets were never set
		// is therefore not equal to one given an empty list, even though getAssets returns an
		// empty list for both.
		return Objects.equal(deviceId, otherRestore.deviceId)//
				&& Objects.equal(restoreLocation, otherRestore.restoreLocation)//
				&& Objects.equal(restorePoint, otherRestore.restorePoint)//
				&& Objects.equal(assets, otherRestore.assets)//
				&& Objects.equal(browseIds, otherRestore.browseIds)//
				&& Objects.equal(policyIds, otherRestore.policyIds);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(deviceId, restoreLocation, restorePoint, assets, browseIds, policyIds);
	}

	@Override
	public String toString() {

		// Prints the raw fields, so lists that were never set show as null.
		return Objects.toStringHelper(this)//
				.add("deviceId", deviceId)//
				.add("restoreLocation", restoreLocation)//
				.add("restorePoint", restorePoint)//
				.add("assets", assets)//
				.add("browseIds", browseIds)//
				.add("policyIds", policyIds)//
				.toString();
	}

	/**
	 * Abstraction for building instances of {@link APIRestoreRequest}.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {

		private Id deviceId;

		private String restoreLocation;

		private String restorePoint;

		/**
		 * null means never set. The setters leave it null when given null.
		 */
		private List<APIRestoreAsset> assets = null;

		private List<String> browseIds = null;

		private List<String> policyIds = null;

		public Builder() {
			// empty builder
		}

		/**
		 * Set the device's ID.
		 * 
		 * @param deviceId deviceId
		 * @return Builder
		 */
		@NotNull
		@JsonProperty
		public Builder deviceId(final Id deviceId) {
			this.deviceId = deviceId;
			return this;
		}

		/**
		 * Set the path to which the restore will be directed.
		 * 
		 * @param restoreLocation restoreLocation path
		 * @return Builder
		 */
		@JsonProperty
		public Builder restoreLocation(final String restoreLocation) {
			this.restoreLocation = restoreLocation;
			return this;
		}

		/**
		 * Set the restore point.
		 * 
		 * @param restorePoint restorePoint
		 * @return Builder
		 */
		@JsonProperty
		public Builder restorePoint(final String restorePoint) {
			this.restorePoint = restorePoint;
			return this;
		}

		/**
		 * Set the assets that the caller wants restored; a null list is ignored.
		 * 
		 * @param assets assets
		 * @return Builder
		 */
		@JsonProperty
		public Builder assets(final List<APIRestoreAsset> assets) {
			// A null argument keeps the earlier value. A non-null list is copied, so later changes
			// to the caller's list do not reach the request.
			if (assets != null) {
				this.assets = new ArrayList<>(assets);
			}
			return this;
		}

		/**
		 * Set the browse IDs for the items that the caller wants restored; a null list is ignored.
		 * 
		 * @param browseIds browseIds
		 * @return Builder
		 */
		@JsonProperty
		public Builder browseIds(final List<String> browseIds) {
			if (browseIds != null) {
				this.browseIds = new ArrayList<>(browseIds);
			}
			return this;
		}

		/**
		 * Set the policy ID(s) for the items that the caller wants restored; a null list is ignored.
		 * 
		 * @param policyIds policyIds
		 * @return Builder
		 */
		@JsonProperty
		public Builder policyIds(final List<String> policyIds) {
			if (policyIds != null) {
				this.policyIds = new ArrayList<>(policyIds);
			}
			return this;
		}

		/**
		 * Construct a valid instance.
		 * 
		 * @return {@link APIRestoreRequest} object
		 */
		public APIRestoreRequest build() {
			// Checks nothing. deviceId may still be null here despite @NotNull, which only takes
			// effect where a bean validator is run.
			return new APIRestoreRequest(this);
		}
	}
}
