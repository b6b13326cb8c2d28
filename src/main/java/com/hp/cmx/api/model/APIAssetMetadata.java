/*
 * Asset metadata as exchanged through the API: it extends BaseAssetMetadata and adds a private
 * attribute map that holds the client context and storage locations. The no-argument constructor,
 * which Jackson uses, fills in the defaults declared here. The other constructors copy from domain
 * or API metadata, and toAssetMetadata converts back.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Maps;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.BaseAssetMetadata;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.StorageDeviceIdList;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.sync.crypto.WrappedKey;

import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class APIAssetMetadata extends BaseAssetMetadata {
  public static final Long DEFAULT_SESSION = 0L;

  public static final int DEFAULT_BLOCKSIZE = 1024 * 1024;

  public static final WorkspaceType DEFAULT_WORKSPACE_TYPE = WorkspaceType.UNKNOWN;

  public static final String DEFAULT_ASSET_TYPE = null;

  public static final WrappedKey DEFAULT_CONTENT_KEY = null;

  public static final WrappedKey DEFAULT_EA_KEY = null;


  public static final AssetStatus DEFAULT_STATUS = AssetStatus.ACTIVE;

  public static final Id DEFAULT_CREATED_BY = new Id(0L);

  public static final Id DEFAULT_MODIFIED_BY = new Id(0L);

  /**
   * Values live under the keys clientContext and storageLocations and are cast back on read; they
   * are written only by the typed setters, which keeps those casts valid.
   */
  private final Map<String, Object> apiAttributes = Maps.newHashMap();

  /**
   * Applies each declared default before Jackson fills in the properties present in the JSON, for
   * example a block size of 1024 * 1024 = 1,048,576 and ACTIVE status.
   */
  @JsonCreator
  public APIAssetMetadata() {
    setWorkspaceType(DEFAULT_WORKSPACE_TYPE);
    setType(DEFAULT_ASSET_TYPE);
    setContentKey(DEFAULT_CONTENT_KEY);
    setStatus(DEFAULT_STATUS);
    setCreatedBy(DEFAULT_CREATED_BY);
    setModifiedBy(DEFAULT_MODIFIED_BY);
    setBlockSize(DEFAULT_BLOCKSIZE);
    setEaKey(DEFAULT_EA_KEY);
  }

  public APIAssetMetadata(AssetMetadata assetMetadata) {
    super(assetMetadata);
    Boolean isRootAsset = (Boolean)getAttribute("rootLevelAsset");
    if (getScopedParentId() == null) {
      if (Boolean.TRUE.equals(isRootAsset));
    }
    // Of the map-held attributes, only storage locations carry over from the domain object, and
    // only when it has them; client context starts out unset.
    if (assetMetadata.getStorageLocations() != null)
      setStorageLocations(assetMetadata.getStorageLocations());
  }

  public APIAssetMetadata(String assetType) {
    this();
    setType(assetType);
  }

  /**
   * Copies the other object's entries into this object's own map, so later puts on either map
   * leave the other alone; the values themselves are shared.
   */
  public APIAssetMetadata(APIAssetMetadata apiAssetMetadata) {
    super(apiAssetMetadata);
    this.apiAttributes.putAll(apiAssetMetadata.apiAttributes);
  }

 /**
  * The attribute map starts empty here, so client context and storage locations read as null.
  */
 public APIAssetMetadata(BaseAssetMetadata anAssetMetadata) {
   super(anAssetMetadata);
 }

  public AssetMetadata toAssetMetadata() {
    return new AssetMetadata(this);
  }

  public String getClientContext() {
    return (String)this.apiAttributes.get("clientContext");
  }

  public void setClientContext(String clientContext) {
    this.apiAttributes.put("clientContext", clientContext);
  }

  @JsonProperty("storageLocations")
  public StorageDeviceIdList getStorageLocations() {
    return (StorageDeviceIdList)this.apiAttributes.get("storageLocations");
  }

  @JsonProperty("storageLocations")
  public void setStorageLocations(StorageDeviceIdList storageLocation) {
    this.apiAttributes.put("storageLocations", storageLocation);
  }
}
