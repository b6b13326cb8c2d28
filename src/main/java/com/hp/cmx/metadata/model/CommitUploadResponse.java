/*
 * Carries the result of committing an upload: the upload id, the resulting asset metadata, any
 * block ranges still missing, a client context string, and a map of constituent assets to their
 * status. Jackson writes it through the getters and reads it through the Builder, with the block
 * list named "missing" in JSON on both sides. Every field except clientContext is fixed at
 * construction. clientContext can be changed later with setClientContext, or set again on a copy
 * made with the copying Builder constructor. Equality, hashing and toString all cover the same
 * five fields.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.api.model.APIAssetMetadata;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.BlockRange;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.UploadId;

import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = CommitUploadResponse.Builder.class)
public final class CommitUploadResponse {

    private final UploadId uploadId;
    private final APIAssetMetadata assetMetadata;
    private final List<BlockRange> missingBlocks;
    private final Map<ScopedAssetId, AssetStatus> constituents;
    /**
     * Not final, unlike the other fields, because setClientContext may replace it after
     * construction. Doing so changes equals and hashCode, so an instance should not be changed
     * while it is held as a key in a hash-based collection.
     */
    private String clientContext;


    private CommitUploadResponse(final Builder builder) {
        this.uploadId = builder.uploadId;
        this.assetMetadata = builder.assetMetadata;
        this.missingBlocks = builder.missingBlocks;
        this.clientContext = builder.clientContext;
        this.constituents = builder.constituents;
    }

    @JsonProperty
    public UploadId getUploadId() {
        return this.uploadId;
    }

    @JsonProperty
    public APIAssetMetadata getAssetMetadata() {
        return this.assetMetadata;
    }
    /**
     * The JSON name "missing" matches the Builder's missingBlocks setter, so a serialized response
     * reads back into the same field.
     */
    @JsonProperty("missing")
    public List<BlockRange> getMissing() {
        return this.missingBlocks;
    }

    @JsonProperty
    public String getClientContext() {
        return this.clientContext;
    }

    public void setClientContext(String clientContext) {
        this.clientContext = clientContext;
    }

    @JsonProperty
    public Map<ScopedAssetId, AssetStatus> getConstituents() { return this.constituents; }

    @Override
    public boolean equals(final Object other) {
        if (other == null)
            return false;

        if (getClass() != other.getClass()) {
            return false;
        }

        final CommitUploadResponse otherResponse = (CommitUploadResponse) other;

        // All five fields must match, including clientContext, so two responses for the same
        // upload with different contexts are unequal.
        return Objects.equal(this.uploadId, otherResponse.uploadId) &&
                Objects.equal(this.assetMetadata, otherResponse.assetMetadata) &&
                Objects.equal(this.missingBlocks, otherResponse.missingBlocks) &&
                Objects.equal(this.clientContext, otherResponse.clientContext) &&
                Objects.equal(this.constituents, otherResponse.constituents);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.uploadId,
                this.assetMetadata,
                this.missingBlocks,
                this.clientContext,
                this.constituents);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("Upload Identifier", this.uploadId)
                .add("Asset Metadata", this.assetMetadata)
                .add("Missing Blocks", this.missingBlocks)
                .add("Client Context", this.clientContext)
                .add("Constituents", this.constituents)
                .toString();
    }

    /**
     * Builds CommitUploadResponse
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        /**
         * Every field defaults to null, so any value left unset is omitted from JSON output under
         * the NON_NULL rule.
         */
        private UploadId uploadId = null;
        private APIAssetMetadata assetMetadata = null;
        private List<BlockRange> missingBlocks = null;
        private String clientContext;
        private Map<ScopedAssetId, AssetStatus> constituents = null;


        /**
         * Default constructor
         */
        public Builder() {
        }

        /**
         * @param uploadResponse
         *  The commit response object to use as the starting point
         *  for the Builder.
         */
        public Builder(CommitUploadResponse uploadResponse) {
            // Copies field references, not contents: the new builder shares the original's
            // missing-block list and constituent map, so changes to those collections affect both.
            // For example, new Builder(response).clientContext(other).build() yields a response
            // that differs only in clientContext.
            this.uploadId = uploadResponse.uploadId;
            this.assetMetadata = uploadResponse.assetMetadata;
            this.missingBlocks = uploadResponse.missingBlocks;
            this.clientContext = uploadResponse.clientContext;
            this.constituents = uploadResponse.constituents;
        }

        /**
         * @param uploadId
         *  The unique identifier for the upload operation
         *
         * @return
         *  CommitUploadResponse.Builder
         */
        @JsonProperty
        public Builder uploadId(final UploadId uploadId) {
            this.uploadId = uploadId;

            return this;
        }

        /**
         * @param assetMetadata
         *  The asset metadata of the uploaded asset
         *
         * @return
         *  Builder
         */
        @JsonProperty
        public Builder assetMetadata(final APIAssetMetadata assetMetadata) {
            this.assetMetadata = assetMetadata;

            return this;
        }

        /**
         * @param missingBlocks
         *  The list of block ranges still needing to be uploaded
         *
         * @return
         *  Builder
         */
        @JsonProperty("missing")
        public Builder missingBlocks(final List<BlockRange> missingBlocks) {
            // Stores the given list without copying; null leaves "missing" out of the JSON.
            this.missingBlocks = missingBlocks;

            return this;
        }

        /**
         * @param clientContext
         *  The client context
         *
         * @return
         *  Builder
         */
        @JsonProperty
        public Builder clientContext(final String clientContext) {
            this.clientContext = clientContext;

            return this;

        }

        /**
         * @param constituents
         *  The constituent map
         *
         * @return
         *  Builder
         */
        @JsonProperty
        public Builder constituents(final Map<ScopedAssetId, AssetStatus> constituents) {
            this.constituents = constituents;

            return this;

        }

        /**
         * @return
         *  CommitUploadResponse
         */
        public CommitUploadResponse build() {
            // Each call returns a new instance from the builder's current values. The builder can
            // still be changed afterwards without affecting responses already built, apart from
            // the collections they share.
            return new CommitUploadResponse(this);
        }
    }
}
