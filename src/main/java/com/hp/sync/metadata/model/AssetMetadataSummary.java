/*
 * A subclass fixes its type string through the protected constructor, and the generic Builder
 * fills in the other fields by writing the protected fields of an instance it is given. The
 * builder works in place: build() returns that same instance, so builder calls made after build()
 * still change it. The date getters clone their stored Date on the way out, while the builder
 * stores the caller's Date without copying it.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.sync.common.model.MetadataSignatureType;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

/*
 * This is an abstract base class for representation of Asset metadata.
 */
public abstract class AssetMetadataSummary {

  protected AssetId assetId;
  protected String name;
  protected long revId;
  /**
   * No builder method sets this; it comes only from the subclass constructor.
   */
  protected String type;

  protected AssetStatus status;

  protected MetadataSignatureType metadataSignatureType;
  protected String metadataSignature;
  protected Date createdWhen;
  protected Date modifiedWhen;

  protected AssetMetadataSummary(String type) {
    this.type = type;
  }

  public AssetId getAssetId() {
    return assetId;
  }

  public String getName() {
    return name;
  }

  public long getRevId() {
    return revId;
  }

  public String getType() {
    return type;
  }

  public AssetStatus getStatus() {
    return status;
  }

  public MetadataSignatureType getMetadataSignatureType() {
    return metadataSignatureType;
  }

  public String getMetadataSignature() {
    return metadataSignature;
  }

  /**
   * Clones on read, so changes to the returned Date do not reach this object. If createdWhen was
   * never set, clone throws NullPointerException.
   */
  @JsonSerialize(using = JsonDateSerializer.class)
  @JsonDeserialize(using = JsonDateDeserializer.class)
  public Date getCreatedWhen() {
    return (Date) createdWhen.clone();
  }

  @JsonSerialize(using = JsonDateSerializer.class)
  @JsonDeserialize(using = JsonDateDeserializer.class)
  public Date getModifiedWhen() {
    return (Date) modifiedWhen.clone();
  }

  /**
   * Parameterised on the concrete subclass so build() returns that subclass without a cast.
   */
  public static class Builder<T extends AssetMetadataSummary> {

    private final T metadata;

    public Builder(T metadata) {
      this.metadata = metadata;
    }

    public Builder<T> assetId(AssetId assetId) {
      metadata.assetId = assetId;
      return this;
    }

    public Builder<T> name(String name) {
      metadata.name = name;
      return this;
    }

    public Builder<T> revId(long revId) {
      metadata.revId = revId;
      return this;
    }

    public Builder<T> metadataSignatureType(MetadataSignatureType metadataSignatureType) {
      metadata.metadataSignatureType = metadataSignatureType;
      return this;
    }

    public Builder<T> metadataSignature(String metadataSignature) {
      metadata.metadataSignature = metadataSignature;
      return this;
    }

    /**
     * Stores the caller's Date itself, so later changes to it still show through the getter.
     */
    public Builder<T> createdWhen(Date createdWhen) {
      metadata.createdWhen = createdWhen;
      return this;
    }

    public Builder<T> modifiedWhen(Date modifiedWhen) {
      metadata.modifiedWhen = modifiedWhen;
      return this;
    }

    /**
     * Takes the numeric code and stores the enum that AssetStatus.fromValue gives for it.
     */
    public Builder<T> status(int status) {
      metadata.status = AssetStatus.fromValue(status);
      return this;
    }

    public T build() {
      return metadata;
    }
  }
}
