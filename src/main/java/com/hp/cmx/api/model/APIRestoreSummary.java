/*
 * Immutable summary of one restore: device details, status, dates, per-asset counts and sizes, and
 * optional lists of asset details and policies. Instances are made only through the nested
 * Builder, which Jackson also uses to read JSON. The annotated getters write JSON, and null values
 * are left out. Dates and lists are copied when they enter through Builder setters and again when
 * they leave through getters, so outside code cannot change a built instance's state. Identity
 * rests on restoreId alone.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Provides a summary of a restore instance
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=APIRestoreSummary.Builder.class)
public final class APIRestoreSummary {
	/**
	 * Every field is final and set once from the Builder; there are no setters, so changing a
	 * value means building a new instance.
	 */
	private final Id deviceId;
	private final String deviceName;
	private final DeviceType deviceType;
	private final UserObjectRef deviceOwner;
	private final Id restoreId;
	private final RestoreStatus restoreStatus;

	private final String restorePoint;
	private final String restoreLocation;
	private final Date createdDate;
	private final Date completedDate;
	/**
	 * Counts and sizes are stored exactly as given. No relation among failed, completed and total
	 * is computed or checked here.
	 */
	private final int failedAssetCount;
	private final int completedAssetCount;
	private final int totalAssetCount;
	private final long failedAssetSize;
	private final long completedAssetSize;
	private final long totalAssetSize;
	/**
	 * A missing JSON value deserializes as false, because the Builder field defaults to false.
	 */
	private final boolean hasPendingChanges;

	/**
	 * A null list and an empty list stay distinct. With NON_NULL, a null list is left out of the
	 * JSON, while an empty one is written as an empty array.
	 */
	private final List<APIRestoreAsset> assets;
	private final List<APIPolicyInfo> policies;


	/**
	 * Takes the Builder's current references as they are. Builder setters have already copied
	 * incoming Dates and lists, and getters copy them again on the way out.
	 */
	private APIRestoreSummary(final Builder builder) {
		this.deviceId = builder.deviceId;
		this.deviceName = builder.deviceName;
		this.deviceType = builder.deviceType;
		this.deviceOwner = builder.deviceOwner;
		this.restoreId = builder.restoreId;
		this.restoreStatus = builder.restoreStatus;
		this.restorePoint = builder.restorePoint;
		this.restoreLocation = builder.restoreLocation;
		this.createdDate = builder.createdDate;
		this.completedDate = builder.completedDate;
		this.failedAssetCount = builder.failedAssetCount;
		this.completedAssetCount = builder.completedAssetCount;
		this.totalAssetCount = builder.totalAssetCount;
		this.failedAssetSize = builder.failedAssetSize;
		this.completedAssetSize = builder.completedAssetSize;
		this.totalAssetSize = builder.totalAssetSize;
		this.hasPendingChanges = builder.hasPendingChanges;
		this.assets = builder.assets;
		this.policies = builder.policies;
	}

	/**
	 * Device ID of the device for which the restore was performed
	 * 
	 * @return Device Id
	 */
	@JsonProperty
	public Id getDeviceId() {
		return deviceId;
	}

	/**
	 * Device name
	 * 
	 * @return Device name
	 */
	@JsonProperty
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Device type of the device
	 * 
	 * @return Device type
	 */
	@JsonProperty
	public DeviceType getDeviceType() {
		return deviceType;
	}
	
	/**
	 * Owner of the device
	 * 
	 * @return Device owner
	 */
	@JsonProperty
	public UserObjectRef getDeviceOwner() {
		return deviceOwner;
	}

	/**
	 * Device-specific restore ID
	 * 
	 * @return Restore ID
	 */
	@JsonProperty
	public Id getRestoreId() {
		return restoreId;
	}

	/**
	 * Status of the restore. See {@link RestoreStatus} for details.
	 * 
	 * @return restore status
	 */
	@JsonProperty
	public RestoreStatus getRestoreStatus() {
		return this.restoreStatus;
	}

	/**
	 * Restore point for this restore
	 * 
	 * @return Restore point
	 */
	@JsonProperty
	public String getRestorePoint() {
		return restorePoint;
	}

	/**
	 * Restore location
	 * 
	 * @return Restore location
	 */
	@JsonProperty
	public String getRestoreLocation() {
		return restoreLocation;
	}

	/**
	 * Date/time when the restore was created
	 * 
	 * @return Creation date/time, or null if not set
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using=JsonDateSerializer.class)
	@JsonDeserialize(using=JsonDateDeserializer.class)
	@JsonProperty
	public Date getCreatedDate() {
		// A fresh Date is returned so a caller calling setTime on it cannot change this instance.
		if (createdDate == null) return null;
		return new Date(this.createdDate.getTime());
	}

	/**
	 * Date/time when the restore was completed
	 * 
	 * @return Completion date/time, or null if not set
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using=JsonDateSerializer.class)
	@JsonDeserialize(using=JsonDateDeserializer.class)
	@JsonProperty
	public Date getCompletedDate() {
		// Copied for the same reason as the created date; null means no completion time was set.
		if (completedDate == null) return null;
		return new Date(this.completedDate.getTime());
	}

	/**
	 * Count of failed assets
	 * 
	 * @return Number of failed assets
	 */
	@JsonProperty
	public int getFailedAssetCount() {
		return this.failedAssetCount;
	}

	/**
	 * Count of completed assets
	 * 
	 * @return Number of completed assets
	 */
	@JsonProperty
	public int getCompletedAssetCount() {
		return this.completedAssetCount;
	}

	/**
	 * Total count of assets
	 * 
	 * @return Total number of assets
	 */
	@JsonProperty
	public int getTotalAssetCount() {
		return totalAssetCount;
	}

	/**
	 * Combined size of failed assets
	 * 
	 * @return Size of failed assets
	 */
	@JsonProperty
	public long getFailedAssetSize() {
		return this.failedAssetSize;
	}

	/**
	 * Combined size of completed assets
	 * 
	 * @return Size of completed assets
	 */
	@JsonProperty
	public long getCompletedAssetSize() {
		return this.completedAssetSize;
	}

	/**
	 * Indicates if there are any outstanding restore assets to process
	 * 
	 * @return true if there are pending assets
	 */
	@JsonProperty(value="hasPendingChanges")
	public boolean hasPendingChanges() {
		// The JSON name is set explicitly because the method lacks a get prefix. It matches the
		// Builder method hasPendingChanges, so the value round-trips.
		return hasPendingChanges;
	}

	/**
	 * Total size of all assets
	 * 
	 * @return Total asset size
	 */
	@JsonProperty
	public long getTotalAssetSize() {
		return this.totalAssetSize;
	}

	/**
	 * Details about individual assets
	 * 
	 * @return Individual restore asset status
	 */
	@JsonProperty
	public List<APIRestoreAsset> getAssets() {
		// Each call returns a new ArrayList, so changes by the caller are not seen here. The list
		// is shallow, so the asset objects themselves are shared.
		if (assets == null) return null;
		
		return new ArrayList<APIRestoreAsset>(this.assets);
	}
	
	/**
	 * Asset retention policies
	 * 
	 * @return List of policies associated with the assets
	 */
	@JsonProperty
	public List<APIPolicyInfo> getPolicies() {
		// Shallow copy, as for assets; null is passed through as null rather than turned into an
		// empty list.
		if (policies == null) return null;
		
		return new ArrayList<>(this.policies);
	}

	/**
	 * Two restore entries are equal if their restoreIds are equal.
	 */
	@Override
	public boolean equals(Object inOther) {
		// getClass() rather than instanceof means only exact APIRestoreSummary instances can
		// compare equal.
		if (inOther == null) return false;
		if (getClass() != inOther.getClass()) return false;

		APIRestoreSummary otherRestore = (APIRestoreSummary)inOther;
		// Only restoreId is compared. Two summaries with the same restoreId but different status
		// or counts are equal, and two with null restoreIds are equal too.
		return Objects.equal(this.restoreId, otherRestore.restoreId);
	}

	/**
	 * The hash code is derived from the restoreId only.
	 */
	@Override
	public int hashCode() {
		// Uses the same single field as equals, so equal summaries always share a hash code, as
		// HashSet and HashMap require.
		return Objects.hashCode(this.restoreId);
	}

	/**
	 * Prints the identifying and progress fields only; owner, pending flag, assets and policies
	 * are not included, and null values print as null.
	 */
	@Override
	public String toString() {
		return Objects
				.toStringHelper(this)
				.add("deviceId", this.deviceId)
				.add("restoreId", this.restoreId)
				.add("deviceName", this.deviceName)
				.add("deviceType", this.deviceType)
				.add("restoreStatus", this.restoreStatus)
				.add("restoreLocation", this.restoreLocation)
				.add("restorePoint", this.restorePoint)
				.add("createdDate", this.createdDate)
				.add("completedDate", this.completedDate)
				.add("failedAssetCount", this.failedAssetCount)
				.add("completedAssetCount", this.completedAssetCount)
				.add("totalAssetCount", this.totalAssetCount)
				.add("failedAssetSize", this.failedAssetSize)
				.add("completedAssetSize", this.completedAssetSize)
				.add("totalAssetSize", this.totalAssetSize)
				.toString();
		}

	/**
	 * Unknown JSON properties are ignored while building, so extra fields in input do not make
	 * deserialization fail.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Builder {
		private Id deviceId;
		private String deviceName;
		/**
		 * A summary built without a device type gets UNKNOWN instead of null, and the same default
		 * applies to status below.
		 */
		private DeviceType deviceType=DeviceType.UNKNOWN;
		private UserObjectRef deviceOwner;
		private Id restoreId;
		private RestoreStatus restoreStatus=RestoreStatus.UNKNOWN;
		private String restorePoint;
		private String restoreLocation;
		private Date createdDate;
		private Date completedDate;
		/**
		 * Numeric fields default to zero when neither a setter nor the JSON supplies them.
		 */
		private int failedAssetCount;
		private int completedAssetCount;
		private int totalAssetCount;
		private long failedAssetSize;
		private long completedAssetSize;
		private long totalAssetSize;
		private boolean hasPendingChanges;
		private List<APIRestoreAsset> assets;
		private List<APIPolicyInfo> policies;
		
		public Builder() {
		}

		/**
		 * Reads through the public getters, which already copy Dates and lists, so this Builder
		 * shares no mutable Date or list with the source. This is the usual start for a changed
		 * copy: new Builder(old).restoreStatus(s).build().
		 */
		public Builder(APIRestoreSummary other) {
			this.deviceId = other.getDeviceId();
			this.deviceName = other.getDeviceName();
			this.deviceType = other.getDeviceType();
			this.deviceOwner = other.getDeviceOwner();
			this.restoreId = other.getRestoreId();
			this.restoreStatus = other.getRestoreStatus();
			this.restorePoint = other.getRestorePoint();
			this.restoreLocation = other.getRestoreLocation();
			this.failedAssetCount = other.getFailedAssetCount();
			this.completedAssetCount = other.getCompletedAssetCount();
			this.totalAssetCount = other.getTotalAssetCount();
			this.failedAssetSize = other.getFailedAssetSize();
			this.completedAssetSize = other.getCompletedAssetSize();
			this.totalAssetSize = other.getTotalAssetSize();
			// The source's Dates were already copied by its getters, so assigning them here needs
			// no second copy.
			this.createdDate = other.getCreatedDate();
			this.completedDate = other.getCompletedDate();
			this.hasPendingChanges = other.hasPendingChanges();
			this.assets = other.getAssets();
			this.policies = other.getPolicies();
		}

		@JsonProperty
		public Builder deviceId(final Id inDeviceId) {
			this.deviceId = inDeviceId;
			return this;
		}

		@JsonProperty
		public Builder deviceName(final String inDeviceName) {
			this.deviceName = inDeviceName;
			return this;
		}

		@JsonProperty
		public Builder deviceType(final DeviceType inDeviceType) {
			this.deviceType = inDeviceType;
			return this;
		}

		@JsonProperty
		public Builder deviceOwner(final UserObjectRef inDeviceOwner) {
			this.deviceOwner = inDeviceOwner;
			return this;
		}

		@JsonProperty
		public Builder restoreId(final Id inRestoreId) {
			this.restoreId = inRestoreId;
			return this;
		}

		@JsonProperty
		public Builder restoreStatus(final RestoreStatus inRestoreStatus) {
			this.restoreStatus = inRestoreStatus;
			return this;
		}
		
		@JsonProperty
		public Builder restorePoint(final String inRestorePoint) {
			this.restorePoint = inRestorePoint;
			return this;
		}

		@JsonProperty
		public Builder restoreLocation(final String inRestoreLocation) {
			this.restoreLocation = inRestoreLocation;
			return this;
		}

		@JsonInclude(JsonInclude.Include.NON_NULL)
		@JsonSerialize(using=JsonDateSerializer.class)
		@JsonDeserialize(using=JsonDateDeserializer.class)
		@JsonProperty
		public Builder createdDate(final Date inCreatedDate) {
			// A null argument is ignored rather than clearing the field. Calling createdDate(d)
			// and then createdDate(null) keeps d, and the copy guards against later changes to the
			// caller's Date.
			if (inCreatedDate != null)
				this.createdDate = new Date(inCreatedDate.getTime());
			return this;
		}

		@JsonInclude(JsonInclude.Include.NON_NULL)
		@JsonSerialize(using=JsonDateSerializer.class)
		@JsonDeserialize(using=JsonDateDeserializer.class)
		@JsonProperty
		public Builder completedDate(final Date inCompletedDate) {
			// Same rule as createdDate: null leaves any earlier value in place, and a non-null
			// value is copied.
			if (inCompletedDate != null)
				this.completedDate = new Date(inCompletedDate.getTime());
			return this;
		}

		@JsonProperty
		public Builder failedAssetCount(final int inFailedAssetCount) {
			this.failedAssetCount = inFailedAssetCount;
			return this;
		}

		@JsonProperty
		public Builder completedAssetCount(final int inCompletedAssetCount) {
			this.completedAssetCount = inCompletedAssetCount;
			return this;
		}

		@JsonProperty
		public Builder totalAssetCount(final int inTotalAssetCount) {
			this.totalAssetCount = inTotalAssetCount;
			return this;
		}

		@JsonProperty
		public Builder failedAssetSize(final long inFailedAssetSize) {
			this.failedAssetSize = inFailedAssetSize;
			return this;
		}

		@JsonProperty
		public Builder completedAssetSize(final long inCompletedAssetSize) {
			this.completedAssetSize = inCompletedAssetSize;
			return this;
		}

		@JsonProperty
		public Builder totalAssetSize(final long inTotalAssetSize) {
			this.totalAssetSize = inTotalAssetSize;
			return this;
		}
		
		@JsonProperty
		public Builder hasPendingChanges(final boolean inHasPendingChanges) {
			this.hasPendingChanges = inHasPendingChanges;
			return this;
		}

		@JsonProperty
		public Builder assets(final Collection<APIRestoreAsset> inAssets) {
			// Unlike the date setters, null here does clear the field. A non-null collection of
			// any kind is copied into a new ArrayList, fixing its order as it was when copied.
			if (inAssets == null)
				this.assets = null;
			else 
				this.assets = new ArrayList<APIRestoreAsset>(inAssets);
			
			return this;
		}
		
		@JsonProperty
		public Builder policies(final List<APIPolicyInfo> inPolicies) {
			// null clears the policies; otherwise the list is copied, so later changes to the
			// caller's list do not reach the built summary.
			if (inPolicies == null)
				this.policies = null;
			else
				this.policies = new ArrayList<APIPolicyInfo>(inPolicies);
			return this;
		}

		/**
		 * Can be called more than once. Each call makes a new summary from the Builder's current
		 * values, so the Builder can be changed and reused for another instance.
		 */
		public APIRestoreSummary build() {
			return new APIRestoreSummary(this);
		}
	}
}
