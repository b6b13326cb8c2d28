/*
 * Describes one asset offered for restore: its scoped id, revision, timestamp, name, type, path,
 * size, restore status and a restore flag, read from and written to JSON by Jackson. All fields
 * are final and set once from the nested Builder, which Jackson also uses when reading. The
 * Builder can start empty, or from an existing asset so that a caller can change a few fields.
 * Dates are copied in both the Builder setter and the getter, so no caller shares a mutable Date
 * with an instance. Identity for equals and hashCode rests on id, revision and timestamp alone.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

import javax.validation.constraints.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=APIRestoreAsset.Builder.class)
public final class APIRestoreAsset
{
	private final ScopedAssetId scopedAssetId;
	private final RevId revId;
	private final Date timestamp;
	
	private final String assetName;
	private final String assetType;
	private final String absolutePath;
	private final long assetSize;
	private final RestoreAssetStatus assetStatus;
	private final boolean restoreFlag;

	
	private APIRestoreAsset(Builder builder)
	{
		this.scopedAssetId = builder.scopedAssetId;
		this.revId = builder.revId;
		this.timestamp = builder.timestamp;
		this.assetName = builder.assetName;
		this.assetStatus = builder.assetStatus;
		this.assetType = builder.assetType;
		this.absolutePath = builder.absolutePath;
		this.assetSize = builder.assetSize;
		this.restoreFlag = builder.restoreFlag;
	}

	/**
	 * Written and read under the JSON name assetId rather than scopedAssetId; the Builder setter
	 * carries the same name so the two sides match.
	 */
	@NotNull
	@JsonProperty(value="assetId")
	public ScopedAssetId getScopedAssetId()
	{
		return scopedAssetId;
	}

	@JsonProperty
	public RevId getRevId()
	{
		return revId;
	}

	/**
	 * Dates go through the project's JsonDateSerializer and JsonDateDeserializer rather than
	 * Jackson's default date handling.
	 */
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using=JsonDateSerializer.class)
	@JsonDeserialize(using=JsonDateDeserializer.class)
	public Date getTimestamp()
	{
	    // Returns a fresh Date on each call, so a caller that changes the result leaves this
	    // instance's timestamp unchanged.
	    if(null == timestamp)
	        return null;
	    else
	        return new Date(timestamp.getTime());	
	}
	
	@JsonProperty
	public String getAssetType()
	{
	    return assetType;
	}
	
	@JsonProperty
	public String getAssetName()
	{
		return assetName;
	}
	
	@JsonProperty
	public String getAbsolutePath()
	{
	    return absolutePath;
	}
	
	@JsonProperty
	public long getAssetSize()
	{
	    return assetSize;
	}
	
	@JsonProperty
	public RestoreAssetStatus getAssetStatus()
	{
	    return assetStatus;
	}
	
	@JsonProperty
	public boolean getRestoreFlag()
	{
	    return restoreFlag;
	}
	
	/**
	 * Check if objects are equal. Returns true if <tt>other</tt> is of the same
	 * class and has an equal asset id, revision id and timestamp, and returns
	 * false otherwise. The remaining fields are ignored in this method.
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

		APIRestoreAsset otherAsset = (APIRestoreAsset)other;
		return Objects.equal(this.scopedAssetId, otherAsset.scopedAssetId) &&
			   Objects.equal(this.revId, otherAsset.revId) &&
			   Objects.equal(this.timestamp, otherAsset.timestamp);
	}
	
	/**
	 * Generate a hashCode
	 */
	@Override
	public int hashCode()
	{
		// Uses the same three fields as equals, so two assets that differ only in name, size or
		// status hash alike and compare equal.
		return Objects.hashCode(scopedAssetId, revId, timestamp);
	}

	@Override
	public String toString()
	{
		return Objects.toStringHelper(this)
				.add("assetId", scopedAssetId)
				.add("revId", revId)
				.add("timestamp", timestamp)
				.add("assetName", assetName)
				.add("assetType", assetType)
				.add("absolutePath", absolutePath)
				.add("assetSize", assetSize)
				.add("assetStatus", assetStatus)
				.add("restoreFlag", restoreFlag)
				.toString();
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder
	{
		private ScopedAssetId scopedAssetId;
		private RevId revId;
		private Date timestamp;
		private String assetName;
		private String assetType;
		private String absolutePath;
		private long assetSize;
		/**
		 * Defaults to UNKNOWN when no status is set; passing null to assetStatus replaces that
		 * default with null.
		 */
		private RestoreAssetStatus assetStatus = RestoreAssetStatus.UNKNOWN;
		private boolean restoreFlag;

		public Builder()
		{
		}

		/**
		 * Seeds every field from an existing asset so a caller can change a few and build a new
		 * one; the timestamp arrives already copied by the getter.
		 */
		public Builder(APIRestoreAsset asset)
		{
			this.scopedAssetId = asset.getScopedAssetId();
			this.revId = asset.getRevId();
			this.timestamp = asset.getTimestamp();
			this.assetName = asset.getAssetName();
			this.assetType = asset.getAssetType();
			this.absolutePath = asset.getAbsolutePath();
			this.assetSize = asset.getAssetSize();
			this.assetStatus = asset.getAssetStatus();
			this.restoreFlag = asset.getRestoreFlag();
		}

		@NotNull
		@JsonProperty(value="assetId")
		public Builder scopedAssetId(ScopedAssetId scopedAssetId)
		{
			this.scopedAssetId = scopedAssetId;
			return this;
		}
		
		@JsonProperty 
		public Builder revId(RevId revId)
		{
			this.revId = revId;
			return this;
		}
		
		@JsonProperty
		@JsonInclude(JsonInclude.Include.NON_NULL)
		@JsonSerialize(using=JsonDateSerializer.class)
		@JsonDeserialize(using=JsonDateDeserializer.class)
		public Builder timestamp(Date timestamp)
		{
			// A null timestamp is ignored, so the Builder keeps any timestamp set earlier,
			// including one copied from an existing asset, rather than clearing it.
			if(null != timestamp)
                this.timestamp = new Date(timestamp.getTime());
            return this;
		}
		
		@JsonProperty
		public Builder assetType(String assetType)
		{
		    this.assetType = assetType;
		    return this;
		}
		
		@JsonProperty
		public Builder assetName(String assetName)
		{
			this.assetName = assetName;
			return this;
		}

		@JsonProperty
		public Builder absolutePath(String absolutePath)
		{
		    this.absolutePath = absolutePath;
		    return this;
		}
		
		/**
		 * Size is a primitive and stays 0 when the JSON has no assetSize, because this setter is
		 * then never called.
		 */
		@JsonProperty
		public Builder assetSize(long assetSize)
		{
		    this.assetSize = assetSize;
		    return this;
		}
		
		@JsonProperty
		public Builder assetStatus(RestoreAssetStatus assetStatus)
		{
		    this.assetStatus = assetStatus;
		    return this;
		}
		
		@JsonProperty
		public Builder restoreFlag(boolean restoreFlag)
		{
		    this.restoreFlag = restoreFlag;
		    return this;
		}
			
		public APIRestoreAsset build()
		{
			return new APIRestoreAsset(this);
		}
	}


}
