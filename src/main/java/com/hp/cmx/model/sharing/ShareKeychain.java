/*
 * Immutable bundle of a share's identifiers and its two wrapped keys (share key and workspace
 * key), plus the locality and the creator's id. It is built only through the nested Builder, which
 * Jackson also uses when reading JSON. Every field is written to and read from JSON under its
 * property name, and null fields are left out of the output. The copy-constructing Builder lets a
 * caller take an existing keychain and replace single fields before building a new one.
 */
package com.hp.cmx.model.sharing;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.crypto.WrappedKey;

/**
 * Object holding the ids and wrapped keys of a share.  Share keychain objects are also called <b>keychains</b>.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = ShareKeychain.Builder.class)
public final class ShareKeychain {
    private final Id shareId;
    private final WrappedKey shareKey;
    private final LocalityId localityId;
    private final Id workspaceId;
    private final WrappedKey wsKey;
    private final Id createdBy;

    /**
     * Assigns each builder field once; the fields are independent, so the order of the assignments
     * does not matter.
     */
    private ShareKeychain(final Builder builder) {
        this.shareId = builder.shareId;
        this.shareKey = builder.shareKey;
        this.localityId = builder.localityId;
        this.wsKey = builder.wsKey;
        this.createdBy = builder.createdBy;
        this.workspaceId = builder.workspaceId;
    }

    /*********************************************************************
    * Share keychain fields
    *********************************************************************/
    @JsonProperty
    public Id getShareId() { return shareId; }

    @JsonProperty
    public WrappedKey getShareKey() { return shareKey; }

    @JsonProperty
    public LocalityId getLocalityId() { return localityId; }

    @JsonProperty
    public WrappedKey getWsKey() { return wsKey; }

    @JsonProperty
    public Id getCreatedBy() { return createdBy; }

    @JsonProperty
    public Id getWorkspaceId() {
        return workspaceId;
    }

    @Override
    public String toString() {
        // Prints only shareId, so the wrapped keys and the other ids never appear in log or debug
        // text built from this object.
        return Objects.toStringHelper(this)
                .add("shareId", getShareId())
                .toString();
    }

    /**
     * Setters store references as passed and return this for chaining; no field is required, and
     * unset fields become null.
     */
    public static class Builder {
        private Id shareId;
        private WrappedKey shareKey;
        private LocalityId localityId;
        private WrappedKey wsKey;
        private Id createdBy;
        private Id workspaceId;

        public Builder() {
        }

        /**
         * Copies all six fields through the getters; the WrappedKey and Id objects are shared
         * between the source and the builder, not duplicated.
         */
        public Builder(ShareKeychain shareKeychain) {
            shareId = shareKeychain.getShareId();
            shareKey = shareKeychain.getShareKey();
            localityId = shareKeychain.getLocalityId();
            wsKey = shareKeychain.getWsKey();
            createdBy = shareKeychain.getCreatedBy();
            workspaceId = shareKeychain.getWorkspaceId();
        }

        @JsonProperty
        public Builder shareId(Id shareId) {
            this.shareId = shareId;
            return this;
        }

        @JsonProperty
        public Builder shareKey(WrappedKey shareKey) {
            this.shareKey = shareKey;
            return this;
        }

        @JsonProperty
        public Builder localityId(LocalityId localityId) {
            this.localityId = localityId;
            return this;
        }

        @JsonProperty
        public Builder wsKey(WrappedKey wsKey) {
            this.wsKey = wsKey;
            return this;
        }

        @JsonProperty
        public Builder createdBy(Id createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        @JsonProperty
        public Builder workspaceId(Id workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        /**
         * Can be called more than once; each call yields a separate keychain holding the builder's
         * current values.
         */
        public ShareKeychain build() {
            return new ShareKeychain(this);
        }
    }
}
