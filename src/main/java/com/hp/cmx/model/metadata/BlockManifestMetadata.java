package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.sync.common.model.CompressionType;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.common.model.UploadBlockStatus;
import com.hp.sync.crypto.WrappedKey;

import javax.validation.constraints.NotNull;

/**
 * Block Metadata with additional information specific to a block member of
 * a list inside the data or metadata manifests.
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = BlockManifestMetadata.Builder.class)
public final class BlockManifestMetadata implements Comparable<BlockManifestMetadata>
{

    /**
     * Signatures, their types, compression and sizes are final and fixed at build time; status,
     * blockNumber, blockKey and referenceLocation below can still change after the object is
     * built.
     */
    private final String rawSignature;
    private final ContentSignatureType rawSignatureType;
    private final String blockSignature;
    private final ContentSignatureType blockSignatureType;
    private final CompressionType compressionType;
    private final Long rawDataSize;
    private final Long dataSize;

    private UploadBlockStatus status;
    private int blockNumber;
    private WrappedKey blockKey;
    private String referenceLocation;

    /**
     * Copies every builder field, so later builder calls do not affect an object already built.
     */
    private BlockManifestMetadata(final Builder builder )
    {
        blockNumber = builder.blockNumber;
        blockSignatureType = builder.blockSignatureType;
        blockSignature = builder.blockSignature;
        rawSignature = builder.rawSignature;
        rawSignatureType = builder.rawSignatureType;
        compressionType = builder.compressionType;
        blockKey = builder.blockKey;
        rawDataSize = builder.rawDataSize;
        dataSize = builder.dataSize;
        status = builder.status;
        referenceLocation = builder.referenceLocation;
    }

    /**
     * Get the number of this block in the blocklist
     * @return int the blocklist number
     */
    @JsonProperty
    public int getBlockNumber()
    {
        return blockNumber;
    }

    /**
     * Set the block number for comparison and upload tracking purposes
     * @param aBlockNumber - the block number in the blockList
     */
    public void setBlockNumber(final int aBlockNumber)
    {
        // blockNumber takes part in equals, hashCode and compareTo, so changing it while the
        // object sits in a hash-based or sorted collection leaves it filed under the old value.
        blockNumber = aBlockNumber;
    }

    /**
     * Get the location where the data for the block can be fetched
     * @return String the location where the block can be found
     */
    @JsonProperty
    public String getReferenceLocation()
    {
        return referenceLocation;
    }

    public void setReferenceLocation(String referenceLocation) {
        this.referenceLocation = referenceLocation;
    }

    /**
     * Get the algorithm/signature type for the signature
     * @return ContentSignatureType
     */
    @JsonProperty
    public ContentSignatureType getBlockSignatureType()
    {
        return blockSignatureType;
    }

    /**
     * Get the signature for the block data
     * @return String
     */
    @JsonProperty
    public String getBlockSignature()
    {
        return blockSignature;
    }

    /**
     * Get the algorithm/signature type for the raw signature
     * @return ContentSignatureType
     */
    @JsonProperty
    public ContentSignatureType getRawSignatureType()
    {
        return rawSignatureType;
    }

    /**
     * get The signature for the raw data, before any compression, encryption, etc.
     * @return String
     */
    @JsonProperty
    public String getRawSignature()
    {
        return rawSignature;
    }

    /**
     * get The compression type used for the block
     * @return CompressionType
     */
    @JsonProperty
    public CompressionType getCompressionType()
    {
        return compressionType;
    }

    /**
     * Get the wrapped encryption key if used
     * @return WrappedKey
     */
    @JsonProperty
    public WrappedKey getBlockKey()
    {
        return blockKey;
    }

    /**
     * Not annotated for JSON; deserialization sets the key through Builder.blockKey.
     */
    public void setBlockKey(final WrappedKey aWrappedKey)
    {
        blockKey = aWrappedKey;
    }


    /**
     * Get the size of the raw data (uncompressed/unencrypted)
     * @return Long raw data size
     */
    @NotNull
    @JsonProperty(value = "rawDataSize")
    public Long getRawDataSize() {
        return rawDataSize;
    }

    /**
     * Get the block data size
     * @return Long data size
     */
    @NotNull
    @JsonProperty(value = "dataSize")
    public Long getDataSize() {
        return dataSize;
    }

    /**
     * Get the block upload status
     * @return status
     */
    @JsonProperty
    public UploadBlockStatus getStatus()
    {
        return status;
    }

    /**
     * Set the block upload status
     * @param status The upload status
     */
    @JsonProperty
    public void setStatus(final UploadBlockStatus status)
    {
        // Status is part of equals and hashCode, so the same caution as for setBlockNumber
        // applies.
        this.status = status;
    }

    @Override
    public boolean equals( final Object other )
    {
        if ( other == null )
        {
            return false;
        }
        if ( this.getClass() != other.getClass() )
        {
            return false;
        }

        final BlockManifestMetadata otherBlock = (BlockManifestMetadata) other;

        boolean blockKeysMatch;
        // Both branches end in the same test: keys match when both are null or blockKey.equals
        // accepts the other key.
        if ( blockKey != null ) blockKeysMatch = blockKey.equals( otherBlock.blockKey );
        else
        { blockKeysMatch = Objects.equal( blockKey, otherBlock.blockKey ); }


        // rawDataSize, dataSize and referenceLocation are left out, so blocks differing only in
        // size or location are equal.
        return Objects.equal( blockNumber, otherBlock.blockNumber )
                && Objects.equal( blockSignatureType, otherBlock.blockSignatureType )
                && Objects.equal( blockSignature, otherBlock.blockSignature )
                && Objects.equal( rawSignatureType, otherBlock.rawSignatureType )
                && Objects.equal( rawSignature, otherBlock.rawSignature )
                && Objects.equal( compressionType, otherBlock.compressionType )
                && Objects.equal( status, otherBlock.status )
                && blockKeysMatch;
    }


    @Override
    public int hashCode()
    {
        // Uses a subset of the fields compared in equals, so equal objects always produce the same
        // hash.
        return Objects.hashCode( blockNumber, blockSignatureType, blockSignature, compressionType, blockKey, status );
    }


    @Override
    public String toString()
    {
        // Leaves out the raw signature, sizes and reference location.
        return Objects.toStringHelper( this )
                .add( "Block Number", blockNumber )
                .add( "Block Signature Type", blockSignatureType )
                .add( "Block Signature", blockSignature )
                .add( "Compression Type", compressionType )
                .add( "Block Key", blockKey == null ? null : blockKey.toString() )
                .add( "Status", status )
                .toString();
    }

    /**
     * Compares two BlockManifestMetadata objects by their block number.
     * Returns a negative value if this block precedes the specified one,
     * zero if the block numbers are equal,
     * and a positive value if this block follows the specified one
     */
    @Override
    public int compareTo( final BlockManifestMetadata other )
    {
        // Orders by blockNumber only, so two blocks with the same number compare as 0 even when
        // equals is false; a sorted set keeps just one of them. Example: 2 against 5 gives -3.
        return this.blockNumber - other.blockNumber;
    }

    /**
     * Builder for construction of BlockManifestMetadata objects
     *
     */
    public static class Builder
    {
        private int blockNumber;
        private ContentSignatureType blockSignatureType;
        private String blockSignature;
        private String rawSignature;
        private ContentSignatureType rawSignatureType;
        private CompressionType compressionType;
        private WrappedKey blockKey;
        private Long rawDataSize;
        private Long dataSize;
        private UploadBlockStatus status;
        private String referenceLocation;

        public Builder()
        {
        }

        /**
         * Copies only what BlockMetadata carries; blockNumber stays 0 and blockKey and status stay
         * null until set.
         */
        public Builder(final BlockMetadata blockMetadata)
        {
            this.blockSignatureType = blockMetadata.getBlockSignatureType();
            this.blockSignature = blockMetadata.getBlockSignature();
            this.rawSignature = blockMetadata.getRawSignature();
            this.rawSignatureType = blockMetadata.getRawSignatureType();
            this.compressionType = blockMetadata.getCompressionType();
            this.rawDataSize = blockMetadata.getRawDataSize();
            this.dataSize = blockMetadata.getDataSize();
            this.referenceLocation = blockMetadata.getReferenceLocation();
        }

        public String getReferenceLocation() {
            return referenceLocation;
        }

        public void setReferenceLocation(String referenceLocation) {
            this.referenceLocation = referenceLocation;
        }


        @JsonProperty
        public Builder blockNumber( final int blockNumber )
        {
            this.blockNumber = blockNumber;
            return this;
        }

        @JsonProperty
        public Builder referenceLocation( final String referenceLocation )
        {
            this.referenceLocation = referenceLocation;
            return this;
        }

        @JsonProperty
        public Builder blockSignatureType( final ContentSignatureType blockSignatureType )
        {
            this.blockSignatureType = blockSignatureType;
            return this;
        }

        @JsonProperty
        public Builder blockSignature( final String blockSignature )
        {
            this.blockSignature = blockSignature;
            return this;
        }

        @JsonProperty
        public Builder rawSignatureType( final ContentSignatureType rawSignatureType )
        {
            this.rawSignatureType = rawSignatureType;
            return this;
        }

        @JsonProperty
        public Builder rawSignature( final String rawSignature )
        {
            this.rawSignature = rawSignature;
            return this;
        }

        @JsonProperty
        public Builder compressionType( final CompressionType compressionType )
        {
            this.compressionType = compressionType;
            return this;
        }

        @JsonProperty
        public Builder blockKey( final WrappedKey aWrappedKey )
        {
            this.blockKey = aWrappedKey;
            return this;
        }

        /**
         * Takes a primitive, so once called the size is never null; when never called the field
         * stays null.
         */
        @NotNull
        @JsonProperty
        public Builder rawDataSize( final long rawDataSize )
        {
            this.rawDataSize = rawDataSize;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder dataSize( final long dataSize )
        {
            this.dataSize = dataSize;
            return this;
        }

        @JsonProperty
        public Builder status( final UploadBlockStatus status )
        {
            this.status = status;
            return this;
        }

        /**
         * Performs no validation; null sizes and a default block number of 0 pass through.
         */
        public BlockManifestMetadata build()
        {
            return new BlockManifestMetadata( this );
        }

    }

}
