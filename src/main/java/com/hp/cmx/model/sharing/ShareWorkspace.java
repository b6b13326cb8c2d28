/*
 * Holds the identifiers and wrapped workspace key for a shared workspace as a JSON value. Jackson
 * reads it through the nested Builder and writes it through the getters, leaving out null fields
 * and ignoring unknown properties. Callers build one with Builder, or start a Builder from an
 * existing instance, change a few fields and build a new one.
 */
package com.hp.cmx.model.sharing;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.crypto.WrappedKey;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder=ShareWorkspace.Builder.class)
public final class ShareWorkspace {

    private Id  userId;
    private LocalityId localityId;
    private Id  workspaceId;
    private WrappedKey wsKey;
    private AssetId shareRootAssetId;
    
    /**
     * Leaves every field null; only the Builder path fills them in.
     */
    public ShareWorkspace() {
    }

    private ShareWorkspace(Builder builder) {        
        userId = builder.userId;
        wsKey = builder.wsKey;
        localityId = builder.localityId;
        workspaceId = builder.workspaceId;
        shareRootAssetId = builder.shareRootAssetId;
    }

    public Id getUserId() {
        // Wraps the stored id in a new Id on each call rather than returning the field itself.
        return new Id(userId);
    }

    public WrappedKey getWsKey() {
        return wsKey;
    }

    public LocalityId getLocalityId() {
        return localityId;
    }

    public Id getWorkspaceId() {
        return workspaceId;
    }

    /**
     * The method has no get prefix, so this annotation is what exposes the value to JSON as
     * shareRootAssetId.
     */
    @JsonProperty("shareRootAssetId")
    public AssetId shareRootAssetId() {
        return shareRootAssetId;
    }
    
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("userId", userId)
                .add("localityId", localityId)
                .add("workspaceId", workspaceId)
                .add("wsKey", wsKey)
                .add("shareRootAssetId", shareRootAssetId)
                .toString();
    }

    public static class Builder {
        private Id userId;
        /**
         * Starts from WrappedKey.defaultKey(), so a builder that never calls wsKey still produces
         * a key; only an explicit wsKey(null) clears it.
         */
        private WrappedKey wsKey=WrappedKey.defaultKey();
        private LocalityId localityId;
        private Id  workspaceId;
        private AssetId shareRootAssetId;
        
        public Builder() {
        }

        /**
         * Seeds every field from an existing instance through its getters, so userId arrives as
         * the new Id that getUserId creates.
         */
        public Builder(ShareWorkspace shareWorkspace) {
            userId = shareWorkspace.getUserId();
            wsKey = shareWorkspace.getWsKey();
            localityId = shareWorkspace.getLocalityId();
            workspaceId = shareWorkspace.getWorkspaceId();
            shareRootAssetId = shareWorkspace.shareRootAssetId();
        }

        @JsonProperty
        public Builder userId(Id userId) {
            this.userId = userId;
            return this;
        }

        @JsonProperty
        public Builder localityId(LocalityId localityId) {
            this.localityId = localityId;
            return this;
        }

        @JsonProperty
        public Builder workspaceId(Id workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        @JsonProperty
        public Builder wsKey(WrappedKey wsKey) {
            // defensive copy
            if (wsKey != null) {
                // Keeps a new WrappedKey built from the key data instead of holding the caller's
                // object.
                this.wsKey = new WrappedKey(wsKey.getKeyData());
            } else {
                this.wsKey = null;
            }
            return this;
        }
        @JsonProperty
        public Builder shareRootAssetId(AssetId shareRootAssetId) {
            this.shareRootAssetId = shareRootAssetId;
            return this;
        }
        
        public ShareWorkspace build() {
            // Can be called more than once; each call copies the current builder fields into a new
            // instance.
            return new ShareWorkspace(this);            
        }
    }
}
