/*
 * Holds one block's signatures, signature types, raw and processed sizes, compression type and
 * reference location as a plain mutable bean. The nested Builder gathers the same values, and
 * build() copies them into a new instance through the setters, so each call yields an independent
 * object and later builder changes do not reach it. The Builder can also be seeded from a
 * BlockManifestMetadata entry. Instances sort by raw signature.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.hp.sync.common.model.CompressionType;
import com.hp.sync.common.model.ContentSignatureType;

/**
 * Block Metadata
 * 
 * 
 */
public class BlockMetadata implements Comparable<BlockMetadata>
{
    /**
     * Every field starts null, so a value never set through a setter or the Builder reads back as
     * null rather than as an empty string or zero.
     */
    private String rawSignature = null;
    private ContentSignatureType rawSignatureType = null;
    private String blockSignature = null;
    private ContentSignatureType blockSignatureType = null;
    /**
     * The boxed Long lets a size be null, which stays distinct from a real size of 0; callers that
     * unbox it must check for null first.
     */
    private Long rawDataSize = null;
    private Long dataSize = null;
    private CompressionType compressionType = null;
    private String referenceLocation = null;


    public String getReferenceLocation() {
        return referenceLocation;
    }

    public void setReferenceLocation(String referenceLocation) {
        this.referenceLocation = referenceLocation;
    }

    /**
     * get The signature for the raw data, before any compression, encryption, etc.
     *
     * @return String
     */
    public String getRawSignature()
    {
        return this.rawSignature;
    }

    public void setRawSignature( String aRawSignature )
    {
        this.rawSignature = aRawSignature;
    }

    /**
     * Get the algorithm/signature type for the raw signature
     *
     * @return ContentSignatureType
     */
    public ContentSignatureType getRawSignatureType()
    {
        return this.rawSignatureType;
    }

    public void setRawSignatureType( final ContentSignatureType aContentSignatureType )
    {
        this.rawSignatureType = aContentSignatureType;
    }

    /**
     * Get the signature for the processed block data
     *
     * @return String
     */
    public String getBlockSignature()
    {
        return blockSignature;
    }

    public void setBlockSignature( final String aBlockSignature )
    {
        this.blockSignature = aBlockSignature;
    }

    /**
     * Get the algorithm/signature type for the signature
     *
     * @return ContentSignatureType
     */
    public ContentSignatureType getBlockSignatureType()
    {
        return blockSignatureType;
    }

    public void setBlockSignatureType( final ContentSignatureType aContentSignatureType )
    {
        this.blockSignatureType = aContentSignatureType;
    }


    /**
     * Get Raw Data File size
     *
     * @return Long
     */
    public Long getRawDataSize()
    {
        return rawDataSize;
    }

    public void setRawDataSize( final Long aSize )
    {
        rawDataSize = aSize;
    }

    /**
     * Get the block data file size
     *
     * @return Long
     */
    public Long getDataSize()
    {
        return dataSize;
    }

    public void setDataSize( final Long aSize )
    {
        dataSize = aSize;
    }

    /**
     * get the type of compression
     *
     * @return CompressionType
     */
    public CompressionType getCompressionType()
    {
        return compressionType;
    }

    public void setCompressionType( final CompressionType aCompressionType )
    {
        this.compressionType = aCompressionType;
    }

    /**
     * Compares two BlockMetadata objects by their raw signature
     *
     * @param other
     * @return negative, zero or positive as for String comparison of the raw signatures
     */
    @Override
    public int compareTo( final BlockMetadata other )
    {
        // Orders lexicographically by raw signature using String.compareTo, so "abc" against "abd"
        // gives a negative value. A null raw signature on this block or on the other one throws
        // NullPointerException, so both must be set before sorting. The order ignores every other
        // field.
        return rawSignature.compareTo( other.rawSignature );
    }

    /**
     * Fluent builder: each setter stores one value and returns this, so calls can be chained
     * before build().
     */
    public static class Builder
    {
        private String rawSignature;
        private ContentSignatureType rawSignatureType;
        private String blockSignature;
        private ContentSignatureType blockSignatureType;
        private Long rawDataSize;
        private Long dataSize;
        private CompressionType compressionType;
        private String referenceLocation;

        public Builder()
        {
        }

        /**
         * Copies the seven signature, signature type, size and compression values from a manifest
         * entry. The reference location is not taken from it and stays null until
         * referenceLocation() is called. Block number, block key and upload status have no
         * counterpart here and are dropped.
         */
        public Builder( final BlockManifestMetadata blockManifestMetadata )
        {
            this.rawSignature = blockManifestMetadata.getRawSignature();
            this.rawSignatureType = blockManifestMetadata.getRawSignatureType();
            this.blockSignature = blockManifestMetadata.getBlockSignature();
            this.blockSignatureType = blockManifestMetadata.getBlockSignatureType();
            this.rawDataSize = blockManifestMetadata.getRawDataSize();
            this.dataSize = blockManifestMetadata.getDataSize();
            this.compressionType = blockManifestMetadata.getCompressionType();
        }

        @JsonProperty
        public Builder rawSignature( final String rawSignature )
        {
            this.rawSignature = rawSignature;
            return this;
        }

        @JsonProperty
        public Builder rawSignatureType( final ContentSignatureType rawSignatureType )
        {
            this.rawSignatureType = rawSignatureType;
            return this;
        }

        @JsonProperty
        public Builder blockSignature( final String blockSignature )
        {
            this.blockSignature = blockSignature;
            return this;
        }

        @JsonProperty
        public Builder blockSignatureType( final ContentSignatureType blockSignatureType )
        {
            this.blockSignatureType = blockSignatureType;
            return this;
        }

        /**
         * Takes a boxed Long, so null is accepted and leaves the size unknown, unlike the manifest
         * builder, which takes a primitive long.
         */
        @JsonProperty
        public Builder rawDataSize( final Long rawDataSize )
        {
            this.rawDataSize = rawDataSize;
            return this;
        }

        @JsonProperty
        public Builder dataSize( final Long dataSize )
        {
            this.dataSize = dataSize;
            return this;
        }

        @JsonProperty
        public Builder compressionType( final CompressionType compressionType )
        {
            this.compressionType = compressionType;
            return this;
        }

        @JsonProperty
        public Builder referenceLocation(final String referenceLocation)
        {
            this.referenceLocation = referenceLocation;
            return this;
        }


        /**
         * Builds through the public setters rather than a private constructor, so the result is an
         * ordinary mutable BlockMetadata; builder values that were never set are passed on as
         * null.
         */
        public BlockMetadata build()
        {
            BlockMetadata blockMetadata = new BlockMetadata();
            blockMetadata.setBlockSignature( blockSignature);
            blockMetadata.setBlockSignatureType( blockSignatureType);
            blockMetadata.setCompressionType( compressionType );
            blockMetadata.setDataSize( dataSize );
            blockMetadata.setRawDataSize( rawDataSize );
            blockMetadata.setRawSignature( rawSignature );
            blockMetadata.setRawSignatureType( rawSignatureType);
            blockMetadata.setReferenceLocation( referenceLocation);
            return blockMetadata;
        }
    }

}
