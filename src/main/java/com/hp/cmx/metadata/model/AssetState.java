/*
 * Describes an asset's identity, revision and status, with an optional lease carried alongside but
 * kept out of JSON. Instances come from the Builder: build() gives no lease and build(lease)
 * attaches one. Jackson uses the same Builder to read the three JSON fields and writes them in the
 * order assetId, revId, status. The lease can also be replaced later through the package-private
 * setLease, which is why the fields are not final. Equality, hashing and toString use only the
 * three identity fields, so two states that differ only by lease compare equal.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetState.Builder.class)
@JsonPropertyOrder({"assetId", "revId", "status"})
public final class AssetState {

    private ScopedAssetId assetId;
    private RevId revId;
    private AssetStatus status;
    // Not part of JSON in either direction: the getter and setter are @JsonIgnore and the Builder
    // has no lease property, so a deserialized state always starts with a null lease.
    private AssetLease lease;

    private AssetState(final Builder builder, final AssetLease lease) {
        this.assetId = builder.assetId;
        this.revId = builder.revId;
        this.status = builder.status;
        this.lease = lease;
    }

    private AssetState(final Builder builder) {
        this.assetId = builder.assetId;
        this.revId = builder.revId;
        this.status = builder.status;
        this.lease = null;
    }

    private AssetState() {
        this.lease = null;
    }

    @JsonProperty
    public ScopedAssetId getAssetId() {
        return this.assetId;
    }

    @JsonProperty
    public RevId getRevId() {
        return this.revId;
    }

    @JsonProperty
    public AssetStatus getStatus() {
        return this.status;
    }

    @JsonIgnore
    public AssetLease getLease() {
        return this.lease;
    }

    @JsonIgnore
    void setLease(final AssetLease lease) {
        this.lease = lease;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }

        if (this.getClass() != other.getClass()) {
            return false;
        }

        final AssetState otherAssetState = (AssetState) other;

        // The lease is not compared, matching hashCode, so a state keeps the same hash when
        // setLease changes it while it sits in a hash-based collection.
        return Objects.equal(this.assetId, otherAssetState.assetId) &&
                Objects.equal(this.revId, otherAssetState.revId) &&
                Objects.equal(this.status, otherAssetState.status);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.assetId, this.revId, this.status);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("AssetId", this.assetId)
                .add("revId", this.revId)
                .add("status", this.status)
                .toString();
    }

    /**
     * Builds AssetState
     */
    public static class Builder {
        private ScopedAssetId assetId;
        private RevId revId;
        private AssetStatus status;

        /**
         * @param assetId
         *  Uniquely identifies asset within system
         *
         * @return
         *  Builder
         */
        @JsonProperty
        public Builder assetId(final ScopedAssetId assetId) {
            this.assetId = assetId;

            return this;
        }

        /**
         * @param revId
         *  The internal revision ID of the product master or asset.
         *
         * @return
         *  Builder
         */
        @JsonProperty
        public Builder revId(final RevId revId) {
            this.revId = revId;

            return this;
        }

        /**
         * @param status
         *  The status of the asset
         *
         * @return
         *  Builder
         */
        @JsonProperty
        public Builder status(final AssetStatus status) {
            this.status = status;

            return this;
        }

        /**
         * @return
         *  AssetState
         */
        public AssetState build() {
            return new AssetState(this);
        }

        /**
         * @param lease
         *  The lease for the asset
         *
         * @return
         *  AssetState with assigned lease
         */
        public AssetState build(final AssetLease lease) {
            // Sets the same fields as build() plus the given lease; passing null gives the same
            // result as build().
            return new AssetState(this, lease);
        }
    }
}
