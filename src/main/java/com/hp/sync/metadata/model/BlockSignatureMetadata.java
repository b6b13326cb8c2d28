/*
 * Holds the signature details for one block: a raw signature and its type, an optional reference
 * location, and two sizes. Jackson deserializes it through Builder. Unlike the manifest and ref
 * classes, its fields are not final and it has public setters, so a built instance can still be
 * changed. It does not override equals or hashCode, so two instances are equal only if they are
 * the same object.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.sync.common.model.ContentSignatureType;

import javax.validation.constraints.NotNull;

@JsonDeserialize(builder = BlockSignatureMetadata.Builder.class)
public final class BlockSignatureMetadata {

  private String rawSignature;
  private ContentSignatureType rawSignatureType;
  private String referenceLocation = null;
  /**
   * Boxed Long, so it stays null if the builder setter is never called, even though that setter
   * takes a primitive long.
   */
  private Long rawDataSize;
  private Long dataSize;

  /**
   * Copies the builder's values once; later builder calls do not affect this instance.
   */
  private BlockSignatureMetadata(BlockSignatureMetadata.Builder builder) {
    this.rawSignature = builder.rawSignature;
    this.rawSignatureType = builder.rawSignatureType;
    this.referenceLocation = builder.referenceLocation;
    this.rawDataSize = builder.rawDataSize;
    this.dataSize = builder.dataSize;
  }

  public ContentSignatureType getRawSignatureType() {
    return this.rawSignatureType;
  }

  public void setRawSignatureType(ContentSignatureType rawSignatureType) {
    this.rawSignatureType = rawSignatureType;
  }

  public String getRawSignature() {
    return this.rawSignature;
  }

  public void setRawSignature(String rawSignature) {
    this.rawSignature = rawSignature;
  }

  public String getReferenceLocation() {
    return this.referenceLocation;
  }

  public void setReferenceLocation(String referenceLocation) {
    this.referenceLocation = referenceLocation;
  }

  public Long getRawDataSize() {
    return this.rawDataSize;
  }

  /**
   * Unlike the builder setter, this accepts null and can clear the size.
   */
  public void setRawDataSize(Long rawDataSize) {
    this.rawDataSize = rawDataSize;
  }

  public Long getDataSize() {
    return this.dataSize;
  }

  public void setDataSize(Long dataSize) {
    this.dataSize = dataSize;
  }

  public static class Builder {

    private String rawSignature;
    private ContentSignatureType rawSignatureType;
    private String referenceLocation;
    private Long rawDataSize;
    private Long dataSize;

    public Builder() {
      super();
    }

    @JsonProperty
    public BlockSignatureMetadata.Builder referenceLocation(String referenceLocation) {
      this.referenceLocation = referenceLocation;
      return this;
    }

    @JsonProperty
    public BlockSignatureMetadata.Builder rawSignatureType(ContentSignatureType rawSignatureType) {
      this.rawSignatureType = rawSignatureType;
      return this;
    }

    @JsonProperty
    public BlockSignatureMetadata.Builder rawSignature(String rawSignature) {
      this.rawSignature = rawSignature;
      return this;
    }

    /**
     * The long parameter is autoboxed when stored. If the property is absent from the input,
     * Jackson never calls this method and rawDataSize stays null.
     */
    @NotNull
    @JsonProperty
    public BlockSignatureMetadata.Builder rawDataSize(long rawDataSize) {
      this.rawDataSize = rawDataSize;
      return this;
    }

    @NotNull
    @JsonProperty
    public BlockSignatureMetadata.Builder dataSize(long dataSize) {
      this.dataSize = dataSize;
      return this;
    }

    /**
     * Each call gives a new, separate instance, so one builder can produce several.
     */
    public BlockSignatureMetadata build() {
      return new BlockSignatureMetadata(this);
    }
  }
}
