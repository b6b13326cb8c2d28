/*
 * Immutable summary of one asset revision as returned from asset searches, built through its
 * nested Builder and read from JSON through the same builder. The asset id is written and accepted
 * under the JSON name assetId, null fields are left out of the output, and unknown input fields
 * are ignored. Date fields go through JsonDateSerializer and JsonDateDeserializer, and their
 * getters hand out copies. Identity is the pair of asset id and revision id alone, which decides
 * how summaries behave in sets and maps.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.StorageDeviceIdList;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/**
 * Object for metadata summary returned from searching assets.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = AssetMetadataSummary.Builder.class )
public final class AssetMetadataSummary
{
    /**
     * Together with revId, this is the only state that equals and hashCode look at.
     */
    private ScopedAssetId scopedAssetId;
    private String name;
    private String extension;
    private RevId revId;
    private String type;
    private AssetStatus status;
    private ContentSignatureType contentSignatureType;
    private String contentSignature;
    private MetadataSignatureType metadataSignatureType;
    private String metadataSignature;
    private Date createdWhen;
    private Date modifiedWhen;
    private Long size;
    private Integer blockSize;
    private Boolean hasRevisions;
    private WorkspaceType workspaceType;
    private StorageDeviceIdList storageLocations;
    private String path;
    
    /**
     * Every builder field is copied by reference; Date objects are stored as the builder received
     * them, and only the getters clone them.
     */
    private AssetMetadataSummary( Builder builder )
    {
    	scopedAssetId = builder.scopedAssetId;
    	name = builder.name;
    	extension = builder.extension;
    	revId = builder.revId;
    	type = builder.type;
    	status = builder.status;
    	contentSignatureType = builder.contentSignatureType;
    	contentSignature	= builder.contentSignature;
    	metadataSignatureType = builder.metadataSignatureType;
    	metadataSignature	= builder.metadataSignature;
    	createdWhen = builder.createdWhen;
    	modifiedWhen   = builder.modifiedWhen;
    	size = builder.size;
    	blockSize = builder.blockSize;
    	hasRevisions  = builder.hasRevisions;
    	workspaceType = builder.workspaceType;
    	storageLocations    = builder.storageLocations;
    	path = builder.path;
    	
    }

    /**
     * Serialized as assetId, matching the name the builder accepts, so a summary read back from
     * its own JSON keeps its id.
     */
    @JsonProperty("assetId")
    public ScopedAssetId getScopedAssetId()
    {
    	return scopedAssetId;
    }
    
    @JsonProperty
    public String getExtension()
    {
    	return extension;
    }
    
    @JsonProperty
    public String getName()
    {
    	return name;
    }
    
    @JsonProperty
    public RevId getRevId()
    {
    	return revId;
    }
    
    @JsonProperty
    public String getType()
    {
    	return type;
    }
    
    @JsonProperty
    public AssetStatus getStatus()
    {
    	return status;
    }
    
    @JsonProperty
    public ContentSignatureType getContentSignatureType()
    {
    	return contentSignatureType;
    }
    
    @JsonProperty
    public String getContentSignature()
    {
    	return contentSignature;
    }
    
    @JsonProperty
    public MetadataSignatureType getMetadataSignatureType()
    {
    	return metadataSignatureType;
    }
    
    @JsonProperty
    public String getMetadataSignature()
    {
    	return metadataSignature;
    }
    
    @JsonSerialize( using = JsonDateSerializer.class )
    @JsonDeserialize( using = JsonDateDeserializer.class )
    public Date getCreatedWhen()
    {
    	// Returns a clone, so a caller changing the Date cannot alter this summary; a null field
    	// stays null.
    	return createdWhen == null ? null : (Date) createdWhen.clone();
    }
    
    @JsonSerialize( using = JsonDateSerializer.class )
    @JsonDeserialize( using = JsonDateDeserializer.class )
    public Date getModifiedWhen()
    {
    	// Same copying as getCreatedWhen: a clone when set, null otherwise.
    	return modifiedWhen == null ? null : (Date) modifiedWhen.clone();
    }
    
    @JsonProperty
    public Long getSize()
    {
    	return size;
    }
    
    @JsonProperty
    public Integer getBlockSize()
    {
    	return blockSize;
    }
    
    @JsonProperty
    public Boolean getHasRevisions()
    {
    	return hasRevisions;
    }
    
    @JsonProperty
    public WorkspaceType getWorkspaceType()
    {
    	return workspaceType;
    }
    
    @JsonProperty
    public StorageDeviceIdList getStorageLocations()
    {
    	return storageLocations;
    }
    
    @JsonProperty
    public String getPath()
    {
    	return path;
    }
    
    
    @Override
    public boolean equals( Object other )
    {
        if( other == null ) {
            return false;
        }

        if( getClass() != other.getClass() ) {
            return false;
        }

        // Only the asset id and revision id are compared. Two summaries of the same revision with
        // different names, sizes or paths are equal, so adding both to a HashSet keeps just the
        // first.
        AssetMetadataSummary otherSearchHit = (AssetMetadataSummary) other;
        return Objects.equal( scopedAssetId, otherSearchHit.scopedAssetId )
                && Objects.equal( revId, otherSearchHit.revId );
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, so equal summaries land in the same
        // hash bucket.
        return Objects.hashCode( scopedAssetId, revId);
    }
    
    
    @JsonInclude( JsonInclude.Include.NON_NULL )
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class Builder
    {
    	private ScopedAssetId scopedAssetId;
        private String name;
        private String extension;
        private RevId revId;
        private String type;
        private AssetStatus status;
        private ContentSignatureType contentSignatureType;
        private String contentSignature;
        private MetadataSignatureType metadataSignatureType;
        private String metadataSignature;
        private Date createdWhen;
        private Date modifiedWhen;
        private Long size;
        private Integer blockSize;
        private Boolean hasRevisions;
        private WorkspaceType workspaceType;
        private StorageDeviceIdList storageLocations;
        private String path;
        
        /**
         * The method name differs from the field name; the explicit assetId property ties it to
         * the JSON field that the getter writes.
         */
        @JsonProperty( "assetId" )
        public Builder scopedassetId( ScopedAssetId assetId )
        {
        	this.scopedAssetId = assetId;
        	return this;
        }
        
        @JsonProperty
        public Builder name( String name )
        {
        	this.name = name;
        	return this;
        }
        
        @JsonProperty
        public Builder extension( String extension )
        {
        	this.extension = extension;
        	return this;
        }
        
        @JsonProperty
        public Builder revId( RevId revId )
        {
        	this.revId = revId;
        	return this;
        }
        
        @JsonProperty
        public Builder type( String type )
        {
        	this.type = type;
        	return this;
        }
        
        @JsonProperty
        public Builder status( AssetStatus status )
        {
        	this.status = status;
        	return this;
        }
        
        @JsonProperty
        public Builder contentSignatureType( ContentSignatureType contentSignatureType )
        {
        	this.contentSignatureType = contentSignatureType;
        	return this;
        }
        
        @JsonProperty
        public Builder contentSignature( String contentSignature )
        {
        	this.contentSignature = contentSignature;
        	return this;
        }
        
        @JsonProperty
        public Builder metadataSignatureType( MetadataSignatureType metadataSignatureType )
        {
        	this.metadataSignatureType = metadataSignatureType;
        	return this;
        }
        
        @JsonProperty
        public Builder metadataSignature( String metadataSignature )
        {
        	this.metadataSignature = metadataSignature;
        	return this;
        }
        
        /**
         * Dates read from JSON are parsed with JsonDateDeserializer, the counterpart of the
         * serializer on the summary's getter; the Date passed in is kept by reference until build.
         */
        @JsonSerialize( using = JsonDateSerializer.class )
        @JsonDeserialize( using = JsonDateDeserializer.class )
        public Builder createdWhen( Date createdWhen )
        {
        	this.createdWhen = createdWhen;
        	return this;
        }
        
        @JsonSerialize( using = JsonDateSerializer.class )
        @JsonDeserialize( using = JsonDateDeserializer.class )
        public Builder modifiedWhen( Date modifiedWhen )
        {
        	this.modifiedWhen = modifiedWhen;
        	return this;
        }
        
        @JsonProperty
        public Builder size( Long size)
        {
        	this.size = size;
        	return this;
        }
        
        @JsonProperty
        public Builder blockSize( Integer blockSize )
        {
        	this.blockSize = blockSize;
        	return this;
        }
        
        @JsonProperty
        public Builder hasRevisions( Boolean hasRevs )
        {
        	this.hasRevisions = hasRevs;
        	return this;
        }
        
        @JsonProperty
        public Builder workspaceType( WorkspaceType wspceType )
        {
        	this.workspaceType = wspceType;
        	return this;
        }
        
        @JsonProperty
        public Builder storageLocations( StorageDeviceIdList storageLocations )
        {
        	this.storageLocations = storageLocations;
        	return this;
        }
       
        @JsonProperty
        public Builder path( String path )
        {
        	this.path = path;
        	return this;
        }
        
        public AssetMetadataSummary build()
        {
        	// No field is required: anything not set stays null in the summary and is omitted when
        	// it is serialized.
        	return new AssetMetadataSummary( this );
        }
    }
}
