/*
 * Holds the list of block upload types from a response body. Jackson reads it through the nested
 * Builder, and null values are left out when it is written. Unlike AssetMetadataSummaryList, it
 * has no default list.
 */
package com.hp.cmx.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.BlockUploadType;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = BlockUploadTypes.Builder.class)
public final class BlockUploadTypes {
	/**
	 * Null when the input had no blockUploadTypes property.
	 */
	private final List<BlockUploadType> blockUploadTypes;

	@JsonProperty
	public List<BlockUploadType> getBlockUploadTypes() {
		return blockUploadTypes;
	}

	public static class Builder {
		private List<BlockUploadType> blockUploadTypes;

		@JsonProperty
		public Builder blockUploadTypes(final List<BlockUploadType> blockUploadTypes) {
			this.blockUploadTypes = blockUploadTypes;
			return this;
		}

		public BlockUploadTypes build() {
			return new BlockUploadTypes(this);
		}
	}

	private BlockUploadTypes(final Builder builder) {
		this.blockUploadTypes = builder.blockUploadTypes;
	}
}
