/*
 * Immutable JSON model of one asset within a share: its share and asset ids, a reference to the
 * original asset and revision, the original file's name, path, timestamps and size, plus share
 * status, download count, a warnings flag and an asset type. Jackson reads instances through the
 * nested Builder, calling its @JsonProperty setters before build() runs the private constructor,
 * and writes them through the getters. mapToShareFile turns an instance into a ShareFile, and
 * equality rests on the asset id alone.
 */
package com.hp.cmx.model.sharing;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/**
 * Null fields are left out of JSON output, and input properties with no matching setter are
 * skipped rather than failing. Input is bound through Builder, so Jackson needs no access to the
 * private constructor or the final fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ShareAsset.Builder.class)
public final class ShareAsset {

	private final Id shareId;
	private final AssetId assetId;
	private final AssetId parentId;
	private final AssetId originalAssetId;
	private final RevId originalRevId;
	private final String originalFilename;
	private final String originalFullPath;
	private final Date originalCreatedWhen;
	private final Date originalModifiedWhen;
	private final Long originalFileSize;
	private final ShareStatus shareStatus;
	private final Long timesDownloaded;
	private final Boolean suppressWarnings;
	private final String assetType;

	/**
	 * The only way to create an instance. It copies each builder field as it stands, with no
	 * defaults or checks, so any field left unset on the builder is null here.
	 */
	private ShareAsset(Builder builder) {
		this.shareId = builder.shareId;
		this.assetId = builder.assetId;
		this.parentId = builder.parentId;
		this.originalAssetId = builder.originalAssetId;
		this.originalRevId = builder.originalRevId;
		this.originalFilename = builder.originalFilename;
		this.originalFullPath = builder.originalFullPath;
		this.originalCreatedWhen = builder.originalCreatedWhen;
		this.originalModifiedWhen = builder.originalModifiedWhen;
		this.originalFileSize = builder.originalFileSize;
		this.shareStatus = builder.shareStatus;
		this.timesDownloaded = builder.timesDownloaded;
		this.suppressWarnings = builder.suppressWarnings;
		this.assetType = builder.assetType;
	}

	@JsonProperty
	public Id getShareId() {
		return shareId;
	}

	@JsonProperty
	public AssetId getAssetId() {
		return assetId;
	}

	@JsonProperty
	public AssetId getParentId() {
		return parentId;
	}

	@JsonProperty
	public AssetId getOriginalAssetId() {
		return originalAssetId;
	}

	@JsonProperty
	public RevId getOriginalRevId() {
		return originalRevId;
	}

	@JsonProperty
	public String getOriginalFilename() {
		return originalFilename;
	}

	@JsonProperty
	public String getOriginalFullPath() {
		return originalFullPath;
	}

	/**
	 * Returns a clone so callers cannot change the stored creation time. Returns null when unset,
	 * and NON_NULL then drops the field from output. getOriginalModifiedWhen below follows the
	 * same rule.
	 */
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public Date getOriginalCreatedWhen() {
		if (originalCreatedWhen == null) {
			return null;
		}
		return (Date)originalCreatedWhen.clone();
	}

	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public Date getOriginalModifiedWhen() {
		if (originalModifiedWhen == null) {
			return null;
		}
		return (Date)originalModifiedWhen.clone();
	}

	@JsonProperty
	public Long getOriginalFileSize() {
		return originalFileSize;
	}

	@JsonProperty
	public ShareStatus getShareStatus() {
		return shareStatus;
	}

	@JsonProperty
	public Long getTimesDownloaded() {
		return timesDownloaded;
	}
	
	@JsonProperty
	public Boolean getSuppressWarnings() {
		return suppressWarnings;
	}
	
	@JsonProperty
	public String getAssetType() {
		return assetType;
	}

	/**
	 * Lists only shareId, assetId and originalAssetId; the other fields do not appear in the text.
	 */
	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("shareId", getShareId()).add("assetId", getAssetId())
				.add("originalAssetId", getOriginalAssetId()).toString();
	}
	
	/**
	 * Builds a ShareFile from this asset's fields. A null share status maps to
	 * ShareFileStatus.UNKNOWN; otherwise ShareFileStatus.fromValue receives
	 * getShareStatus().getValue(). The new file always gets RevId.initial() as its revision, and
	 * the source revision travels separately as originalRevId. shareId and timesDownloaded are not
	 * carried over. Dates pass through the cloning getters, so the ShareFile receives its own Date
	 * objects.
	 */
	public ShareFile mapToShareFile(){
		ShareFileStatus shareFileStatus = getShareStatus() == null ? ShareFileStatus.UNKNOWN : ShareFileStatus.fromValue(getShareStatus().getValue());
		ShareFile shareFile = new ShareFile.Builder()
			.assetId(this.getAssetId())
			.revId(RevId.initial())
			.parentId(this.getParentId())
			.originalAssetId(this.getOriginalAssetId())
			.originalRevId(this.getOriginalRevId())
			.originalFileName(this.getOriginalFilename())
			.originalFilePath(this.getOriginalFullPath())
			.originalFileSize(this.getOriginalFileSize())
			.originalCreatedWhen(this.getOriginalCreatedWhen())
			.originalModifiedWhen(this.getOriginalModifiedWhen())
			.status(shareFileStatus)
			.suppressWarnings(this.getSuppressWarnings())
			.assetType(this.getAssetType())
			.build();
		return shareFile;
	}
	
	/**
	 * Hashes only assetId, matching equals below. Assets with the same asset id therefore share a
	 * hash whatever their other fields, and a null assetId hashes to 0.
	 */
	@Override
    public int hashCode() {
        return java.util.Objects.hashCode(assetId);
    }

    /**
     * Equality rests on assetId alone. Two entries for the same asset with different statuses or
     * counts compare equal, and so do two instances that both lack an assetId. The exact class
     * check rejects other types before the cast.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        final ShareAsset shareAsset = (ShareAsset) obj;
        return Objects.equal(this.assetId, shareAsset.assetId);
    }

	public static class Builder {
		private Id shareId;
		private AssetId assetId;
		private AssetId parentId;
		private AssetId originalAssetId;
		private RevId originalRevId;
		private String originalFilename;
		private String originalFullPath;
		private Date originalCreatedWhen;
		private Date originalModifiedWhen;
		private Long originalFileSize;
		private ShareStatus shareStatus;
		private Long timesDownloaded;
		private Boolean suppressWarnings;
		private String assetType;

		public Builder() {
		}

		/**
		 * Starts a builder from an existing asset so chosen fields can be changed before build().
		 * The dates come through the getters and are therefore copies; the other fields are the
		 * same references.
		 */
		public Builder(ShareAsset shareAsset) {
			this.shareId = shareAsset.getShareId();
			this.assetId = shareAsset.getAssetId();
			this.parentId = shareAsset.getParentId();
			this.originalAssetId = shareAsset.getOriginalAssetId();
			this.originalRevId = shareAsset.getOriginalRevId();
			this.originalFilename = shareAsset.getOriginalFilename();
			this.originalFullPath = shareAsset.getOriginalFullPath();
			this.originalCreatedWhen = shareAsset.getOriginalCreatedWhen();
			this.originalModifiedWhen = shareAsset.getOriginalModifiedWhen();
			this.shareStatus = shareAsset.getShareStatus();
			this.timesDownloaded = shareAsset.getTimesDownloaded();
			this.suppressWarnings = shareAsset.getSuppressWarnings();
			this.originalFileSize = shareAsset.getOriginalFileSize();
			this.assetType =  shareAsset.getAssetType();
		}

		@JsonProperty
		public Builder shareId(Id shareId) {
			this.shareId = shareId;
			return this;
		}

		@JsonProperty
		public Builder assetId(AssetId assetId) {
			this.assetId = assetId;
			return this;
		}

		@JsonProperty
		public Builder parentId(AssetId parentId) {
			this.parentId = parentId;
			return this;
		}

		@JsonProperty
		public Builder originalAssetId(AssetId originalAssetId) {
			this.originalAssetId = originalAssetId;
			return this;
		}

		@JsonProperty
		public Builder originalRevId(RevId originalRevId) {
			this.originalRevId = originalRevId;
			return this;
		}

		@JsonProperty
		public Builder originalFilename(String originalFilename) {
			this.originalFilename = originalFilename;
			return this;
		}

		@JsonProperty
		public Builder originalFullPath(String originalFullPath) {
			this.originalFullPath = originalFullPath;
			return this;
		}

		@JsonProperty
		public Builder originalCreatedWhen(Date originalCreatedWhen) {
			this.originalCreatedWhen = originalCreatedWhen;
			return this;
		}
		@JsonProperty
		public Builder originalModifiedWhen(Date originalModifiedWhen) {
			this.originalModifiedWhen = originalModifiedWhen;
			return this;
		}

		@JsonProperty
		public Builder originalFileSize(Long originalFileSize) {
			this.originalFileSize = originalFileSize;
			return this;
		}

		@JsonProperty
		public Builder shareStatus(ShareStatus shareStatus) {
			this.shareStatus = shareStatus;
			return this;
		}

		@JsonProperty
		public Builder timesDownloaded(Long timesDownloaded) {
			this.timesDownloaded = timesDownloaded;
			return this;
		}
		
		@JsonProperty
		public Builder suppressWarnings(Boolean suppressWarnings) {
			this.suppressWarnings = suppressWarnings;
			return this;
		}
		
		@JsonProperty
		public Builder assetType(String assetType) {
			this.assetType = assetType;
			return this;
		}

		/**
		 * Each call creates a new instance from the current field values, and the builder stays
		 * usable afterwards.
		 */
		public ShareAsset build() {
			return new ShareAsset(this);
		}
	}

}
