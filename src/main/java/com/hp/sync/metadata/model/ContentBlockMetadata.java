/*
 * Holds the metadata for one block of content: its block number, a raw signature and a block
 * signature (each with a type), and a wrapped key, plus the upload and content ids it belongs to.
 * Instances are made through the nested Builder, which Jackson also uses for JSON input, or from
 * the current row of a JDBC ResultSet. Only the upload id, content id and block number can change
 * after building. Ordering looks only at the block number, while equality and hashing also cover
 * the signatures and key but leave out both ids.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.model.ContentId;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.crypto.WrappedKey;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Represents the metadata for a content block.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ContentBlockMetadata.Builder.class)
public final class ContentBlockMetadata implements Comparable<ContentBlockMetadata> {

    private final ContentSignatureType rawSignatureType;
    private final String rawSignature;
    private final ContentSignatureType blockSignatureType;
    private final String blockSignature;
    private final WrappedKey blockKey;
    /**
     * These three fields stay mutable through setters. Because blockNumber feeds equals and
     * hashCode, changing it while the object sits in a hash-based collection leaves it under its
     * old hash.
     */
    private Id uploadId;
    private ContentId contentId;
    private int blockNumber;

    private ContentBlockMetadata(final Builder builder) {
        uploadId = builder.uploadId;
        contentId = builder.contentId;
        blockNumber = builder.blockNumber;
        rawSignatureType = builder.rawSignatureType;
        rawSignature = builder.rawSignature;
        blockSignatureType = builder.blockSignatureType;
        blockSignature = builder.blockSignature;
        blockKey = builder.blockKey;
    }

    @JsonIgnore
    public Id getUploadId() {
        return uploadId;
    }

    public void setUploadId(final Id aUploadId) {
        uploadId = aUploadId;
    }

    /**
     * The content id is left out of serialized JSON in the same way as the upload id.
     */
    @JsonIgnore
    public ContentId getContentId() {
        return contentId;
    }

    public void setContentId(final ContentId aContentId) {
        contentId = aContentId;
    }

    @JsonProperty
    public int getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(final int aBlockNumber) {
        blockNumber = aBlockNumber;
    }

    @JsonProperty
    public ContentSignatureType getRawSignatureType() {
        return rawSignatureType;
    }

    @JsonProperty
    public String getRawSignature() {
        return rawSignature;
    }

    @JsonProperty
    public ContentSignatureType getBlockSignatureType() {
        return blockSignatureType;
    }

    @JsonProperty
    public String getBlockSignature() {
        return blockSignature;
    }

    @JsonProperty
    public WrappedKey getBlockKey() {
        return blockKey;
    }

    @Override
    public int compareTo(final ContentBlockMetadata that) {
        // Same-instance shortcut. Otherwise the result depends only on block numbers, so blocks 3
        // and 5 give -1 and sorting a list puts blocks in ascending number order.
        if (this == that) {
            return 0;
        }

        // Compare our objects based on Block Number
        if (blockNumber < that.blockNumber) {
            return -1;
        }
        if (blockNumber > that.blockNumber) {
            return 1;
        }
        // Two different blocks with the same number compare as 0 even when equals returns false
        // for them, so a sorted set would keep only one of them.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        final ContentBlockMetadata otherBlock = (ContentBlockMetadata) other;

        // When this key is null, Objects.equal returns true only if the other key is also null.
        // Otherwise the key's own equals decides.
        final boolean blockKeysMatch = blockKey != null ? blockKey.equals(otherBlock.blockKey) : Objects
                .equal(blockKey, otherBlock.blockKey);

        // The int block number is boxed for Objects.equal. The upload and content ids take no
        // part, so the same block stored under two uploads compares equal.
        if (!Objects.equal(blockNumber, otherBlock.blockNumber)
                || !Objects.equal(rawSignatureType, otherBlock.rawSignatureType)
                || !Objects.equal(rawSignature, otherBlock.rawSignature)
                || !Objects.equal(blockSignatureType, otherBlock.blockSignatureType)
                || !Objects.equal(blockSignature, otherBlock.blockSignature) || !blockKeysMatch) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, which keeps hashCode consistent with it.
        return Objects.hashCode(blockNumber, rawSignatureType, rawSignature, blockSignatureType, blockSignature,
                blockKey);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("Upload Identifier", uploadId)
                .add("Block Identifier", contentId)
                .add("Block Number", blockNumber)
                .add("Raw Signature Type", rawSignatureType)
                .add("Raw Signature", rawSignature)
                .add("Block Signature Type", blockSignatureType)
                .add("Block Signature", blockSignature)
                .add("Block Key", blockKey)
                .toString();
    }

    /**
     * Builder to create a new ContentBlockMetadata.
     */
    public static class Builder {

        /**
         * Defaults: NONE ids, block number 0, SHA1 for both signature types, and null signatures
         * and key unless they are set.
         */
        private Id uploadId = Id.NONE;
        private ContentId contentId = ContentId.NONE;
        private int blockNumber;
        private ContentSignatureType rawSignatureType = ContentSignatureType.SHA1;
        private String rawSignature;
        private ContentSignatureType blockSignatureType = ContentSignatureType.SHA1;
        private String blockSignature;
        private WrappedKey blockKey;

        public Builder() {
        }

        /**
         * Reads the row the cursor is already on, so the caller must have called next() first.
         * Under JDBC, getLong and getInt return 0 for SQL NULL, so a null upload_id becomes an Id
         * of 0, not Id.NONE.
         */
        public Builder(final ResultSet rs) throws SQLException {
            uploadId = new Id(rs.getLong("upload_id"));
            contentId = new ContentId(rs.getLong("content_id"));
            blockNumber = rs.getInt("block_number");
            rawSignatureType = ContentSignatureType.fromValue(rs.getInt("raw_signature_type"));
            rawSignature = rs.getString("raw_signature");
            blockSignatureType = ContentSignatureType.fromValue(rs.getInt("block_signature_type"));
            blockSignature = rs.getString("block_signature");
            // The key string is wrapped as read, even when the column is NULL.
            blockKey = new WrappedKey(rs.getString("block_key"));
        }

        @JsonProperty
        public Builder uploadId(final Id aUploadId) {
            this.uploadId = aUploadId;
            return this;
        }

        @JsonProperty
        public Builder contentId(final ContentId aContentId) {
            this.contentId = aContentId;
            return this;
        }

        @JsonProperty
        public Builder blockNumber(final int blockNumber) {
            this.blockNumber = blockNumber;
            return this;
        }

        @JsonProperty
        public Builder rawSignatureType(final ContentSignatureType rawSignatureType) {
            this.rawSignatureType = rawSignatureType;
            return this;
        }

        @JsonProperty
        public Builder rawSignature(final String rawSignature) {
            this.rawSignature = rawSignature;
            return this;
        }

        @JsonProperty
        public Builder blockSignatureType(final ContentSignatureType blockSignatureType) {
            this.blockSignatureType = blockSignatureType;
            return this;
        }

        @JsonProperty
        public Builder blockSignature(final String blockSignature) {
            this.blockSignature = blockSignature;
            return this;
        }

        @JsonProperty
        public Builder blockKey(final WrappedKey blockKey) {
            this.blockKey = blockKey;
            return this;
        }

        /**
         * The constructor copies each builder field, so later changes to the builder do not affect
         * objects already built.
         */
        public ContentBlockMetadata build() {
            return new ContentBlockMetadata(this);
        }
    }
}
