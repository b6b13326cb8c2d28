/*
 * Carries what is sent to commit a pending upload, as an immutable JSON model: the upload id, the
 * wrapped content key, the block size, the set of block numbers and a client context string.
 * Jackson deserializes it through the nested Builder, whose chained setters fill fields that
 * build() hands to the private constructor. Null fields are omitted from output and unknown
 * properties are ignored on input.
 */
package com.hp.cmx.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.sync.crypto.WrappedKey;

import java.util.Set;

@JsonInclude(value=JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder=UploadCommitMetadata.Builder.class)
public final class UploadCommitMetadata {

	/**
	 * Builder fields start unset: blockSize is 0 and the rest are null until the matching method
	 * is called. build() does not validate them.
	 */
	public static class Builder {
		
		private String uploadId;
		private WrappedKey contentKey;
		private int blockSize;
		private Set<Integer> blocks;
		private String clientContext;
		

		@JsonProperty("uploadId")
		public Builder uploadId(String uploadId) {
			this.uploadId = uploadId;
			return this;
		}

		@JsonProperty("contentKey")
		public Builder contentKey(WrappedKey contentKey) {
			this.contentKey = contentKey;
			return this;
		}
		
		@JsonProperty
		public Builder blockSize(int blockSize) {
			this.blockSize = blockSize;
			return this;
		}

		@JsonProperty
		public Builder blocks(Set<Integer> blocks) {
			this.blocks = blocks;
			return this;
		}

		
		@JsonProperty
		public Builder clientContext(String clientContext) {
			this.clientContext = clientContext;
			return this;
		}

		public UploadCommitMetadata build() {
			return new UploadCommitMetadata(this);
		}
		
	}
	
	private final String uploadId;
	private final WrappedKey contentKey;
	private final int blockSize;
	private final Set<Integer> blocks;
	private final String clientContext;
	
	/**
	 * The id of the pending upload.
	 * 
	 */
	@JsonProperty("uploadId")
	public String getUploadId() {
		return uploadId;
	}
	
	/**
	 * The encryption key that was used to encrypt all blocks in this upload.
	 * 
	 */
	@JsonProperty("contentKey")
	public WrappedKey getContentKey() {
		return contentKey;
	}
	
	/**
	 * The block size used in the upload.
	 * 
	 */
	@JsonProperty
	public int getBlockSize() {
		return blockSize;
	}

	@JsonProperty
	public Set<Integer> getBlocks() {
		return blocks;
	}

	@JsonProperty
	public String getClientContext() {
		return clientContext;
	}

	/**
	 * The blocks set is kept by reference, so mutating the caller's set afterwards changes this
	 * object's equality and hash code.
	 */
	private UploadCommitMetadata(Builder builder ) {
		this.uploadId = builder.uploadId;
		this.contentKey = builder.contentKey;
		this.blockSize = builder.blockSize;
		this.blocks = builder.blocks;
		this.clientContext = builder.clientContext;
	}

	/**
	 * Compares uploadId, blockSize, blocks and contentKey, the last null-safely; clientContext is
	 * ignored, so commits that differ only in context are equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null)
			return false;
		
		if (this.getClass() != other.getClass())
			return false;
		
		final UploadCommitMetadata otherCommit = (UploadCommitMetadata) other;
		boolean keysMatch = contentKey == null ? otherCommit.contentKey == null : contentKey.equals(otherCommit.contentKey);
		return  Objects.equal(this.uploadId, otherCommit.uploadId)
				&& Objects.equal(this.blockSize, otherCommit.blockSize)
				&& Objects.equal(this.blocks, otherCommit.blocks)
		                && keysMatch;
	}
	
	/**
	 * Leaves contentKey out of the hash but stays consistent with equals, because equal objects
	 * always share uploadId, blockSize and blocks.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.uploadId,this.blockSize,this.blocks);
	}
	
	/**
	 * Prints only the id, block size and blocks; the content key and client context are not shown.
	 */
	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("Upload Identifier", this.uploadId)
				.add("Block Size", this.blockSize)
				.add("Blocks", this.blocks).toString();
	}
	

}
