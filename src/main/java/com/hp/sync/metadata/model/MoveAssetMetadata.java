/*
 * Describes moving an asset from one parent to another: the asset's scoped id, the source parent,
 * the destination parent and a revision id. Objects are built through the nested Builder, which
 * Jackson uses for JSON input. Nothing can change after building, since only getters are exposed.
 * The NotNull and RevId checks on the getters apply only when bean validation runs with the
 * FileGroup group. Equality and hashing cover all four fields.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.annotations.RevIdAnnotation;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.serializers.RevIdDeserializer;
import com.hp.cmx.model.serializers.RevIdSerializer;
import com.hp.sync.common.api.validation.FileGroup;

import javax.validation.constraints.NotNull;

/**
 * Represents the metadata used to move an asset from one parent asset to another parent asset. 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = MoveAssetMetadata.Builder.class)
public final class MoveAssetMetadata {
    
    /**
     * There are no setters, so these fields keep the values the Builder gave them.
     */
    private ScopedAssetId scopedAssetId;
    private ScopedAssetId fromParentId;
    private ScopedAssetId toParentId;
    private RevId revId;

    private MoveAssetMetadata(final Builder builder) {
        scopedAssetId = builder.scopedAssetId;
        fromParentId = builder.fromParentId;
        toParentId = builder.toParentId;
        revId = builder.revId;
    }

    /**
     * Gets the scoped asset id of the moved asset.
     */
    @JsonProperty(MetadataAttribute.ASSET_ID_NAME)
    @NotNull(groups = FileGroup.class)
    public ScopedAssetId getScopedAssetId() {
        // Serialized as "assetId" through the shared constant. The FileGroup group requires it to
        // be non-null.
        return scopedAssetId;
    }

    /**
     * Gets the scoped asset id of the source parent of the asset.
     */
    @JsonProperty("fromParentId")
    @NotNull(groups = FileGroup.class)
    public ScopedAssetId getSourceParentId() {
        // Serialized as "fromParentId" even though the getter has a different name, and the
        // Builder's fromParentId method reads the same name back.
        return fromParentId;
    }

    /**
     * Gets the scoped asset id of the destination parent of the asset.
     */
    @JsonProperty("toParentId")
    @NotNull(groups = FileGroup.class)
    public ScopedAssetId getDestinationParentId() {
        // Serialized as "toParentId", which matches the Builder method, so the JSON name is the
        // same in both directions.
        return toParentId;
    }

    /**
     * Gets the revision id of the moved asset.
     */
    @JsonProperty("revId")
    @RevIdAnnotation(groups = FileGroup.class)
    @JsonSerialize(using = RevIdSerializer.class)
    @JsonDeserialize(using = RevIdDeserializer.class)
    public RevId getRevId() {
        // On output, RevIdSerializer writes this value, and RevIdAnnotation checks it only under
        // FileGroup validation.
        return revId;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        final MoveAssetMetadata otherMovedAsset = (MoveAssetMetadata) other;

        // Each of the four fields is compared with the null-safe Objects.equal, so two unset
        // fields count as equal.
        if (!Objects.equal(scopedAssetId, otherMovedAsset.scopedAssetId) || !Objects.equal(fromParentId,
                otherMovedAsset.fromParentId) || !Objects.equal(toParentId, otherMovedAsset.toParentId)
                || !Objects.equal(revId, otherMovedAsset.revId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals.
        return Objects.hashCode(scopedAssetId, fromParentId, toParentId, revId);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("Asset Id", scopedAssetId)
                .add("Source Parent Id", fromParentId)
                .add("Destination Parent Id", toParentId)
                .add("Rev Id", revId)
                .toString();
    }

    /**
     * Builder to create a new MoveAssetMetadata.
     */
    public static class Builder {

        private ScopedAssetId scopedAssetId;
        private ScopedAssetId fromParentId;
        private ScopedAssetId toParentId;
        private RevId revId;

        /**
         * Named scopedAssetId in Java but mapped to "assetId", so input uses the same name as
         * output.
         */
        @JsonProperty(MetadataAttribute.ASSET_ID_NAME)
        public Builder scopedAssetId(final ScopedAssetId id) {
            scopedAssetId = id;
            return this;
        }

        @JsonProperty
        public Builder fromParentId(final ScopedAssetId sourceId) {
            fromParentId = sourceId;
            return this;
        }

        @JsonProperty
        public Builder toParentId(final ScopedAssetId destId) {
            toParentId = destId;
            return this;
        }

        @JsonProperty
        public Builder revId(final RevId aRevId) {
            revId = aRevId;
            return this;
        }

        /**
         * Does no checks, so any field may be null. The getter constraints apply only when a
         * validator runs.
         */
        public MoveAssetMetadata build() {
            return new MoveAssetMetadata(this);
        }
    }
}
