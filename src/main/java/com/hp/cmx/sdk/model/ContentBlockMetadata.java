/*
 * Holds one content block's metadata and maps it to and from JSON with Jackson: signatures of the
 * raw and stored bytes and their types, compression type, wrapped block key, both sizes, upload
 * status and a reference location. Jackson deserializes through the nested Builder, calling its
 * @JsonProperty methods and then build(), which passes the builder to the private constructor.
 * Signatures, types, compression and sizes are final once built, while blockNumber, blockKey,
 * status and referenceLocation stay mutable through setters. Null fields are left out of
 * serialized output and unknown JSON properties are ignored. Instances sort by block number.
 */
package com.hp.cmx.sdk.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.sync.common.model.CompressionType;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.common.model.UploadBlockStatus;
import com.hp.sync.crypto.WrappedKey;

@JsonInclude(value=JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonDeserialize(builder=ContentBlockMetadata.Builder.class)
public final class ContentBlockMetadata implements
		Comparable<ContentBlockMetadata> {

	/**
	 * @return the blockNumber
	 */
	@JsonProperty
	
	public int getBlockNumber() {
		return blockNumber;
	}

	/**
	 * blockNumber feeds compareTo, equals and hashCode, so changing it while the instance sits in
	 * a sorted or hashed collection leaves that collection inconsistent.
	 */
	public void setBlockNumber(int aBlockNumber)
	{
		blockNumber = aBlockNumber;
	}
	
	/**
	 * @return the referenceLocation
	 */
	@JsonProperty
	
	public String getReferenceLocation() {
		return referenceLocation;
	}
	
	/**
	 * @param referenceLocation the referenceLocation to set
	 */
	public void setReferenceLocation(String referenceLocation) {
		this.referenceLocation = referenceLocation;
	}

	
	/**
	 * Mutable staging object used by callers and by Jackson alike. build() runs no checks, so any
	 * field never set ends up as 0 or null in the result.
	 */
	public static class Builder {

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

	

		/**
		 * Plain accessor pair that returns void, unlike the chained referenceLocation(String)
		 * below; both write the same field.
		 */
		public String getReferenceLocation() {
			return referenceLocation;
		}

		public void setReferenceLocation(String referenceLocation) {
			this.referenceLocation = referenceLocation;
		}

		public Builder() {
		}

		/**
		 * Seeds a builder from an existing instance, copying the signatures, compression type,
		 * sizes, location and the same WrappedKey reference. blockNumber and status are not
		 * copied, so they start at 0 and null unless set afterwards.
		 */
		public Builder(ContentBlockMetadata blockMetadata) {
			this.blockSignatureType = blockMetadata.getBlockSignatureType();
			this.blockSignature = blockMetadata.getBlockSignature();
			this.rawSignature = blockMetadata.getRawSignature();
			this.rawSignatureType = blockMetadata.getRawSignatureType();
			this.compressionType = blockMetadata.getCompressionType();
			this.rawDataSize = blockMetadata.getRawDataSize();
			this.dataSize = blockMetadata.getDataSize();
			this.referenceLocation = blockMetadata.getReferenceLocation();
			this.blockKey = blockMetadata.getBlockKey();
		}

		@JsonProperty
		public Builder blockNumber(int blockNumber) {
			this.blockNumber = blockNumber;
			return this;
		}

		@JsonProperty
		public Builder referenceLocation(String referenceLocation) {
			this.referenceLocation = referenceLocation;
			return this;
		}

		@JsonProperty
		public Builder blockSignatureType(
				ContentSignatureType blockSignatureType) {
			this.blockSignatureType = blockSignatureType;
			return this;
		}

		@JsonProperty
		public Builder blockSignature(String blockSignature) {
			this.blockSignature = blockSignature;
			return this;
		}

		@JsonProperty
		public Builder rawSignatureType(ContentSignatureType rawSignatureType) {
			this.rawSignatureType = rawSignatureType;
			return this;
		}
		
		@JsonProperty
		public Builder rawSignature(String rawSignature) {
			this.rawSignature = rawSignature;
			return this;
		}
		
		@JsonProperty
		public Builder compressionType(CompressionType compressionType) {
			this.compressionType = compressionType;
			return this;
		}

		@JsonProperty
		public Builder blockKey(WrappedKey blockKey) {
			this.blockKey = blockKey;
			return this;
		}

		/**
		 * Takes a primitive long that is boxed into the Long field, so once called the size is
		 * never null; if never called it stays null and is omitted from JSON.
		 */
		@JsonProperty
		public Builder rawDataSize(long rawDataSize) {
			this.rawDataSize = rawDataSize;
			return this;
		}

		@JsonProperty
		public Builder dataSize(long dataSize) {
			this.dataSize = dataSize;
			return this;
		}

		@JsonProperty
		public Builder status(UploadBlockStatus status) {
			this.status = status;
			return this;
		}

		public ContentBlockMetadata build() {
			return new ContentBlockMetadata(this);
		}

	}

	/**
	 * The four non-final fields are the ones with setters; the rest are fixed by the constructor.
	 */
	private UploadBlockStatus status;
	private int blockNumber;
	private WrappedKey blockKey;
	private final String rawSignature;
	private final ContentSignatureType rawSignatureType;
	private final String blockSignature;
	private final ContentSignatureType blockSignatureType;
	private final CompressionType compressionType;
	private final Long rawDataSize;
	private final Long dataSize;
	private String referenceLocation;

	/**
	 * The type of the signature of the block.
	 * 
	 */
	@JsonProperty
	public ContentSignatureType getBlockSignatureType() {
		return blockSignatureType;
	}

	/**
	 * The signature of the block.
	 * 
	 */
	@JsonProperty
	public String getBlockSignature() {
		return blockSignature;
	}

	/**
	 * The type of the signature of the raw block.
	 * 
	 */
	@JsonProperty
	public ContentSignatureType getRawSignatureType() {
		return rawSignatureType;
	}

	/**
	 * The signature of the raw block.
	 * 
	 */
	@JsonProperty
	public String getRawSignature() {
		return rawSignature;
	}

	/**
	 * The type of compression used on the data block.
	 * 
	 */
	@JsonProperty
	public CompressionType getCompressionType() {
		return compressionType;
	}

	/**
	 * The encryption key for the given data block.
	 * 
	 */
	@JsonProperty
	public WrappedKey getBlockKey() {
		return blockKey;
	}

	/**
	 * The encryption key for the given data block.
	 * 
	 */
	public void setBlockKey(WrappedKey aWrappedKey) {
		blockKey =  aWrappedKey;
	}

	/**
	 * The size of the raw data block after uncompression and decryption.
	 * 
	 */
	@JsonProperty("rawDataSize")
	public Long getRawDataSize() {
		return rawDataSize;
	}

	/**
	 * The size of the data block before uncompression and decryption.
	 * 
	 */
	@JsonProperty("dataSize")
	public Long getDataSize() {
		return dataSize;
	}

	/**
	 * The upload status of the block.
	 * 
	 */
	@JsonProperty
	public UploadBlockStatus getStatus() {
		return status;
	}


	/**
	 * Status can change after build so an existing instance's upload state can be updated in
	 * place; it takes part in equals and hashCode.
	 */
	@JsonProperty
	public void setStatus(UploadBlockStatus status) {
		this.status = status;
	}

	/**
	 * Copies each builder field straight across with no validation; the WrappedKey object is
	 * shared with the builder, not copied.
	 */
	private ContentBlockMetadata(Builder builder) {
		this.blockNumber = builder.blockNumber;
		this.blockSignatureType = builder.blockSignatureType;
		this.blockSignature = builder.blockSignature;
		this.rawSignature = builder.rawSignature;
		this.rawSignatureType = builder.rawSignatureType;
		this.compressionType = builder.compressionType;
		this.blockKey = builder.blockKey;
		this.rawDataSize = builder.rawDataSize;
		this.dataSize = builder.dataSize;
		this.status = builder.status;
		this.referenceLocation = builder.referenceLocation;
	}

	/**
	 * Equality needs the exact same class plus matching block number, both signature types and
	 * signatures, compression type, status and block key. rawDataSize, dataSize and
	 * referenceLocation take no part. The inline key test is null-safe in the same way as
	 * Objects.equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null)
			return false;

		if (getClass() != other.getClass())
			return false;
		final ContentBlockMetadata otherBlock = (ContentBlockMetadata) other;
                boolean blockKeysMatch =
                            blockKey != null ? blockKey.equals(otherBlock.blockKey) : 
                                    otherBlock.blockKey == null;
                  
		return Objects.equal(this.blockNumber, otherBlock.blockNumber)
				&& Objects.equal(this.blockSignatureType, otherBlock.blockSignatureType)
				&& Objects.equal(this.blockSignature, otherBlock.blockSignature)
				&& Objects.equal(this.rawSignatureType,otherBlock.rawSignatureType)
				&& Objects.equal(this.rawSignature, otherBlock.rawSignature)
				&& Objects.equal(this.compressionType, otherBlock.compressionType)
				&& Objects.equal(this.status, otherBlock.status)
                                && blockKeysMatch ;
	}

	/**
	 * Hashes a subset of the fields compared in equals, which keeps equal objects at equal hash
	 * codes.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.blockNumber, this.blockSignatureType,
				this.blockSignature, this.compressionType, this.blockKey,
				this.status);
	}

	/**
	 * Raw signature fields, sizes and referenceLocation are not printed; the key appears through
	 * its own toString, or null.
	 */
	@Override
	public String toString() {
		return Objects
				.toStringHelper(this)
				.add("Block Number", this.blockNumber)
				.add("Block Signature Type", this.blockSignatureType)
				.add("Block Signature", this.blockSignature)
				.add("Compression Type", this.compressionType)
				.add("Block Key", this.blockKey==null?null:this.blockKey.toString())
				.add("Status", this.status).toString();
	}

	/**
	 * Orders by the difference of block numbers; for blocks 3 and 7 it returns -4, so block 3
	 * sorts first. Two blocks with the same number compare as 0 even when equals is false because
	 * their signatures differ.
	 */
	@Override
	public int compareTo(ContentBlockMetadata other) {
		return blockNumber - other.blockNumber;
	}

}
