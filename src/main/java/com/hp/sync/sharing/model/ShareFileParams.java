package com.hp.sync.sharing.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.RevId;

import javax.validation.constraints.NotNull;

/**
 * Represents a file
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=ShareFileParams.Builder.class)
public final class ShareFileParams {
    private final AssetId assetId;
    private final RevId revId;
    /**
     * Ignored by Jackson on both getter and builder, so it never appears in JSON and is null after
     * deserialization.
     */
    private final String fileName;
    /**
     * Null when not given; NON_NULL then leaves it out of the JSON.
     */
    private final Boolean suppressWarnings;

    private ShareFileParams(ShareFileParams.Builder builder) {
        this.assetId = builder.assetId;
        this.revId = builder.revId;
        this.fileName = builder.fileName;
        this.suppressWarnings = builder.suppressWarnings;
    }

    /**
     * Return the file asset id
     * @return the file asset id
     */
    @NotNull
    @JsonProperty("assetId")
    public AssetId getAssetId() {
        // Required by @NotNull for validation, but null if the builder never set it.
        return assetId;
    }

    /**
     * Return the file revision id
     * @return the file revision id
     */
    @NotNull
    @JsonProperty
    public RevId getRevId() {
        return revId;
    }

    /**
     * Return the file name - if it wasn't provided return null
     * @return the file name - if it wasn't provided return null
     */
    @JsonIgnore
    public String getFileName() {
        // Null after JSON deserialization.
        return fileName;
    }

    /**
     * Return the suppress warning flag
     * @return the suppress warning flag
     */
    @JsonProperty
    public Boolean getSuppressWarnings() {
        return suppressWarnings;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("assetId", assetId)
                .add("revId", revId)
                .add("fileName", fileName)
                .add("suppressWarnings", suppressWarnings)
                .toString();
    }

    @Override
    public int hashCode() {
        // Only assetId and revId count for hashing and equality, so params differing just in
        // fileName or suppressWarnings are equal, e.g. they collapse to one Set entry.
        return Objects.hashCode(assetId, revId);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ShareFileParams other = (ShareFileParams) obj;
        return Objects.equal(assetId, other.assetId)
                && Objects.equal(revId, other.revId);
    }

    /**
     * Builder for {@link ShareFileParams}
     */
    public static class Builder {
        private AssetId assetId;
        private RevId revId;
        private String fileName;
        private Boolean suppressWarnings;
        /**
         * Create an empty builder
         */
        public Builder() {
        }

        /**
         * Create builder and copy existing file params into the builder
         * @param shareFileParams file params to copy
         */
        public Builder(ShareFileParams shareFileParams) {
            // fileName is copied as well; it stays null when the source had none.
            this.assetId = shareFileParams.getAssetId();
            this.fileName = shareFileParams.getFileName();
            this.revId = shareFileParams.getRevId();
            this.suppressWarnings = shareFileParams.getSuppressWarnings();
        }

        /**
         * Sets the file asset id
         * @param assetId file asset id
         * @return the builder
         */
        @JsonProperty
        public Builder assetId(AssetId assetId) {
            this.assetId = assetId;
            return this;
        }

        /**
         * Sets the file revision id
         * @param revId file revision id
         * @return the builder
         */
        @JsonProperty
        public Builder revId(RevId revId) {
            this.revId = revId;
            return this;
        }

        /**
         * Sets the file name
         * @param fileName file name
         * @return the builder
         */
        @JsonIgnore
        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Sets the suppress warning flag
         * @param suppressWarnings suppress warning flag
         * @return the builder
         */
        @JsonProperty
        public Builder suppressWarnings(Boolean suppressWarnings) {
            this.suppressWarnings = suppressWarnings;
            return this;
        }

        /**
         * Create shared file params with the state of the builder
         * @return a shared file instance
         */
        public ShareFileParams build() {
            // No checks here: the @NotNull getters are enforced only when a bean validator runs on
            // the built object.
            return new ShareFileParams(this);
        }
    }
}
