/*
 * Holds a list of block upload types for JSON exchange, with Jackson building instances through
 * the Builder. The list is stored as given, without copying. If the Builder never receives a list,
 * the field stays null and is left out of the JSON output.
 */
package com.hp.cmx.metadata.model;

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

    private final List<BlockUploadType> blockUploadTypes;

    private BlockUploadTypes(final Builder builder) {
        this.blockUploadTypes = builder.blockUploadTypes;
    }

    @JsonProperty
    public List<BlockUploadType> getBlockUploadTypes() {
        return blockUploadTypes;
    }

    /**
     * Builds BlockUploadTypes
     */
    public static class Builder {
        /**
         * Starts as null rather than an empty list, so calling build() without blockUploadTypes
         * yields a getter that returns null.
         */
        private List<BlockUploadType> blockUploadTypes;

        /**
         * @param blockUploadTypes
         *  a list of block upload types
         *
         * @return
         *  Builder
         */
        @JsonProperty
        public Builder blockUploadTypes(final List<BlockUploadType> blockUploadTypes) {
            this.blockUploadTypes = blockUploadTypes;

            return this;
        }

        /**
         * @return
         *  BlockUploadTypes
         */
        public BlockUploadTypes build() {
            // Each call returns a new instance that shares the builder's current list.
            return new BlockUploadTypes(this);
        }
    }
}
