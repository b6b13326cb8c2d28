/*
 * Describes an upload's content layout: the upload it belongs to, a wrapped content key, the block
 * size and the set of block numbers, plus a client context string. Instances come from the nested
 * Builder, which Jackson uses for deserialization, while the getters drive serialization and null
 * fields are omitted. equals and hashCode both use the upload id, block size and blocks. equals
 * also checks the content key, and neither of them looks at clientContext.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.api.validation.FileGroup;
import com.hp.sync.crypto.WrappedKey;

import java.util.Set;

import javax.validation.constraints.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder= UploadManifest.Builder.class)
public final class UploadManifest {

    private final Id uploadId;
    private final WrappedKey contentKey;

    private final int blockSize;
    /**
     * Bean Validation enforces non-null here only when the FileGroup group is validated, so
     * default validation leaves blocks free to be null.
     */
    @NotNull(groups = FileGroup.class)
    private final Set<Integer> blocks;
    private final String clientContext;

    /**
     * This Builder is used to deserialize an UploadManifest
     */
    public static class Builder {

        /**
         * Defaults to Id.NONE, so a manifest whose JSON lacks uploadId still carries a non-null
         * id.
         */
        private Id uploadId = Id.NONE;
        private WrappedKey contentKey;
        private int blockSize;
        private Set<Integer> blocks;
        private String clientContext;

        @JsonProperty("uploadId")
        public Builder uploadId(final Id aUploadId) {
            uploadId = aUploadId;
            return this;
        }

        @JsonProperty("contentKey")
        public Builder contentKey(final WrappedKey aWrappedKey) {
            contentKey = aWrappedKey;
            return this;
        }

        @JsonProperty
        public Builder blockSize(final int aBlockSize) {
            blockSize = aBlockSize;
            return this;
        }

        /**
         * The set is kept as passed in, not copied. When deserializing, Jackson builds its own new
         * set for it.
         */
        @JsonProperty
        public Builder blocks(final Set<Integer> aBlocks) {
            blocks = aBlocks;
            return this;
        }

        @JsonProperty
        public Builder clientContext(final String aClientContext) {
            clientContext = aClientContext;
            return this;
        }

        public UploadManifest build() {
            return new UploadManifest(this);
        }
    }

    private UploadManifest(final Builder builder) {
        this.uploadId = builder.uploadId;
        this.contentKey = builder.contentKey;
        this.blockSize = builder.blockSize;
        this.blocks = builder.blocks;
        this.clientContext = builder.clientContext;
    }

    @JsonProperty("uploadId")
    public Id getUploadId() {
        return this.uploadId;
    }

    @JsonProperty("contentKey")
    public WrappedKey getContentKey() {
        return this.contentKey;
    }

    @JsonProperty
    public int getBlockSize() {
        return this.blockSize;
    }

    @JsonProperty
    public Set<Integer> getBlocks() {
        return this.blocks;
    }

    @JsonProperty
    public String getClientContext() {
        return this.clientContext;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }
        final UploadManifest otherManifest = (UploadManifest) other;
        // Handles a null key before delegating to WrappedKey.equals: two null keys match, and a
        // null key never matches a non-null one.
        boolean keysMatch = this.contentKey == null ?
                otherManifest.contentKey == null : this.contentKey.equals(otherManifest.contentKey);
        return Objects.equal(uploadId, otherManifest.uploadId)
                && Objects.equal(blockSize, otherManifest.blockSize)
                && Objects.equal(blocks, otherManifest.blocks)
				&& keysMatch;
    }

    @Override
    public int hashCode() {
        // contentKey is compared in equals but left out of the hash. This keeps the contract,
        // because equal manifests still agree on the three hashed fields.
        return Objects.hashCode(uploadId, blockSize, blocks);
    }

    @Override
    public String toString() {
        // Prints only the id, block size and blocks; the key and the client context are not
        // printed.
        return Objects.toStringHelper(this)
                .add("Upload Identifier", this.uploadId)
                .add("Block Size", this.blockSize)
                .add("Blocks", this.blocks)
                .toString();
    }

}
