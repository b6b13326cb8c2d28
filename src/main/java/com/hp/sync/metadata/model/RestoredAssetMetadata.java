/*
 * Describes an asset after it has been restored: its scoped id, revision id and name, plus the id
 * of any asset it conflicted with. Objects are built through the nested Builder, which Jackson
 * uses for JSON input. Fields have no setters after building. Equality, hashing and toString cover
 * all four fields, and NON_NULL leaves any unset one out of the JSON.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;

/**
 * Represents the metadata of a restored asset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = RestoredAssetMetadata.Builder.class)
public final class RestoredAssetMetadata {

    /**
     * These are set only by the constructor from the Builder.
     */
    private ScopedAssetId conflictingAssetId;
    private ScopedAssetId scopedAssetId;
    private RevId revId;
    private String name;

    private RestoredAssetMetadata(final Builder builder) {
        conflictingAssetId = builder.conflictingAssetId;
        scopedAssetId = builder.scopedAssetId;
        revId = builder.revId;
        name = builder.name;
    }

    /**
     * Gets the scoped asset id of the conflicting asset on restoration.
     */
    @JsonProperty
    public ScopedAssetId getConflictingAssetId() {
        return conflictingAssetId;
    }

    /**
     * Gets the scoped asset id of the restored asset.
     */
    @JsonProperty(MetadataAttribute.ASSET_ID_NAME)
    public ScopedAssetId getScopedAssetId() {
        // Written as "assetId" through the shared constant, which matches the Builder method's
        // input name.
        return scopedAssetId;
    }

    /**
     * Gets the revision id of the restored asset.
     */
    @JsonProperty
    public RevId getRevId() {
        return revId;
    }

    /**
     * Gets the name of the restored asset.
     */
    @JsonProperty
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        final RestoredAssetMetadata otherRestoredMetadata = (RestoredAssetMetadata) other;

        // All four fields are compared null-safely, so a missing conflicting id equals another
        // missing one.
        if (!Objects.equal(conflictingAssetId, otherRestoredMetadata.conflictingAssetId) || !Objects.equal(
                scopedAssetId, otherRestoredMetadata.scopedAssetId) || !Objects.equal(revId,
                otherRestoredMetadata.revId) || !Objects.equal(name, otherRestoredMetadata.name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hashCode(conflictingAssetId, scopedAssetId, revId, name);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("ConflictingAssetId", conflictingAssetId)
                .add("AssetId", scopedAssetId)
                .add("RevId", revId)
                .add("Name", name)
                .toString();
    }

    /**
     * Builder to create a new RestoredAssetMetadata.
     */
    public static class Builder {
        private ScopedAssetId conflictingAssetId;
        private ScopedAssetId scopedAssetId;
        private RevId revId;
        private String name;

        @JsonProperty
        public Builder conflictingAssetId(final ScopedAssetId id) {
            conflictingAssetId = id;
            return this;
        }

        /**
         * Mapped to "assetId" to match the getter, so the value round-trips through JSON under one
         * name.
         */
        @JsonProperty(MetadataAttribute.ASSET_ID_NAME)
        public Builder scopedAssetId(final ScopedAssetId id) {
            scopedAssetId = id;
            return this;
        }

        @JsonProperty
        public Builder revId(final RevId id) {
            revId = id;
            return this;
        }

        @JsonProperty
        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        /**
         * Nothing is required here: fields that were never set stay null in the result.
         */
        public RestoredAssetMetadata build() {
            return new RestoredAssetMetadata(this);
        }
    }
}
