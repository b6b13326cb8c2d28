/*
 * Holds the outcome of a restore: three counts (assets restored, conflicts created, assets
 * forbidden) and two lists naming the conflicting and the forbidden assets. Jackson reads it
 * through the nested Builder, calling the @JsonProperty setter for each field present in the input
 * and then build(). Code can drive the same Builder directly. The class has no setters, so values
 * are fixed once built. Output omits null fields, so a count never set on the builder is left out
 * of the JSON rather than written as 0. equals, hashCode and toString all cover the same five
 * fields.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.hp.cmx.model.metadata.ScopedAssetId;

import java.util.List;

/**
 * NON_NULL drops unset counts and lists from the output, and ignoreUnknown lets the input carry
 * extra fields without failing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = RestoredAssetsInfo.Builder.class)
public final class RestoredAssetsInfo {

    /**
     * The counts are boxed Long so that null can mean "not provided", which the NON_NULL rule then
     * omits.
     */
    private Long assetsRestored;
    private Long assetConflictsCreated;
    private Long assetsForbidden;
    private List<RestoredAssetMetadata> conflictingAssets;
    private List<ScopedAssetId> forbiddenAssets;

    public static class Builder {
        private Long assetsRestored;
        private Long assetConflictsCreated;
        private Long assetsForbidden;
        private List<RestoredAssetMetadata> conflictingAssets;
        private List<ScopedAssetId> forbiddenAssets;

        /**
         * Takes a primitive and boxes it, so once this is called the count is never null.
         */
        @JsonProperty
        public Builder assetsRestored(final long totalAssets) {
            this.assetsRestored = totalAssets;
            return this;
        }

        @JsonProperty
        public Builder assetConflictsCreated(final long totalAssetConflicts) {
            this.assetConflictsCreated = totalAssetConflicts;
            return this;
        }

        @JsonProperty
        public Builder assetsForbidden(final long totalAssetsForbidden) {
            this.assetsForbidden = totalAssetsForbidden;
            return this;
        }

        /**
         * copyOf makes an immutable copy, so later changes to the caller's list do not reach this
         * object, and getConflictingAssets returns a list that cannot be modified. A null list or
         * a null element makes copyOf throw NullPointerException.
         */
        @JsonProperty
        public Builder conflictingAssets(final List<RestoredAssetMetadata> assetsConflicted) {
            this.conflictingAssets = ImmutableList.copyOf(assetsConflicted);
            return this;
        }

        /**
         * Follows the same copying rule as conflictingAssets: the stored list is an immutable
         * snapshot, and nulls are rejected.
         */
        @JsonProperty
        public Builder forbiddenAssets(final List<ScopedAssetId> forbiddenAssets) {
            this.forbiddenAssets = ImmutableList.copyOf(forbiddenAssets);
            return this;
        }

        /**
         * Nothing is validated here, so any field never set stays null in the result.
         */
        public RestoredAssetsInfo build() {
            return new RestoredAssetsInfo(this);
        }
    }

    private RestoredAssetsInfo(Builder builder) {
        this.assetsRestored = builder.assetsRestored;
        this.assetConflictsCreated = builder.assetConflictsCreated;
        this.assetsForbidden = builder.assetsForbidden;
        this.conflictingAssets = builder.conflictingAssets;
        this.forbiddenAssets = builder.forbiddenAssets;
    }

    @JsonProperty
    public Long getAssetsRestored() {
        return this.assetsRestored;
    }

    @JsonProperty
    public Long getAssetConflictsCreated() {
        return this.assetConflictsCreated;
    }

    @JsonProperty
    public Long getAssetsForbidden() {
        return this.assetsForbidden;
    }

    @JsonProperty
    public List<RestoredAssetMetadata> getConflictingAssets() {
        return this.conflictingAssets;
    }

    @JsonProperty
    public List<ScopedAssetId> getForbiddenAssets() {
        return this.forbiddenAssets;
    }

    /**
     * Compares the exact runtime class, then each field with null-safe Objects.equal. The lists
     * compare element by element, in order.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }

        if (this.getClass() != other.getClass()) {
            return false;
        }

        final RestoredAssetsInfo otherRestoredAssets = (RestoredAssetsInfo) other;

        return Objects.equal(this.assetsRestored, otherRestoredAssets.assetsRestored) &&
                Objects.equal(this.assetConflictsCreated, otherRestoredAssets.assetConflictsCreated) &&
                Objects.equal(this.assetsForbidden, otherRestoredAssets.assetsForbidden) &&
                Objects.equal(this.conflictingAssets, otherRestoredAssets.conflictingAssets) &&
                Objects.equal(this.forbiddenAssets, otherRestoredAssets.forbiddenAssets);
    }

    /**
     * Hashes the same five fields that equals compares, so equal instances give equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.assetsRestored, this.assetConflictsCreated, this.assetsForbidden,
                this.conflictingAssets, this.forbiddenAssets);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("Total assets restored", this.assetsRestored)
                .add("Total assetConflicts created", this.assetConflictsCreated)
                .add("Total assetForbidden", this.assetsForbidden)
                .add("Conflicting assets", this.conflictingAssets)
                .add("Forbidden assets", this.forbiddenAssets)
                .toString();
    }
}
