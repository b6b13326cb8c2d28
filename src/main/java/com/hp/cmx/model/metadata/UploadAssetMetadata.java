/*
 * Carries upload details between JSON and code: current and previous asset metadata, a client
 * context, an upload status and an ea status flag. Jackson builds it through the Builder and skips
 * the upload status in both directions, so that status is set only in code. Ea status and upload
 * status can still be changed after build. equals compares the two metadata fields, the client
 * context and ea status, and ignores upload status. hashCode uses only the first three, which
 * equal objects always share.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonDeserialize(builder=UploadAssetMetadata.Builder.class)
public final class UploadAssetMetadata {
	private AssetMetadata assetMetadata;
	private AssetMetadata previousAssetMetadata;
	private String clientContext;
	private UploadAssetStatus uploadAssetStatus;
	private Boolean eaStatus;

	private UploadAssetMetadata(Builder builder) {
		assetMetadata = builder.assetMetadata;
		previousAssetMetadata = builder.previousAssetMetadata;
		clientContext = builder.clientContext;
		uploadAssetStatus = builder.uploadAssetStatus;
		eaStatus = builder.eaStatus;
	}

	@JsonProperty
	public AssetMetadata getAssetMetadata() {
		return assetMetadata;
	}
	
	@JsonProperty
	public AssetMetadata getPreviousAssetMetadata() {
		return previousAssetMetadata;
	}

	@JsonProperty
	public String getClientContext() {
		return clientContext;
	}

	@JsonProperty
	public Boolean getEaStatus() {
    	return eaStatus;	
    }

	/**
	 * Set the ea status.
	 */
    public void setEaStatus(Boolean eaStatus) {
    	// Changing ea status can change equals results but never hashCode, so an instance already
    	// held in a hash set can still be found.
    	this.eaStatus = eaStatus;	
    }
    
    // Field annotated with @JsonIgnore will not get serialized/Deserialized
    @JsonIgnore
    public UploadAssetStatus getUploadAssetStatus(){
        return uploadAssetStatus;
    }
    
    public void setUploadAssetStatus(UploadAssetStatus uploadAssetStatus) {
        // Upload status plays no part in equals or hashCode, so changing it does not affect hashed
        // collections.
        this.uploadAssetStatus = uploadAssetStatus;
       }

    
    
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (this.getClass() != other.getClass()) {
			return false;
		}

		UploadAssetMetadata otherUploadAssetMetadata = (UploadAssetMetadata)other;
		return Objects.equal(this.assetMetadata, otherUploadAssetMetadata.assetMetadata) &&
				Objects.equal(this.previousAssetMetadata, otherUploadAssetMetadata.previousAssetMetadata) &&
				Objects.equal(this.clientContext, otherUploadAssetMetadata.clientContext)&&
				Objects.equal(this.eaStatus, otherUploadAssetMetadata.eaStatus);
	}
	
	@Override
    public int hashCode() {
		return Objects.hashCode(assetMetadata,previousAssetMetadata, clientContext);
	}

	@Override
	public String toString() {
		// Prints only the current asset metadata; the other fields are left out of the string
		// form.
		return Objects.toStringHelper(this)
		.add("AssetMetadata", assetMetadata)
		.toString();
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown=true) 
	public static class Builder {

		private AssetMetadata assetMetadata;
		private AssetMetadata previousAssetMetadata;
		private String clientContext;
		private UploadAssetStatus uploadAssetStatus;
		private Boolean eaStatus;
				
		public Builder() {}
		
		/**
		 * Starts from an existing instance and reads every field through its getter, including the
		 * upload status that JSON never carries, so that status survives the copy.
		 */
		public Builder(UploadAssetMetadata uploadMetadata) {
			this.assetMetadata = uploadMetadata.getAssetMetadata();
			this.previousAssetMetadata = uploadMetadata.getPreviousAssetMetadata();
			this.clientContext = uploadMetadata.getClientContext();
			this.uploadAssetStatus = uploadMetadata.getUploadAssetStatus();
			this.eaStatus = uploadMetadata.getEaStatus();
		}
		
		@JsonProperty
		public Builder assetMetadata(AssetMetadata assetMetadata) {
			this.assetMetadata = assetMetadata;
			return this;
		}
		
		@JsonProperty
		public Builder previousAssetMetadata(AssetMetadata previousAssetMetadata) {
			this.previousAssetMetadata = previousAssetMetadata;
			return this;
		}

		@JsonProperty
		public Builder clientContext(String clientContext) {
			this.clientContext = clientContext;
			return this;
		}

		/**
		 * Because this setter is ignored and unknown properties are allowed, a JSON
		 * uploadAssetStatus property is silently dropped on read.
		 */
		@JsonIgnore		
		public Builder uploadAssetStatus(UploadAssetStatus uploadAssetStatus){
            this.uploadAssetStatus=uploadAssetStatus;
            return this;
        }

		@JsonProperty
		public Builder eaStatus(Boolean eaStatus) {
			this.eaStatus = eaStatus;
			return this;
		}
		
		public UploadAssetMetadata build() {
			return new UploadAssetMetadata(this);
		}
	}

}
