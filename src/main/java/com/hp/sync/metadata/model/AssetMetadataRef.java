/*
 * Immutable value that names one asset at one revision in one workspace. Jackson builds it through
 * Builder and writes it through the getters, leaving out null ids and ignoring unknown keys.
 * equals, hashCode and toString all use the same three fields.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetMetadataRef.Builder.class)
public final class AssetMetadataRef {

  private final AssetId assetId;
  private final RevId revisionId;
  private final Id workspaceId;

  private AssetMetadataRef(AssetMetadataRef.Builder builder) {
    this.assetId = builder.assetId;
    this.revisionId = builder.revisionId;
    this.workspaceId = builder.workspaceId;
  }

  @JsonProperty
  public AssetId getAssetId() {
    return this.assetId;
  }

  @JsonProperty
  public RevId getRevisionId() {
    return this.revisionId;
  }

  @JsonProperty
  public Id getWorkspaceId() {
    return this.workspaceId;
  }

  /**
   * Fields compare through Objects.equal, so null matches null: two refs with all three ids null
   * are equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == null)
      return false;
    if (this.getClass() != other.getClass())
      return false;
    AssetMetadataRef otherAsset = (AssetMetadataRef) other;
    return Objects.equal(this.assetId, otherAsset.assetId)
        && Objects.equal(this.revisionId, otherAsset.revisionId)
        && Objects.equal(this.workspaceId, otherAsset.workspaceId);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.assetId, this.revisionId, this.workspaceId);
  }

  @Override
  public String toString() {
    // Labels here, such as revId, differ from the JSON property names taken from the getters, such
    // as revisionId.
    return Objects.toStringHelper(this).add("assetId", this.assetId)
        .add("revId", this.revisionId).add("workspaceId", this.workspaceId).toString();
  }

  public static class Builder {

    private AssetId assetId;
    private RevId revisionId;
    private Id workspaceId;

    public Builder() {
      super();
    }

    /**
     * Seeds a builder from an existing ref so one field can change. For example, new
     * Builder(ref).revisionId(r).build() differs from ref only in its revision. A null argument
     * throws NullPointerException.
     */
    public Builder(AssetMetadataRef assetMetadataRef) {
      this.assetId = assetMetadataRef.getAssetId();
      this.revisionId = assetMetadataRef.getRevisionId();
      this.workspaceId = assetMetadataRef.getWorkspaceId();
    }

    @JsonProperty
    public Builder assetId(AssetId assetId) {
      this.assetId = assetId;
      return this;
    }

    @JsonProperty
    public Builder revisionId(RevId revisionId) {
      this.revisionId = revisionId;
      return this;
    }

    @JsonProperty
    public Builder workspaceId(Id workspaceId) {
      this.workspaceId = workspaceId;
      return this;
    }

    /**
     * Each call gives a new, separate ref; the builder can keep being changed and reused.
     */
    public AssetMetadataRef build() {
      return new AssetMetadataRef(this);
    }
  }

}
