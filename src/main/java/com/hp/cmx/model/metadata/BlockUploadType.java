/*
 * Pairs a block number with the SendType chosen for uploading that block, for exchange as JSON.
 * Jackson deserializes it through the nested Builder, while the setters let callers change both
 * values after construction. Equality, hashing and the string form all use just these two values.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * Contains the Block Number and Upload Type for the block
 * 
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = BlockUploadType.Builder.class)
public final class BlockUploadType
{
    private int blockNumber;
    private SendType uploadType;

    private BlockUploadType( final Builder builder )
    {
        blockNumber = builder.blockNumber;
        uploadType = builder.uploadType;
    }

    @JsonProperty
    public int getBlockNumber()
    {
        return blockNumber;
    }

    public void setBlockNumber( final int aBlockNumber )
    {
        blockNumber = aBlockNumber;
    }

    @JsonProperty
    public SendType getUploadType()
    {
        return uploadType;
    }

    public void setUploadType( final SendType aUploadType )
    {
        uploadType = aUploadType;
    }

    /**
     * Compares both the block number and the upload type. Because both can be changed through
     * setters, an instance altered while held in a hash-based collection will no longer be found
     * under its old hash.
     */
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

        final BlockUploadType otherUploadType = (BlockUploadType) other;
        return Objects.equal( blockNumber, otherUploadType.blockNumber )
                && Objects.equal( uploadType, otherUploadType.uploadType );
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode( blockNumber, uploadType );
    }

    @Override
    public String toString()
    {
        return Objects.toStringHelper( this )
                .add( "Block Number", blockNumber )
                .add( "Upload Type", uploadType )
                .toString();
    }

    public static class Builder
    {
        /**
         * An unset block number defaults to 0 and an unset upload type to null, which the NON_NULL
         * inclusion leaves out of serialized JSON.
         */
        private int blockNumber;
        private SendType uploadType;

        @JsonProperty
        public Builder blockNumber( final int blockNumber )
        {
            this.blockNumber = blockNumber;
            return this;
        }

        @JsonProperty
        public Builder uploadType( final SendType uploadType )
        {
            this.uploadType = uploadType;
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several objects.
         */
        public BlockUploadType build()
        {
            return new BlockUploadType( this );
        }
    }
}
