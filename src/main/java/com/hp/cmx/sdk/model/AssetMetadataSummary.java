/*
 * A read-only summary of one asset, built from a list-of-metadata response. Jackson fills the
 * nested Builder from JSON and calls build(), which hands the Builder to the private constructor.
 * Outside code can only create an instance through the Builder. Dates are parsed and written by
 * the JsonDate serializer pair and are copied at every boundary, so no caller shares a Date with a
 * stored summary. Null fields are left out of the output and unknown input properties are ignored.
 */
package com.hp.cmx.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/**
 * Response body from get list of asset metadata 
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetMetadataSummary.Builder.class)
public final class AssetMetadataSummary {

    /**
     * Published and read as "assetId", not under the field name.
     */
    private String scopedAssetId;
    private String name;
    private String extension;
    /**
     * Kept as a String here, while AssetMetadata holds revId as a Long.
     */
    private String revId;
    private String type;
    private String status;
    private ContentSignatureType contentSignatureType;
    private String contentSignature;
    private MetadataSignatureType metadataSignatureType;
    private String metadataSignature;
    /**
     * Each date is a private copy, held separately from any Date a caller passed in or got back.
     */
    private Date createdWhen;
    private Date modifiedWhen;
    private Long size;
    /**
     * An Integer here, while AssetMetadata keeps blockSize as a Long.
     */
    private Integer blockSize;
    private Boolean hasRevisions;
    private String workspaceType;
    
    /**
     * Private, so build() is the only way in. The dates are taken over directly because the
     * Builder's setters already copied them.
     */
    private AssetMetadataSummary(final Builder builder) {
		scopedAssetId = builder.scopedAssetId;
		name = builder.name;
		extension = builder.extension;
		revId = builder.revId;
		type = builder.type;
		status = builder.status;
		contentSignatureType = builder.contentSignatureType;
		contentSignature = builder.contentSignature;
		metadataSignatureType = builder.metadataSignatureType;
		metadataSignature = builder.metadataSignature;
		createdWhen = builder.createdWhen;
		modifiedWhen = builder.modifiedWhen;
		size = builder.size;
		blockSize = builder.blockSize;
		hasRevisions = builder.hasRevisions;
		workspaceType = builder.workspaceType;
	}

	@JsonProperty(value = "assetId")
	public String getScopedAssetId() {
		return scopedAssetId;
	}

	@JsonProperty
	public String getExtension() {
		return extension;
	}
	
    @JsonProperty
    public String getName() {
		return name;
	}

	@JsonProperty
    public String getRevId() {
		return revId;
	}
	
	@JsonProperty
    public String getType() {
		return type;
	}
	
	@JsonProperty
    public String getStatus() {
		return status;
	}
	
	@JsonProperty
	public ContentSignatureType getContentSignatureType() {
		return contentSignatureType;
	}
	
	@JsonProperty
	public String getContentSignature() {
		return contentSignature;
	}
	
	@JsonProperty
	public MetadataSignatureType getMetadataSignatureType() {
		return metadataSignatureType;
	}
	
	@JsonProperty
	public String getMetadataSignature() {
		return metadataSignature;
	}
	
	/**
	 * Written out through JsonDateSerializer instead of Jackson's default Date handling.
	 */
	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public Date getCreatedWhen() {
		// Returns a copy, so callers cannot change the stored date. Returns null when createdWhen
		// was not set.
		return createdWhen == null ? null : (Date) createdWhen.clone() ;
	}

	@JsonSerialize(using = JsonDateSerializer.class)
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public Date getModifiedWhen() {
		// Same copy rule as getCreatedWhen: returns null when modifiedWhen was not set.
		return modifiedWhen == null ? null : (Date) modifiedWhen.clone() ;
	}
	
	@JsonProperty(value = "size")
	public Long getSize() {
		return size;
	}
	
	@JsonProperty(value = "blockSize")
	public Integer getBlockSize() {
		return blockSize;
	}
	
	@JsonProperty(value = "hasRevisions")
	public Boolean getHasRevisions() {
		return hasRevisions;
	}

	@JsonProperty(value = "workspaceType")
	public String getWorkspaceType() {
		return workspaceType;
	}

	/**
	 * Jackson creates this Builder, calls the annotated methods whose properties are present in
	 * the input, and then calls build(). Fields for absent properties stay null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

    	private String scopedAssetId;
		private String name;
		private String extension;
		private String revId;
		private String type;
		private String status;
		private ContentSignatureType contentSignatureType;
		private String contentSignature;
		private MetadataSignatureType metadataSignatureType;
		private String metadataSignature;
		private Date createdWhen;
		private Date modifiedWhen;
		private Long size;
		private Integer blockSize;
		private Boolean hasRevisions;
		private String workspaceType;

		/**
		 * The method name differs in case from the field, but the explicit "assetId" ties it to
		 * the JSON property of that name.
		 */
		@JsonProperty(value = "assetId")
		public Builder scopedassetId(final String assetId) {
			scopedAssetId = assetId;
			return this;
		}

		@JsonProperty
		public Builder name(final String name)  {
			this.name = name;
			return this;
		}

		@JsonProperty
		public Builder extension(final String extension)  {
			this.extension = extension;
			return this;
		}

		/**
		 * Accepts the revision id as text, with no numeric parsing.
		 */
		@JsonProperty
		public Builder revId(final String revId) {
			this.revId = revId;
			return this;
		}

		@JsonProperty
		public Builder type(final String type)  {
			this.type = type;
			return this;
		}

		@JsonProperty
		public Builder status(final String status)  {
			this.status = status;
			return this;
		}

		@JsonProperty
		public Builder contentSignatureType(final ContentSignatureType contentSignatureType)  {
			this.contentSignatureType = contentSignatureType;
			return this;
		}

		@JsonProperty
		public Builder contentSignature(final String contentSignature)  {
			this.contentSignature = contentSignature;
			return this;
		}

		@JsonProperty
		public Builder metadataSignatureType(final MetadataSignatureType metadataSignatureType)  {
			this.metadataSignatureType = metadataSignatureType;
			return this;
		}

		@JsonProperty
		public Builder metadataSignature(final String metadataSignature)  {
			this.metadataSignature = metadataSignature;
			return this;
		}

		/**
		 * Incoming JSON text is turned into a Date by JsonDateDeserializer before this method
		 * stores its copy.
		 */
		@JsonSerialize(using = JsonDateSerializer.class)
		@JsonDeserialize(using = JsonDateDeserializer.class)
		public Builder createdWhen(final Date createdWhen) {
			// Stores a copy, so later changes to the caller's Date do not reach the summary. A
			// null argument, including a JSON null, leaves the date unset.
			this.createdWhen = createdWhen == null ? null : (Date) createdWhen.clone() ;
			return this;
		}

		@JsonSerialize(using = JsonDateSerializer.class)
		@JsonDeserialize(using = JsonDateDeserializer.class)
		public Builder modifiedWhen(final Date modifiedWhen) {
			// Same rule as createdWhen: the value is copied, and null leaves the date unset.
			this.modifiedWhen = modifiedWhen == null ? null : (Date) modifiedWhen.clone() ;
			return this;
		}

		@JsonProperty(value = "size")
		public Builder size(final Long size) {
			this.size = size;
			return this;
		}

		/**
		 * Takes an Integer, so a JSON value beyond the int range cannot be held here.
		 */
		@JsonProperty(value = "blockSize")
		public Builder blockSize(final Integer blockSize) {
			this.blockSize = blockSize;
			return this;
		}
		
		@JsonProperty(value = "hasRevisions")
		public Builder hasRevisions(final Boolean hasRevs) {
			this.hasRevisions = hasRevs;
			return this;
		}

		@JsonProperty(value = "workspaceType")
		public Builder workspaceType(final String wspceType) {
			this.workspaceType = wspceType;
			return this;
		}
		

		/**
		 * Each call returns a new summary. The dates are not copied again here, but later calls to
		 * this Builder's setters replace the stored Date instead of changing it, so earlier
		 * summaries keep their values.
		 */
		public AssetMetadataSummary build()  {
			return new AssetMetadataSummary(this);
		}
    }

	
}
