/*
 * Describes one revision of some content as a list of blocks with a shared block size, plus a link
 * to the previous revision and a previous manifest location. Jackson reads it through Builder,
 * whose annotated setters it calls before build(). It writes it through the annotated getters,
 * leaving out null fields and ignoring unknown input keys. Construction also writes the manifest's
 * content id into every block, so after build each block carries the same id as its manifest. The
 * blocks list is kept by reference, not copied.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.RevId;
import com.hp.sync.common.model.ContentId;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AssetManifest.Builder.class)
public final class AssetManifest {

  private final RevId revisionId;
  private final ContentId contentId;
  private final String previousManifestLocation;
  private final RevId previousRevisionId;
  /**
   * A primitive, so it is 0 when the builder never sets it, and NON_NULL never omits it from the
   * output.
   */
  private final int blockSize;
  private final List<ContentBlockMetadata> blocks;

  private AssetManifest(AssetManifest.Builder builder) {
    this.contentId = builder.contentId;
    this.revisionId = builder.revisionId;
    this.previousManifestLocation = builder.previousManifestLocation;
    this.previousRevisionId = builder.previousRevisionId;
    this.blockSize = builder.blockSize;
    this.blocks = builder.blocks;
    // A null blocks list skips the loop. Otherwise each ContentBlockMetadata is changed in place,
    // and these are the same objects the caller gave the builder, so the caller's blocks change
    // too. A null element throws NullPointerException.
    if (this.blocks != null) {
      for (ContentBlockMetadata block : this.blocks) {
        block.setContentId(this.contentId);
      }
    }
  }

  @JsonProperty
  public ContentId getContentId() {
    return contentId;
  }

  @JsonProperty
  public RevId getRevisionId() {
    return this.revisionId;
  }

  @JsonProperty
  public String getPreviousManifestLocation() {
    return this.previousManifestLocation;
  }

  @JsonProperty
  public RevId getPreviousRevisionId() {
    return this.previousRevisionId;
  }

  @JsonProperty
  public int getBlockSize() {
    return this.blockSize;
  }

  @JsonProperty
  public List<ContentBlockMetadata> getBlocks() {
    return this.blocks;
  }

  /**
   * Compares all six fields; blockSize is autoboxed for Objects.equal, and the lists match only
   * with equal elements in the same order.
   */
  @Override
  public boolean equals(Object other) {
    if (other == null)
      return false;
    if (this.getClass() != other.getClass())
      return false;
    AssetManifest otherManifest = (AssetManifest) other;
    return Objects.equal(this.contentId, otherManifest.contentId)
        && Objects.equal(this.revisionId, otherManifest.revisionId)
        && Objects.equal(this.previousManifestLocation, otherManifest.previousManifestLocation)
        && Objects.equal(this.previousRevisionId, otherManifest.previousRevisionId)
        && Objects.equal(this.blockSize, otherManifest.blockSize)
        && Objects.equal(this.blocks, otherManifest.blocks);
  }

  /**
   * Hashes the same six fields that equals compares, so equal manifests give equal hash codes.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(this.contentId, this.revisionId, this.previousManifestLocation,
        this.previousRevisionId, this.blockSize, this.blocks);
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("Content Identifier", this.contentId)
        .add("Revision Id", this.revisionId)
        .add("Previous Manifest Location", this.previousManifestLocation)
        .add("Previous Revision Id", this.previousRevisionId).add("Block Size", this.blockSize)
        .add("Blocks", this.blocks).toString();
  }

  /**
   * A plain mutable accumulator with no checks. Any field left unset stays null, or 0 for
   * blockSize.
   */
  public static class Builder {

    private ContentId contentId;
    private RevId revisionId;
    private String previousManifestLocation;
    private RevId previousRevisionId;
    private int blockSize;
    private List<ContentBlockMetadata> blocks;

    public Builder() {
      super();
    }

    @JsonProperty
    public Builder contentId(ContentId contentId) {
      this.contentId = contentId;
      return this;
    }

    @JsonProperty
    public Builder revisionId(RevId revisionId) {
      this.revisionId = revisionId;
      return this;
    }

    @JsonProperty
    public Builder previousManifestLocation(String previousManifestLocation) {
      this.previousManifestLocation = previousManifestLocation;
      return this;
    }

    @JsonProperty
    public Builder previousRevisionId(RevId previousRevisionId) {
      this.previousRevisionId = previousRevisionId;
      return this;
    }

    @JsonProperty
    public Builder blockSize(int blockSize) {
      this.blockSize = blockSize;
      return this;
    }

    @JsonProperty
    public Builder blocks(List<ContentBlockMetadata> blocks) {
      this.blocks = blocks;
      return this;
    }

    /**
     * Each call makes a new manifest, but every manifest built from this builder shares its one
     * blocks list and stamps the content id onto it again.
     */
    public AssetManifest build() {
      return new AssetManifest(this);
    }

  }

}
