/*
 * Immutable value holding an asset lease's timestamp, hold time and owner, created through its
 * nested Builder, which Jackson also uses when reading JSON. Output lists the fields in the order
 * timestamp, holdTime, owner and leaves out null ones, while unknown input properties are ignored.
 * Equality and the hash code use all three fields.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 *  Lease object for an asset.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = AssetLease.Builder.class )
@JsonPropertyOrder( {"timestamp", "holdTime", "owner"} )
public final class AssetLease
{

    private Long timestamp;
    private Integer holdTime;
    private String owner;
    
    private AssetLease( Builder builder )
    {
        this.timestamp = builder.timestamp;
        this.holdTime = builder.holdTime;
        this.owner = builder.owner;
    }
    
    private AssetLease()
    {
    }
    
    
    @JsonProperty
    public Long getTimestamp() {
        return timestamp;
    }
    
    @JsonProperty
    public Integer getHoldTime() {
        return holdTime;
    }
    
    @JsonProperty
    public String getOwner() {
        return owner;
    }
    
    @Override
    public boolean equals( Object other )
    {
        // Compares all three fields with null-aware equality, so two leases with nulls in the same
        // places are equal; the getClass check rejects any other type.
        if( other == null ) {
            return false;
        }

        if( getClass() != other.getClass() ) {
            return false;
        }

        AssetLease otherAssetLease = (AssetLease) other;
        return Objects.equal( timestamp, otherAssetLease.timestamp )
                        && Objects.equal( holdTime, otherAssetLease.holdTime )
                        && Objects.equal( owner, otherAssetLease.owner );
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal leases share a hash code.
        return Objects.hashCode( timestamp, holdTime, owner );
    }
    
    // The setters carry @JsonProperty because their names lack Jackson's default "with" builder
    // prefix; without it, JSON fields would not bind to them. Any field left unset stays null.
    public static class Builder {
        private Long timestamp;
        private Integer holdTime;
        private String owner;
        
        @JsonProperty
        public Builder timestamp( Long timestamp )
        {
            this.timestamp = timestamp;
            return this;
        }
        
        @JsonProperty
        public Builder holdTime( Integer holdTime )
        {
            this.holdTime = holdTime;
            return this;
        }
        
        @JsonProperty
        public Builder owner( String owner )
        {
            this.owner = owner;
            return this;
        }
        
        public AssetLease build()
        {
            // No validation happens here, so any of the three fields may be null in the built
            // lease.
            return new AssetLease( this );
        }
    }
    
}
