/*
 * Holds one asset's metadata for the REST calls. Jackson writes it from the annotated getters and
 * reads it through the nested Builder: the Builder's annotated methods collect each property, then
 * build() passes the Builder to the constructor. Null properties are left out of the JSON, and
 * unknown incoming properties are ignored. The id is stored as scopedAssetId but travels as
 * assetId in both directions. Two setters can change the id and the metadata signature after
 * construction. Equality and hashing look only at the four signature fields.
 */
package com.hp.cmx.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.crypto.WrappedKey;

/** 
 *  This class represents metadata of an asset need for REST API.
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetMetadata.Builder.class)
public final class AssetMetadata {

	// Fields
	private String scopedAssetId;
	private String parentId;
	/**
	 * The boxed numbers revId, size, blockSize and numBlocks stay null until set. The Builder's
	 * primitive setters can fill them but cannot set them back to null; only the copy constructor
	 * can carry a null over.
	 */
	private Long revId;
	private String name;
	private String type;
	private String extension;
	private Long size;
	private Long blockSize;
	private String createdWhen;
	private String modifiedWhen;
	private String clientContext;
	private String description;
	private String createdBy;
	private String modifiedBy;
	private String status;
	private Long numBlocks;
	private WrappedKey contentKey;
	private String metadataSignature;
	private MetadataSignatureType metadataSignatureType;
	private String contentSignature;
	private ContentSignatureType contentSignatureType;
	private String sessionId;
	private String workspaceType;
	private String compoundType;
	private String localityId;
	private Boolean hasRevisions;

	@JsonProperty(value = "name")
	public String getName() {
		return name;
	}

	@JsonProperty(value = "parentId")
	public String getParentId() {
		return parentId;
	}

	@JsonProperty(value = "revId")
	public Long getRevId() {
		return revId;
	}


	/**
	 * The stored field is scopedAssetId, but it is published as "assetId", matching the Builder's
	 * assetId method. A serialize-then-deserialize round trip therefore keeps the id.
	 */
	@JsonProperty(value = "assetId")
	public String getAssetId() {
		return scopedAssetId;
	}

	/**
	 * Changes the id after the object is built. The id is not part of equals or hashCode, so an
	 * instance already held in a hash-based collection stays findable after this call.
	 */
	public void setScopedAssetId(final String assetId) {
		this.scopedAssetId = assetId;
	}

	@JsonProperty(value = "type")
	public String getType() {
		return type;
	}

	@JsonProperty(value = "extension")
	public String getExtension() {
		return extension;
	}

	@JsonProperty(value = "size")
	public Long getSize() {
		return size;
	}

	@JsonProperty(value = "blockSize")
	public Long getBlockSize() {
		return blockSize;
	}

	@JsonProperty(value = "createdWhen")
	public String getCreatedWhen() {
		return createdWhen;
	}

	@JsonProperty(value = "modifiedWhen")
	public String getModifiedWhen() {
		return modifiedWhen;
	}

	@JsonProperty(value = "clientContext")
	public String getClientContext() {
		return clientContext;
	}

	@JsonProperty(value = "description")
	public String getDescription() {
		return description;
	}

	@JsonProperty(value = "createdBy")
	public String getCreatedBy() {
		return createdBy;
	}

	@JsonProperty(value = "modifiedBy")
	public String getModifiedBy() {
		return modifiedBy;
	}

	@JsonProperty(value = "status")
	public String getStatus() {
		return status;
	}

	@JsonProperty(value = "numBlocks")
	public Long getNumBlocks() {
		return numBlocks;
	}

	@JsonProperty(value = "contentKey")
	public WrappedKey getContentKey() {
		return contentKey;
	}

	/**
	 * Get Metadata signature.
	 */
	@JsonProperty(value = "metadataSignature")
	public String getMetadataSignature() {
		return metadataSignature;
	}

	/**
	 * Set metadata signature
	 */
	public void setMetadataSignature(String metadataSignature) {
		// The signature is one of the four fields used by equals and hashCode. An instance used as
		// a HashMap key or kept in a HashSet must be removed before this call and added back
		// afterwards, or later lookups will miss it.
		this.metadataSignature = metadataSignature;
	}

	/**
	 * Get content signature.
	 */

	@JsonProperty(value = "contentSignature")
	public String getContentSignature() {
		return contentSignature;
	}

	/**
	 * Get metadata signature type.
	 */
	@JsonProperty(value = "metadataSignatureType")
	public MetadataSignatureType getMetadataSignatureType() {
		return metadataSignatureType;
	}

	@JsonProperty(value = "contentSignatureType")
	public ContentSignatureType getContentSignatureType() {
		return contentSignatureType;
	}

	@JsonProperty(value = "sessionId")
	public String getSessionId() {
		return sessionId;
	}

	@JsonProperty(value = "workspaceType")
	public String getWorkspaceType() {
		return workspaceType;
	}

	@JsonProperty(value = "compoundType")
	public String getCompoundType() {
		return compoundType;
	}

	@JsonProperty(value = "localityId")
	public String getLocalityId() {
		return localityId;
	}

	@JsonProperty(value = "hasRevisions")
	public Boolean getHasRevisions() {
		return hasRevisions;
	}

	/**
	 * Two metadata objects are equal when their metadata signature, content signature and both
	 * signature types match; every other field is ignored. For example, two records with different
	 * names and sizes but the same four signature values compare equal.
	 */
	@Override
	public boolean equals(final Object other) {
		if (other == null) {
			return false;
		}
		// Rejects any other runtime type before the cast below, which would otherwise throw
		// ClassCastException.
		if (this.getClass() != other.getClass()) {
			return false;
		}

		final AssetMetadata otherFileContentMetadata = (AssetMetadata) other;
		// Guava's Objects.equal treats two nulls as equal. Two instances that have no signatures
		// at all therefore compare equal.
		return Objects.equal(this.metadataSignature,
				otherFileContentMetadata.metadataSignature)
				&& Objects.equal(this.metadataSignatureType,
						otherFileContentMetadata.metadataSignatureType)
				&& Objects.equal(this.contentSignature,
						otherFileContentMetadata.contentSignature)
				&& Objects.equal(this.contentSignatureType,
						otherFileContentMetadata.contentSignatureType);
	}
	
	/**
	 * Hashes exactly the four fields that equals compares, so equal objects always get equal hash
	 * codes.
	 */
	@Override
    public int hashCode() {
        return Objects.hashCode(metadataSignature, metadataSignatureType, contentSignature, contentSignatureType);
    }

	/**
	 * Prints twelve of the fields, with the id under its published name "assetId". It leaves out
	 * revId, contentKey, sessionId, status, the block counts and the remaining descriptive fields.
	 */
	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("name", name)
				.add("type", type)
				.add("createdWhen", createdWhen)
				.add("modifiedWhen", modifiedWhen)
				.add("metadataSignature", metadataSignature)
				.add("metadataSignatureType", metadataSignatureType)
				.add("parentId", parentId)
				.add("assetId", getAssetId())
				.add("contentSignature", contentSignature)
				.add("contentSignatureType", contentSignatureType)
				.add("workspaceType", workspaceType)
				.add("size", size)
				.toString();
	}

	/**
	 * A mutable accumulator: each setter stores one value and returns the same Builder, so calls
	 * can be chained. Unknown JSON properties are ignored here as well, because deserialization
	 * runs through this class.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {

		// Fields
		private String assetId;
		private String parentId;
		private Long revId;
		private String name;
		private String type;
		private String extension;
		private Long size;
		private Long blockSize;
		private String createdWhen;
		private String modifiedWhen;
		private String clientContext;
		private String description;
		private String createdBy;
		private String modifiedBy;
		private String status;
		private Long numBlocks;
		private WrappedKey contentKey;
		private String metadataSignature;
		private MetadataSignatureType metadataSignatureType;
		private String contentSignature;
		private ContentSignatureType contentSignatureType;
		private String sessionId;
		private String workspaceType;
		private String compoundType;
		private String localityId;
		private Boolean hasRevisions;

		// Constructors
		public Builder() {
			// Nop
		}

		/**
		 * Starts a Builder from an existing instance by copying all 26 fields, including any value
		 * set through the two setters. References are shared rather than cloned, so the new
		 * Builder and the source point to the same WrappedKey.
		 */
		public Builder(final AssetMetadata metadata) {
			this.assetId = metadata.scopedAssetId;
			this.parentId = metadata.parentId;
			this.revId = metadata.revId;
			this.name = metadata.name;
			this.type = metadata.type;
			this.status = metadata.status;
			this.extension = metadata.extension;
			this.size = metadata.size;
			this.blockSize = metadata.blockSize;
			this.createdWhen = metadata.createdWhen;
			this.modifiedWhen = metadata.modifiedWhen;
			this.clientContext = metadata.clientContext;
			this.description = metadata.description;
			this.createdBy = metadata.createdBy;
			this.modifiedBy = metadata.modifiedBy;
			this.numBlocks = metadata.numBlocks;
			this.contentKey = metadata.contentKey;
			this.metadataSignature = metadata.metadataSignature;
			this.metadataSignatureType = metadata.metadataSignatureType;
			this.contentSignature = metadata.contentSignature;
			this.contentSignatureType = metadata.contentSignatureType;
			this.sessionId = metadata.sessionId;
			this.workspaceType = metadata.workspaceType;
			this.compoundType = metadata.compoundType;
			this.localityId = metadata.localityId;
			this.hasRevisions = metadata.hasRevisions;
		}

		/**
		 * The constructor moves this value into scopedAssetId, which getAssetId then returns.
		 */
		@JsonProperty
		public Builder assetId(String id) {
			this.assetId = id;
			return this;
		}

		@JsonProperty
		public Builder parentId(String id) {
			this.parentId = id;
			return this;
		}

		/**
		 * Takes a primitive, so the value is boxed into the Long field and this method cannot
		 * clear it back to null.
		 */
		@JsonProperty
		public Builder revId(long id) {
			this.revId = id;
			return this;
		}

		@JsonProperty
		public Builder name(String fileName) {
			this.name = fileName;
			return this;
		}

		@JsonProperty
		public Builder type(String fileType) {
			this.type = fileType;
			return this;
		}

		@JsonProperty
		public Builder size(long fileSize) {
			this.size = fileSize;
			return this;
		}

		@JsonProperty
		public Builder extension(String fileExtension) {
			this.extension = fileExtension;
			return this;
		}

		@JsonProperty
		public Builder blockSize(long size) {
			this.blockSize = size;
			return this;
		}

		@JsonProperty
		public Builder modifiedWhen(String modDate) {
			this.modifiedWhen = modDate;
			return this;
		}

		@JsonProperty
		public Builder createdWhen(String creationTime) {
			this.createdWhen = creationTime;
			return this;
		}

		@JsonProperty
		public Builder clientContext(String context) {
			this.clientContext = context;
			return this;
		}

		@JsonProperty
		public Builder description(String desc) {
			this.description = desc;
			return this;
		}

		@JsonProperty
		public Builder createdBy(String owner) {
			this.createdBy = owner;
			return this;
		}

		@JsonProperty
		public Builder modifiedBy(String adminUser) {
			this.modifiedBy = adminUser;
			return this;
		}

		@JsonProperty
		public Builder status(String state) {
			this.status = state;
			return this;
		}

		/**
		 * Stored as given. Nothing here checks it against size or blockSize.
		 */
		@JsonProperty
		public Builder numBlocks(long totalBlocks) {
			this.numBlocks = totalBlocks;
			return this;
		}

		@JsonProperty
		public Builder contentKey(WrappedKey cKey) {
			this.contentKey = cKey;
			return this;
		}

		@JsonProperty
		public Builder metadataSignature(String metadataSig) {
			this.metadataSignature = metadataSig;
			return this;
		}

		@JsonProperty
		public Builder metadataSignatureType(MetadataSignatureType metadataSigType) {
			this.metadataSignatureType = metadataSigType;
			return this;
		}

		@JsonProperty
		public Builder contentSignatureType(ContentSignatureType contentSigType) {
			this.contentSignatureType = contentSigType;
			return this;
		}

		@JsonProperty
		public Builder contentSignature(String contentSig) {
			this.contentSignature = contentSig;
			return this;
		}

		@JsonProperty
		public Builder sessionId(String sessionId) {
			this.sessionId = sessionId;
			return this;
		}

		@JsonProperty
		public Builder workspaceType(String workspaceType) {
			this.workspaceType = workspaceType;
			return this;
		}
		
		@JsonProperty
		public Builder compoundType(String compoundType) {
			this.compoundType = compoundType;
			return this;
		}
		
		@JsonProperty
		public Builder localityId(String localityId) {
			this.localityId = localityId;
			return this;
		}
		
		/**
		 * Unlike the numeric setters, this takes a Boolean, so null can be passed to leave the
		 * flag unset.
		 */
		@JsonProperty
		public Builder hasRevisions(Boolean hasRev) {
			this.hasRevisions = hasRev;
			return this;
		}
		
		/**
		 * Each call makes a new AssetMetadata from the current Builder values. A Builder reused
		 * after build() gives instances that share any object references, such as contentKey.
		 */
		public AssetMetadata build() {
			return new AssetMetadata(this);
		}
	}

	// Constructors
	public AssetMetadata(final Builder builder) {
		// Public and without validation: every field is copied as it stands, and any of them may
		// be null.
		this.scopedAssetId = builder.assetId;
		this.parentId = builder.parentId;
		this.revId = builder.revId;
		this.name = builder.name;
		this.type = builder.type;
		this.status = builder.status;
		this.extension = builder.extension;
		this.size = builder.size;
		this.blockSize = builder.blockSize;
		this.createdWhen = builder.createdWhen;
		this.modifiedWhen = builder.modifiedWhen;
		this.clientContext = builder.clientContext;
		this.description = builder.description;
		this.createdBy = builder.createdBy;
		this.modifiedBy = builder.modifiedBy;
		this.numBlocks = builder.numBlocks;
		this.contentKey = builder.contentKey;
		this.metadataSignature = builder.metadataSignature;
		this.metadataSignatureType = builder.metadataSignatureType;
		this.contentSignature = builder.contentSignature;
		this.contentSignatureType = builder.contentSignatureType;
		this.sessionId = builder.sessionId;
		this.workspaceType = builder.workspaceType;
		this.compoundType = builder.compoundType;
		this.localityId = builder.localityId;
		this.hasRevisions = builder.hasRevisions;
	}
}
