/*
 * Immutable JSON request body that names the file revision to share: a scoped asset id, a
 * revision, an optional suppressWarnings flag, and a file name that never appears in JSON. Jackson
 * creates instances through the nested Builder, and code can also build one from the domain
 * ShareFileParams plus a locality. getShareFileParams converts back by removing the locality from
 * the asset id. Equality and hashing use only the asset id and revision.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.sharing.model.ShareFileParams;

import javax.validation.constraints.NotNull;

@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = APIShareFileParams.Builder.class)
public final class APIShareFileParams {

    private final ScopedAssetId assetId;
    private final RevId revId;
    private final String fileName;
    private final Boolean suppressWarnings;

    private APIShareFileParams(Builder builder) {
        this.assetId = builder.assetId;
        this.revId = builder.revId;
        this.fileName = builder.fileName;
        this.suppressWarnings = builder.suppressWarnings;
    }

    @NotNull
	@JsonProperty("assetId")
    public ScopedAssetId getAssetId() {
        return assetId;
    }

    @NotNull
	@JsonProperty
    public RevId getRevId() {
        return revId;
    }

    @JsonIgnore
    public String getFileName() {
        return fileName;
    }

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
        // Uses the same two fields as equals, so fileName and suppressWarnings never affect
        // hashing or equality.
        return Objects.hashCode(assetId, revId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }

        if (this.getClass() != obj.getClass()) { return false; }

        APIShareFileParams otherParams = (APIShareFileParams) obj;

        return Objects.equal(this.assetId, otherParams.assetId) &&
            Objects.equal(this.revId, otherParams.revId);
    }
    
    /**
     * Unwraps the ScopedAssetId to its plain AssetId, with null staying null, and copies the other
     * three fields, including the file name that JSON never carries.
     */
    @JsonIgnore
    public ShareFileParams getShareFileParams() {
    	AssetId sharedFileAssetId = null; 
    	    	
    	if (assetId != null) {
    		sharedFileAssetId = assetId.getAssetId();
    	}
    	
    	return new ShareFileParams.Builder()
	    	.assetId(sharedFileAssetId)
	    	.fileName(getFileName())
	    	.revId(getRevId())
	    	.suppressWarnings(getSuppressWarnings())
	    	.build();
    }

    @JsonInclude(Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private ScopedAssetId assetId;
        private RevId revId;
        private String fileName;
        private Boolean suppressWarnings;

        public Builder() {
        }

        /**
         * Copy constructor; all four fields, fileName included, are read through the getters.
         */
        public Builder(APIShareFileParams apishareFileParams) {
            this.assetId = apishareFileParams.getAssetId();
            this.fileName = apishareFileParams.getFileName();
            this.revId = apishareFileParams.getRevId();
            this.suppressWarnings = apishareFileParams.getSuppressWarnings();
        }

        /**
         * fromParts is called even when localityId or the asset id is null.
         */
        public Builder(ShareFileParams shareFileParams, LocalityId localityId) {
            this.assetId = ScopedAssetId.fromParts(localityId, shareFileParams.getAssetId());
            this.fileName = shareFileParams.getFileName();
            this.revId = shareFileParams.getRevId();
            this.suppressWarnings = shareFileParams.getSuppressWarnings();
        }

        @JsonProperty
        public Builder assetId(ScopedAssetId assetId) {
            this.assetId = assetId;
            return this;
        }

        @JsonProperty
        public Builder revId(RevId revId) {
            this.revId = revId;
            return this;
        }

        @JsonIgnore
        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        @JsonProperty
        public Builder suppressWarnings(Boolean suppressWarnings) {
            this.suppressWarnings = suppressWarnings;
            return this;
        }

        public APIShareFileParams build() {
            return new APIShareFileParams(this);
        }
    }
}
