/*
 * Carries the identifying data of an upload (upload id, asset id, block size and client context)
 * as JSON. Jackson reads it through Builder and writes it through the annotated getters, leaving
 * out null values and ignoring unknown properties. Client context and block size can be changed
 * after construction; the upload id and asset id cannot, since neither has a setter.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * UploadMetadata is a wrapper object for an Upload Id, client context, block size and asset id
 * of an upload.
 */

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UploadMetadata.Builder.class)
public final class UploadMetadata {
  private final UploadId uploadId;
  private String clientContext;
  private Integer blockSize;
  private ScopedAssetId assetId;

  /**
   * Builder sets no defaults, so any property missing from the input, including the upload id,
   * arrives here as null.
   */
  private UploadMetadata(Builder builder) {
    this.uploadId = builder.uploadId;
    this.clientContext = builder.clientContext;
    this.blockSize = builder.blockSize;
    this.assetId = builder.assetId;
  }

  @JsonProperty
  public UploadId getUploadId() {
    return uploadId;
  }

  @JsonProperty
  public String getClientContext() {
    return clientContext;
  }

  public void setClientContext(String aClientContext) {
    this.clientContext = aClientContext;
  }

  @JsonProperty
  public ScopedAssetId getAssetId() {
    return assetId;
  }

  @JsonProperty
  public Integer getBlockSize() {
    return blockSize;
  }

  public void setBlockSize(Integer aBlockSize) {
    this.blockSize = aBlockSize;
  }

  /**
   * Compares upload id, block size and asset id with null-tolerant Objects.equal. Client context
   * is excluded, so it has no effect on equality.
   */
  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    if (this.getClass() != other.getClass()) {
      return false;
    }
    UploadMetadata otherUpload = (UploadMetadata) other;
    return (Objects.equal(uploadId, otherUpload.uploadId)
        && Objects.equal(blockSize, otherUpload.blockSize)
        && Objects.equal(assetId, otherUpload.assetId));
  }

  /**
   * Uses upload id and asset id, both of which equals compares, so equal instances hash alike.
   * Block size is left out, so setBlockSize leaves the hash unchanged.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(uploadId, assetId);
  }

  /**
   * Prints upload id, block size and asset id, but not the client context.
   */
  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("Upload Id", uploadId).add("Block Size", blockSize)
        .add("Asset Id", assetId).toString();
  }

  /**
   * Builder implements the builder pattern for UploadMetadata
   */
  public static class Builder {
    private UploadId uploadId;
    private String clientContext;
    private Integer blockSize;
    private ScopedAssetId assetId;

    @JsonProperty
    public Builder uploadId(UploadId aUploadId) {
      this.uploadId = aUploadId;
      return this;
    }

    @JsonProperty
    public Builder clientContext(String aclientContext) {
      this.clientContext = aclientContext;
      return this;
    }

    @JsonProperty
    public Builder assetId(ScopedAssetId aAssetId) {
      this.assetId = aAssetId;
      return this;
    }

    @JsonProperty
    public Builder blockSize(Integer aBlockSize) {
      this.blockSize = aBlockSize;
      return this;
    }

    public UploadMetadata build() {
      return new UploadMetadata(this);
    }
  }
}
