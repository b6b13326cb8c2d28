/*
 * Converts between full item metadata and the compact change record kept in HBase, and back to a
 * ChangeEntry for callers. fromAssetMetadata copies the needed metadata fields into an
 * AssetChangeInfo and pairs it with a change type and device id. toChangeEntry later turns a
 * stored record into a ChangeEntry, taking the change id from the caller because this record does
 * not hold one. Jackson reads stored records through the Builder.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetChangeInfo;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.ChangeEntry;
import com.hp.cmx.model.metadata.ChangeId;
import com.hp.cmx.model.metadata.ChangeType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.ScopedAssetId;

/**
 * Change entry as stored in HBase: change type, asset change info and device id.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = HBaseChangeEntry.Builder.class)
public final class HBaseChangeEntry
{
    /**
     * Only the Builder creates instances this way; the private no-arg constructor leaves all three
     * fields null.
     */
    private HBaseChangeEntry(final Builder builder)
    {
        changeType = builder.changeType;
        asset = builder.asset;
        deviceId = builder.deviceId;
    }

    //No-arg constructor
    private HBaseChangeEntry()
    {
    }

    private ChangeType changeType;
    private AssetChangeInfo asset;
    private Id deviceId;

    /**
     * Copies only the asset id part of each scoped id, so the scope is not kept. movedFrom is null
     * unless a moveFrom id is passed, and parentId is null when the metadata has no scoped parent.
     * metadata and its scoped asset id must be non-null because they are dereferenced. Example: a
     * move passes the old ScopedAssetId and only its asset id is stored as movedFrom.
     */
    public static HBaseChangeEntry fromAssetMetadata(final AssetMetadata metadata,
                                                     final ChangeType changeType,
                                                     final Id deviceId,
                                                     final ScopedAssetId moveFrom)
    {
        final AssetChangeInfo changeInfo = new AssetChangeInfo.Builder()
                .assetId(metadata.getScopedAssetId().getAssetId())
                .contentSignature(metadata.getContentSignature())
                .contentSignatureType(metadata.getContentSignatureType())
                .createdWhen(metadata.getCreatedWhen())
                .metadataSignature(metadata.getMetadataSignature())
                .metadataSignatureType(metadata.getMetadataSignatureType())
                .modifiedWhen(metadata.getModifiedWhen())
                .movedFrom(moveFrom == null ? null : moveFrom.getAssetId())
                .name(metadata.getName())
                .parentId(metadata.getScopedParentId() == null ? null : metadata.getScopedParentId().getAssetId())
                .revId(metadata.getRevId())
                .size(metadata.getSize())
                .type(metadata.getType())
                .build();
        return new HBaseChangeEntry.Builder().changeType(changeType).asset(changeInfo).deviceId(deviceId).build();
    }

    /**
     * Uses the one supplied changeId for both changeId and orderedChangeId, so the two always
     * match for entries built here; the entry argument must be non-null.
     */
    public static ChangeEntry toChangeEntry(final HBaseChangeEntry hbaseChangeEntry, ChangeId changeId)
    {
        return new ChangeEntry.Builder()
                .asset(hbaseChangeEntry.getAsset())
                .changeId(changeId)
                .orderedChangeId(changeId)
                .changeType(hbaseChangeEntry.getChangeType())
                .deviceId(hbaseChangeEntry.deviceId)
                .build();
    }

    @JsonProperty
    public ChangeType getChangeType()
    {
        return this.changeType;
    }

    @JsonProperty
    public AssetChangeInfo getAsset()
    {
        return this.asset;
    }

    @JsonProperty
    public Id getDeviceId()
    {
        return this.deviceId;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
        {
            return false;
        }

        if (this.getClass() != other.getClass())
        {
            return false;
        }

        final HBaseChangeEntry otherChangeEntry = (HBaseChangeEntry)other;

        // Null-safe comparison of all three fields; two entries with all fields null are equal.
        return Objects.equal(changeType, otherChangeEntry.changeType)
               && Objects.equal(asset, otherChangeEntry.asset)
               && Objects.equal(deviceId, otherChangeEntry.deviceId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.changeType, this.asset, this.deviceId);
    }

    @Override
    public String toString()
    {
        return Objects.toStringHelper(this)
                      .add("Change Type", changeType)
                      .add("Asset", asset)
                      .add("deviceId", deviceId)
                      .toString();
    }

    /**
     * All fields start null, and build() applies no checks, so any of them may be missing in the
     * result.
     */
    public static class Builder
    {
        private ChangeType changeType;
        private AssetChangeInfo asset;
        private Id deviceId;

        @JsonProperty
        public Builder changeType(final ChangeType changeType)
        {
            this.changeType = changeType;
            return this;
        }

        @JsonProperty
        public Builder asset(final AssetChangeInfo asset)
        {
            this.asset = asset;
            return this;
        }

        @JsonProperty
        public Builder deviceId(final Id deviceId)
        {
            this.deviceId = deviceId;
            return this;
        }

        public HBaseChangeEntry build()
        {
            return new HBaseChangeEntry(this);
        }
    }
}
