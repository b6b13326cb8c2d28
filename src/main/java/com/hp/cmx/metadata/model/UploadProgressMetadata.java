/*
 * Immutable JSON model of an upload's progress: its id, asset metadata, the block ranges already
 * uploaded, and a status. Jackson creates instances through the nested Builder. The builder's
 * setter property names match the getters' JSON names, so uploadedBlocks binds to getBlocks and
 * blocks(...) even though the method names differ. Equality, hashing and toString all cover the
 * same four fields, using Guava's null-tolerant Objects helpers.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.api.model.APIAssetMetadata;
import com.hp.cmx.model.metadata.BlockRange;
import com.hp.cmx.model.metadata.UploadAssetStatus;
import com.hp.cmx.model.metadata.UploadId;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=UploadProgressMetadata.Builder.class)
public final class UploadProgressMetadata {

    private final UploadId uploadId;
    private final APIAssetMetadata assetMetadata;
    private final List<BlockRange> uploadedBlocks;
    private final UploadAssetStatus uploadStatus;
    
    /**
     * Each field is copied straight from the builder without checks. Any field left unset stays
     * null and is omitted from JSON by NON_NULL.
     */
    private UploadProgressMetadata (Builder builder) {
        uploadId = builder.uploadId;
        assetMetadata = builder.assetMetadata;
        uploadedBlocks = builder.uploadedBlocks;
        uploadStatus = builder.uploadStatus;
    }

    @JsonProperty("uploadId")
    public UploadId getUploadId() {
        return uploadId;
    }
    
    @JsonProperty
    public APIAssetMetadata getAssetMetadata() {
        return assetMetadata;
    }
    
    
    /**
     * The explicit name is needed here, since the getter name alone would produce a property
     * called blocks instead of uploadedBlocks.
     */
    @JsonProperty("uploadedBlocks")
    public List<BlockRange> getBlocks() {
        return uploadedBlocks;
    }
    
    @JsonProperty
    public UploadAssetStatus getUploadStatus() {
        return uploadStatus;
    }
    
    @Override
    public boolean equals(Object other) {

        if (other == null) {
            return false;
        }

        // Comparing classes rather than using instanceof is equivalent here because the class is
        // final.
        if (getClass() != other.getClass()) {
            return false;
        }

        final UploadProgressMetadata otherUplPrgMeta = (UploadProgressMetadata) other;

        // Objects.equal counts two nulls as equal, so two objects built from empty builders are
        // equal. The block lists are compared with List.equals, element by element in order.
        return Objects.equal(this.uploadId, otherUplPrgMeta.uploadId)
               && Objects.equal(this.assetMetadata, otherUplPrgMeta.assetMetadata)
               && Objects.equal(this.uploadedBlocks, otherUplPrgMeta.uploadedBlocks)
               && Objects.equal(this.uploadStatus, otherUplPrgMeta.uploadStatus);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps equal objects on equal
        // hash codes.
        return Objects.hashCode(this.uploadId, this.assetMetadata, this.uploadedBlocks, this.uploadStatus);
    }

    @Override
    public String toString() {
        // The labels here are for display only and differ from the JSON property names, for
        // example "Upload Id" versus uploadId.
        return
            Objects.toStringHelper(this)
                .add("Upload Id", this.uploadId)
                .add("Asset Metadata", this.assetMetadata)
                .add("uploadedBlocks", this.uploadedBlocks)
                .add("uploadStatus", this.uploadStatus)
                .toString();
    }
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        
        private UploadId uploadId;
        private APIAssetMetadata assetMetadata;
        private List<BlockRange> uploadedBlocks;
        private UploadAssetStatus uploadStatus;
        
        
        @JsonProperty("uploadId")
        public Builder uploadId(UploadId aUploadId) {
            this.uploadId = aUploadId;
            return this;
        }
        
        @JsonProperty
        public Builder assetMetadata(APIAssetMetadata metadata) {
            assetMetadata = metadata;
            return this;
        }
        
        /**
         * Named uploadedBlocks so the builder accepts the same JSON field that getBlocks writes,
         * despite the method being called blocks.
         */
        @JsonProperty("uploadedBlocks")
        public Builder blocks(List<BlockRange> uploadedBlocks) {
            this.uploadedBlocks = uploadedBlocks;
            return this;
        }
        
        @JsonProperty
        public Builder uploadStatus(UploadAssetStatus uploadStatus) {
            this.uploadStatus = uploadStatus;
            return this;
        }
        
        /**
         * build performs no validation, so it can return an object with every field null.
         */
        public UploadProgressMetadata build() {
            return new UploadProgressMetadata(this);
        }
    }
}
