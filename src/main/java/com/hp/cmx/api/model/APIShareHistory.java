/*
 * Immutable JSON record of one download of a shared file: who received it, which scoped asset,
 * when, and with what kind of device. Instances come from the nested Builder, which is either
 * filled by Jackson from JSON or built from the domain ShareHistory plus the locality used to
 * scope its asset id. The share id is available to Java callers but excluded from JSON in both
 * directions. No equals or hashCode is defined, so instances compare by identity.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.sharing.ShareHistory;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/**
 * JSON form for ShareHistory records.
 */
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIShareHistory.Builder.class)
public final class APIShareHistory {

    private final Id shareRecipientId;
    private final ScopedAssetId shareAssetId;
    private final Id shareId;
    private final Date downloadedWhen;
    private final DeviceType downloadedWith;

    private APIShareHistory(Builder builder) {
    	this.shareRecipientId = builder.shareRecipientId;
    	this.shareAssetId = builder.shareAssetId;
    	this.shareId = builder.shareId;
        this.downloadedWhen = builder.downloadedWhen;
        this.downloadedWith = builder.downloadedWith;
    }

    @JsonProperty
    public Id getShareRecipientId() {
        return shareRecipientId;
    }

    @JsonProperty
    public ScopedAssetId getShareAssetId() {
        return shareAssetId;
    }

    @JsonIgnore
    public Id getShareId() {
		return shareId;
	}
    
    @JsonProperty
    public DeviceType getDownloadedWith() {
        return downloadedWith;
    }

    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getDownloadedWhen() {
        if (downloadedWhen == null) { return null; }

        return (Date) downloadedWhen.clone();
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
        	.add("shareRecipientId", getShareRecipientId())
            .add("shareAssetId", getShareAssetId())
            .add("downloadedWhen", getDownloadedWhen())
            .add("downloadedWith", getDownloadedWith())
            .toString();
    }

    @JsonInclude(Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private Id shareRecipientId;
        private ScopedAssetId shareAssetId;
        private Id shareId;
        private Date downloadedWhen;
        private DeviceType downloadedWith;

        public Builder() {
        }

        /**
         * Rebuilds the asset id from its raw value before scoping it with localityId.
         * shareHistory.getShareAssetId() must be non-null, because calling value() on null throws
         * NullPointerException. The date is stored as returned, not copied.
         */
        public Builder(ShareHistory shareHistory, LocalityId localityId) {
        	this.shareRecipientId = shareHistory.getShareRecipientId();
        	this.shareAssetId = ScopedAssetId.fromParts(localityId, new AssetId(shareHistory.getShareAssetId().value()));
        	this.shareId = shareHistory.getShareId();
            this.downloadedWhen = shareHistory.getDownloadedWhen();
            this.downloadedWith = shareHistory.getDownloadedWith();
        }
        
        /**
         * Copy constructor; the date arrives as a clone through getDownloadedWhen, while the other
         * fields are shared references.
         */
        public Builder(APIShareHistory shareHistory) {
        	this.shareRecipientId = shareHistory.getShareRecipientId();
        	this.shareAssetId = shareHistory.getShareAssetId();
        	this.shareId = shareHistory.getShareId();
            this.downloadedWhen = shareHistory.getDownloadedWhen();
            this.downloadedWith = shareHistory.getDownloadedWith();
        }

        @JsonProperty
        public Builder shareRecipientId(Id shareRecipientId) {
        	this.shareRecipientId = shareRecipientId;
        	return this;
        }

        @JsonProperty
        public Builder shareAssetId(ScopedAssetId shareAssetId) {
            this.shareAssetId = shareAssetId;
            return this;
        }

        @JsonIgnore
        public Builder shareId(Id shareId) {
        	this.shareId = shareId;
        	return this;
        }
        
        @JsonProperty
        public Builder downloadedWith(DeviceType downloadedWith) {
            this.downloadedWith = downloadedWith;
            return this;
        }
        
        /**
         * Stores the caller's Date directly; only the outer getter clones it on the way out.
         */
        @JsonProperty
        public Builder downloadedWhen(Date downloadedWhen) {
            this.downloadedWhen = downloadedWhen;
            return this;
        }

        /**
         * Makes no checks; every field may be null, and null fields are then omitted from JSON.
         */
        public APIShareHistory build() {
            return new APIShareHistory(this);
        }
    }
}
