/*
 * Immutable record of one download of a shared asset: which recipient fetched which asset of which
 * share, when, and on which device type. Instances are created only through the nested Builder,
 * which Jackson also uses to read JSON. The private constructor copies the builder's fields once,
 * so reassigning builder fields afterwards does not change objects already built. shareId travels
 * only through Java code: JSON ignores it in both directions, while the copy-constructing Builder
 * carries it across, so rebuilding an instance keeps it.
 */
package com.hp.cmx.model.sharing;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/**
 * Records which share recipient downloaded which shared asset, when and with what device.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = ShareHistory.Builder.class)
public final class ShareHistory {
    private final Id shareRecipientId;
    private final AssetId shareAssetId;
    private final Id shareId;
    private final Date downloadedWhen;
    private final DeviceType downloadedWith;

    private ShareHistory(final Builder builder) {
        this.shareRecipientId = builder.shareRecipientId;
        this.shareAssetId = builder.shareAssetId;
        this.shareId = builder.shareId;
        this.downloadedWhen = builder.downloadedWhen;
        this.downloadedWith = builder.downloadedWith;
    }

    /*********************************************************************
     * Share History fields
     ********************************************************************/
    @JsonProperty
    public Id getShareRecipientId() {
        return shareRecipientId;
    }

    @JsonProperty
    public AssetId getShareAssetId() {
        return shareAssetId;
    }

    /**
     * Excluded from JSON, so a serialized history carries no share id, and one read from JSON has
     * null here unless shareId is later set through the builder in code.
     */
    @JsonIgnore
    public Id getShareId() { return shareId; }

    @JsonProperty
    public DeviceType getDownloadedWith() {
        return downloadedWith;
    }

    /**
     * Dates go through the project's own serializer and deserializer pair instead of Jackson's
     * default date handling; the wire format is defined by those classes.
     */
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getDownloadedWhen() {
        if (null == downloadedWhen) {
            return null;
        }

        // A clone is returned, so a caller that mutates the returned Date cannot change this
        // record.
        return (Date)downloadedWhen.clone();
    }

    @Override
    public String toString() {
        // Prints four of the five fields; shareId is not included in the text.
        return Objects.toStringHelper(this)
                .add("shareRecipientId", getShareRecipientId())
                .add("shareAssetId", getShareAssetId())
                .add("downloadedWhen", getDownloadedWhen())
                .add("downloadedWith", getDownloadedWith())
                .toString();
    }

    /**
     * Mutable staging area whose setters return this for chaining; build() may be called
     * repeatedly, and each call produces a new instance from the current values.
     */
    public static class Builder {
        private Id shareRecipientId;
        private AssetId shareAssetId;
        private Id shareId;
        private Date downloadedWhen;
        private DeviceType downloadedWith;

        public Builder() {
        }

        /**
         * Seeds a builder from an existing record so single fields can be changed; shareId is
         * copied too, so it survives this round trip even though JSON drops it, and the date
         * arrives as a clone.
         */
        public Builder(ShareHistory shareHistory) {
            shareRecipientId = shareHistory.getShareRecipientId();
            shareAssetId = shareHistory.getShareAssetId();
            shareId = shareHistory.shareId;
            downloadedWhen = shareHistory.getDownloadedWhen();
            downloadedWith = shareHistory.getDownloadedWith();
        }

        @JsonProperty
        public Builder shareRecipientId(Id shareRecipientId) {
            this.shareRecipientId = shareRecipientId;
            return this;
        }

        @JsonProperty
        public Builder shareAssetId(AssetId shareAssetId) {
            this.shareAssetId = shareAssetId;
            return this;
        }

        /**
         * Ignored for JSON, so a shareId property in the input is skipped (unknown properties are
         * ignored at class level) rather than set.
         */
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

        @JsonProperty
        public Builder downloadedWhen(Date downloadedWhen) {
            this.downloadedWhen = downloadedWhen;
            return this;
        }

        /**
         * No field is checked; anything left unset is null in the result and is then omitted from
         * JSON output.
         */
        public ShareHistory build() {
            return new ShareHistory(this);
        }
    }
}
