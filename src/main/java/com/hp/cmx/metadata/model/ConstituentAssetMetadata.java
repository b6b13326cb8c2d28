/*
 * Pairs an asset's metadata with its status as a constituent; Jackson reads it through the same
 * Builder used in code. The status is a ConstituentAssetStatus, which JSON carries by constant
 * name rather than by its numeric value. Either part may be null, in which case it is omitted from
 * output. Equality and hashing use both parts.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetMetadata;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ConstituentAssetMetadata.Builder.class)
public final class ConstituentAssetMetadata {

    /**
     * Not declared final, but only the constructor assigns these fields, so an instance does not
     * change after build().
     */
    private AssetMetadata assetMetadata;
    private ConstituentAssetStatus constituentAssetStatus;

    private ConstituentAssetMetadata(final Builder builder) {
        this.assetMetadata = builder.assetMetadata;
        this.constituentAssetStatus = builder.constituentAssetStatus;
    }

    @JsonProperty
    public AssetMetadata getAssetMetadata() {
        return assetMetadata;
    }

    @JsonProperty
    public ConstituentAssetStatus getConstituentAssetStatus() {
        return constituentAssetStatus;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null)
            return false;

        if (getClass() != other.getClass()) {
            return false;
        }

        final ConstituentAssetMetadata otherBlock = (ConstituentAssetMetadata) other;

        // Two instances are equal when both the metadata and the status match; the metadata part
        // relies on AssetMetadata's own equals.
        return Objects.equal(this.assetMetadata, otherBlock.assetMetadata) &&
                Objects.equal(this.constituentAssetStatus, otherBlock.constituentAssetStatus);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping hashing consistent with
        // equality.
        return Objects.hashCode(
                this.assetMetadata,
                this.constituentAssetStatus);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("AssetMetadata", this.assetMetadata)
                .add("ConstituentAssetStatus", this.constituentAssetStatus)
                .toString();
    }

    /**
     * Builds the object of ConstituentAssetMetadata
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private AssetMetadata assetMetadata;
        private ConstituentAssetStatus constituentAssetStatus;

        /**
         * @param assetMetadata
         *  The asset metadata
         *
         * @return
         *  Builder
         */
        @JsonProperty
        public Builder assetMetadata(final AssetMetadata assetMetadata) {
            this.assetMetadata = assetMetadata;

            return this;
        }

        /**
         * @param constituentAssetStatus
         *  The constituent asset status
         *
         * @return
         *  Builder
         */
        @JsonProperty
        public Builder constituentAssetStatus(final ConstituentAssetStatus constituentAssetStatus) {
            // Accepts null, which leaves the status out of the JSON rather than writing UNKNOWN.
            this.constituentAssetStatus = constituentAssetStatus;

            return this;
        }

        /**
         * @return
         *  ConstituentAssetMetadata
         */
        public ConstituentAssetMetadata build() {
            // Each call makes a new instance from the builder's current values, so one builder can
            // produce several independent results.
            return new ConstituentAssetMetadata(this);
        }
    }
}
