/*
 * Holds one change record for the API: a change id, a change type and the changed asset's info,
 * carried to and from JSON by Jackson. Instances come only from the nested Builder, which is
 * either set field by field or seeded from a domain ChangeEntry plus separately built asset info,
 * and Jackson also reads JSON through that Builder. equals, hashCode and toString all use the same
 * three fields, so two entries with equal values act as one in sets and maps.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.ChangeEntry;
import com.hp.cmx.model.metadata.ChangeId;
import com.hp.cmx.model.metadata.ChangeType;

/**
 * Null fields are left out of the JSON that is written, and unknown JSON fields are skipped when
 * reading rather than causing a failure.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=APIChangeEntry.Builder.class)
public final class APIChangeEntry
{
	private ChangeId changeId;
	private ChangeType changeType;
	private APIAssetChangeInfo asset;

	
	private APIChangeEntry(Builder builder)
	{
		changeId = builder.changeId;
		changeType = builder.changeType;
		asset = builder.asset;
	}
	
	@SuppressWarnings("unused")		// For Jackson
	private APIChangeEntry()
	{
	}

	@JsonProperty
	public ChangeId getChangeId()
	{
		return changeId;
	}

	@JsonProperty
	public ChangeType getChangeType()
	{
		return changeType;
	}
	@JsonProperty
	public APIAssetChangeInfo getAsset()
	{
		return asset;
	}

	/**
	 * Check if objects are equal. Returns true if <tt>other</tt> is of the same
	 * class and has an equal change id, change type and asset, and returns false
	 * otherwise.
	 *
	 * @param other an object to be compared with this one for equality.
	 * @return true if the objects are equal and false otherwise
	 */
	@Override
	public boolean equals(Object other)
	{
		if(null == other)
		{
			return false;
		}

		if(getClass() != other.getClass())
		{
			return false;
		}

		APIChangeEntry otherChangeEntry = (APIChangeEntry)other;
		// Guava's Objects.equal treats two nulls as equal, so entries with the same missing fields
		// still compare equal.
		return Objects.equal(this.changeId, otherChangeEntry.changeId) &&
				Objects.equal(this.changeType, otherChangeEntry.changeType) &&
				Objects.equal(this.asset, otherChangeEntry.asset);
	}

	/**
	 * Generate a hashCode
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(changeId, changeType, asset);
	}

	@Override
	public String toString()
	{
		return Objects.toStringHelper(this)
				.add("Change Id", changeId)
				.add("Change Type", changeType)
				.add("Asset", asset)
				.toString();
	}

	public static class Builder
	{
		private ChangeId changeId;
		private ChangeType changeType;
		private APIAssetChangeInfo asset;
	
		public Builder()
		{
			
		}
		
		/**
		 * Takes the id and type from the domain entry and the asset info from the second argument;
		 * a null entry fails here on the first getter call.
		 */
		public Builder(ChangeEntry entry, APIAssetChangeInfo apiAssetChangeInfo )
		{
			this.changeId = entry.getChangeId();
			this.changeType = entry.getChangeType();
			this.asset = apiAssetChangeInfo;
		}

		@JsonProperty
		public Builder changeId(ChangeId changeId)
		{
			this.changeId = changeId;
			return this;
		}
		
		@JsonProperty
		public Builder changeType(ChangeType changeType)
		{
			this.changeType = changeType;
			return this;
		}
		
		@JsonProperty 
		public Builder asset(APIAssetChangeInfo asset)
		{
			this.asset = asset;
			return this;
		}
			
		public APIChangeEntry build()
		{
			return new APIChangeEntry(this);
		}
	}
}
