/*
 * Describes one upload as a JSON document: its upload id, the wrapped content key and an optional
 * second key, the ordered block ranges, a client context, and a content signature with its type.
 * Jackson reads it only through Builder, which collects each property and then calls build(). It
 * writes it through the annotated getters, leaving out null values, and ignores unknown incoming
 * properties. After construction the upload id, content key and signature fields can still be
 * replaced through setters, while the second key, the blocks and the client context stay fixed.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.crypto.WrappedKey;

import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * UploadManifest holds the upload id, the wrapped keys, the list of block ranges and the
 * content signature of an upload.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UploadManifest.Builder.class)
public final class UploadManifest {

  /**
   * Not final, so setUploadId can replace it after build. It is one of the two inputs to hashCode,
   * so changing it also changes the hash of an instance already held in a hash-based collection.
   */
  private UploadId uploadId;

  private WrappedKey contentKey;

  private final WrappedKey eaKey;

  /**
   * Holds the exact list reference passed to Builder.blocks, neither copied nor wrapped. Later
   * changes to that list show through getBlocks, equals and hashCode.
   */
  private final List<BlockRange> blocks;

  private final String clientContext;

  private String contentSignature;

  private ContentSignatureType contentSignatureType;

  private UploadManifest(Builder builder) {
    this.uploadId = builder.uploadId;
    this.contentKey = builder.contentKey;
    this.eaKey = builder.eaKey;
    this.blocks = builder.blocks;
    this.clientContext = builder.clientContext;
    this.contentSignature = builder.contentSignature;
    this.contentSignatureType = builder.contentSignatureType;
  }

  @NotNull
  @JsonProperty("uploadId")
  public UploadId getUploadId() {
    return uploadId;
  }

  public void setUploadId(UploadId uploadId) {
    this.uploadId = uploadId;
  }

  @NotNull
  @JsonProperty("contentKey")
  public WrappedKey getContentKey() {
    return contentKey;
  }

  public void setContentKey(WrappedKey contentKey) {
    this.contentKey = contentKey;
  }

  @JsonProperty("eaKey")
  public WrappedKey getEaKey() {
    return eaKey;
  }

  @NotNull
  @JsonProperty("blocks")
  public List<BlockRange> getBlocks() {
    return blocks;
  }

  @JsonProperty
  public String getClientContext() {
    return clientContext;
  }

  @JsonProperty
  public String getContentSignature() {
    return contentSignature;
  }

  public void setContentSignature(String contentSignature) {
    this.contentSignature = contentSignature;
  }

  @JsonProperty
  public ContentSignatureType getContentSignatureType() {
    return contentSignatureType;
  }

  public void setContentSignatureType(ContentSignatureType contentSignatureType) {
    this.contentSignatureType = contentSignatureType;
  }

  /**
   * Compares upload id, blocks, both keys, signature and signature type, each in a null-tolerant
   * way. The client context is left out, so manifests that differ only there are equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    if (this.getClass() != other.getClass()) {
      return false;
    }
    UploadManifest otherManifest = (UploadManifest) other;

    boolean isContentKeyEqual;
    if (contentKey == null) {
      isContentKeyEqual = otherManifest.contentKey == null;
    } else {
      isContentKeyEqual = contentKey.equals(otherManifest.contentKey);
    }

    boolean isEaKeyEqual;
    if (eaKey == null) {
      isEaKeyEqual = otherManifest.eaKey == null;
    } else {
      isEaKeyEqual = eaKey.equals(otherManifest.eaKey);
    }

    boolean isContentSignatureEqual;
    if (contentSignature == null) {
      isContentSignatureEqual = otherManifest.contentSignature == null;
    } else {
      isContentSignatureEqual = contentSignature.equals(otherManifest.contentSignature);
    }

    boolean isContentSignatureTypeEqual;
    if (contentSignatureType == null) {
      isContentSignatureTypeEqual = otherManifest.contentSignatureType == null;
    } else {
      isContentSignatureTypeEqual = contentSignatureType.equals(otherManifest.contentSignatureType);
    }

    return (Objects.equal(uploadId, otherManifest.uploadId)
        && Objects.equal(blocks, otherManifest.blocks) && isContentKeyEqual && isEaKeyEqual
        && isContentSignatureEqual && isContentSignatureTypeEqual);
  }

  /**
   * Hashes only upload id and blocks, a subset of the fields equals compares, so equal manifests
   * always get equal hashes.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(uploadId, blocks);
  }

  /**
   * Prints only the upload id and the blocks, so the wrapped keys and the signature do not appear
   * in this string.
   */
  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("Upload Identifier", uploadId).add("Blocks", blocks)
        .toString();
  }

  /**
   * Builder implements the builder pattern for UploadManifest
   */
  public static class Builder {

    /**
     * Starts as UploadId.NONE rather than null, so JSON without an uploadId yields a manifest
     * holding NONE.
     */
    private UploadId uploadId = UploadId.NONE;

    private WrappedKey contentKey;

    private WrappedKey eaKey;

    private List<BlockRange> blocks;

    private String clientContext;

    private String contentSignature;

    private ContentSignatureType contentSignatureType;

    @JsonProperty("uploadId")
    public Builder uploadId(UploadId uploadId) {
      this.uploadId = uploadId;
      return this;
    }

    @JsonProperty("contentKey")
    public Builder contentKey(WrappedKey contentKey) {
      this.contentKey = contentKey;
      return this;
    }

    @JsonProperty("eaKey")
    public Builder eaKey(WrappedKey eaKey) {
      this.eaKey = eaKey;
      return this;
    }

    @JsonProperty("blocks")
    public Builder blocks(List<BlockRange> blockRanges) {
      this.blocks = blockRanges;
      return this;
    }

    @JsonProperty
    public Builder clientContext(String clientContext) {
      this.clientContext = clientContext;
      return this;
    }

    @JsonProperty("contentSignature")
    public Builder contentSignature(String contentSignature) {
      this.contentSignature = contentSignature;
      return this;
    }

    @JsonProperty("contentSignatureType")
    public Builder contentSignatureType(ContentSignatureType contentSignatureType) {
      this.contentSignatureType = contentSignatureType;
      return this;
    }

    public UploadManifest build() {
      return new UploadManifest(this);
    }

  }
}
