/*
 * Request body carrying one block's signatures, key, reference location, sizes and compression.
 * Jackson creates it through the annotated constructor, which binds each named JSON property to
 * one parameter. There are no setters, so every field keeps its constructor value even where it is
 * not declared final.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hp.sync.common.model.CompressionType;
import com.hp.sync.common.model.ContentSignatureType;
import com.hp.sync.crypto.WrappedKey;

/**
 * Represents content signatures for a particular asset block.
 */
public class APIBlockSignatureRequest {

  private final int blockNumber;
  /**
   * Taken as given; a request without a key holds null.
   */
  private final WrappedKey blockKey;
  private String rawSignature;
  private ContentSignatureType rawSignatureType;
  /**
   * Present only in this request type; APIBlockMetadata has no matching field.
   */
  private String referenceLocation;
  private String blockSignature;
  private ContentSignatureType blockSignatureType;
  private CompressionType compressionType;
  private Long dataSize;
  private Long rawDataSize;

  /**
   * A JSON property absent from the input arrives as null for the object parameters; for the
   * primitive blockNumber, Jackson supplies 0 by default. Here dataSize comes before rawDataSize,
   * the reverse of APIBlockMetadata's constructor.
   */
  @JsonCreator
  public APIBlockSignatureRequest(@JsonProperty("blockNumber") int aBlockNumber,
                                  @JsonProperty("rawSignature") String aSignature,
                                  @JsonProperty("rawSignatureType") ContentSignatureType aSignatureType,
                                  @JsonProperty("blockKey") WrappedKey aBlockKey,
                                  @JsonProperty("referenceLocation") String aReferenceLocation,
                                  @JsonProperty("blockSignature") String aBlockSignature,
                                  @JsonProperty("blockSignatureType") ContentSignatureType aBlockSignatureType,
                                  @JsonProperty("compressionType") CompressionType aCompressionType,
                                  @JsonProperty("dataSize") Long aDataSize,
                                  @JsonProperty("rawDataSize") Long aRawDataSize) {
    this.blockNumber = aBlockNumber;
    this.rawSignature = aSignature;
    this.rawSignatureType = aSignatureType;
    this.blockKey = aBlockKey;
    this.referenceLocation = aReferenceLocation;
    this.blockSignature = aBlockSignature;
    this.blockSignatureType = aBlockSignatureType;
    this.compressionType = aCompressionType;
    this.dataSize = aDataSize;
    this.rawDataSize = aRawDataSize;
  }

  /**
   * Returns 0 when the JSON had no blockNumber, which cannot be told apart from an explicit block
   * 0.
   */
  public int getBlockNumber() {
    return this.blockNumber;
  }

  public String getRawSignature() {
    return this.rawSignature;
  }

  public ContentSignatureType getRawSignatureType() {
    return this.rawSignatureType;
  }

  public WrappedKey getBlockKey() {
    return this.blockKey;
  }

  public String getReferenceLocation() {
    return this.referenceLocation;
  }

  public String getBlockSignature() {
    return this.blockSignature;
  }

  public ContentSignatureType getBlockSignatureType() {
    return this.blockSignatureType;
  }

  public CompressionType getCompressionType() {
    return this.compressionType;
  }

  public Long getRawDataSize() {
    return this.rawDataSize;
  }

  public Long getDataSize() {
    return this.dataSize;
  }

}
