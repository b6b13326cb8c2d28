/*
 * Holds an asset's metadata as named attributes in the inherited attribute store, fills in
 * defaults when an object is built, and maps the fields to and from JSON with Jackson. The
 * no-argument constructor sets the defaults through the setters, and the block size among them is
 * read from Configuration. The other constructors either run those defaults and then lay another
 * object's attributes over them, or hand an existing AssetMetadata to the superclass. Typed
 * getters and setters read and write attributes keyed by AttributeNames constants, and the static
 * helpers read size limits from Configuration.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.serializers.ScopedAssetIdPersistedDeserializer;
import com.hp.cmx.model.serializers.ScopedAssetIdPersistedSerializer;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.crypto.WrappedKey;

import java.util.UUID;

import javax.validation.constraints.Min;

/**
 * When writing JSON, properties whose value is null are left out, so the default null type and
 * keys do not appear. When reading, unknown fields are skipped instead of failing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetMetadata extends BaseAssetMetadata {

    public static final Long DEFAULT_SESSION = 0l;
    public static final LocalityId DEFAULT_LOCALITY = new LocalityId(new UUID(0, 0));
    public static final Long DEFAULT_WORKSPACE_ID = 0l;
    public static final WorkspaceType DEFAULT_WORKSPACE_TYPE = WorkspaceType.UNKNOWN;
    public static final String DEFAULT_ASSET_TYPE = null;
    public static final WrappedKey DEFAULT_CONTENT_KEY = null;
    public static final WrappedKey DEFAULT_EA_KEY = null;
    public static final AssetStatus DEFAULT_STATUS = AssetStatus.ACTIVE;
    public static final Id DEFAULT_CREATED_BY = new Id(0l);
    public static final Id DEFAULT_MODIFIED_BY = new Id(0l);

    /**
     * These are Configuration property names read by the static limit getters below, not the
     * limits themselves.
     */
    public static final String MIN_BLOCK_SIZE = "api.minBlockSize";
    public static final String DEFAULT_BLOCK_SIZE = "api.defaultBlockSize";
    public static final String MAX_BLOCK_SIZE = "api.maxBlockSize";
    public static final String MAX_UPLOAD_FILE_SIZE = "api.maxUploadFileSize";
    public static final String MAX_DOWNLOAD_FILE_SIZE = "api.maxDownloadFileSize";
    public static final String MAX_PREVIEW_FILE_SIZE = "api.maxPreviewFileSize";
    /**
     * This fallback is passed to getLongProperty for the preview limit: 50 × 1024 × 1024 =
     * 52,428,800.
     */
    public static final long DEFAULT_MAX_PREVIEW_FILE_SIZE = 50L * 1024L * 1024L;

    /**
     * Jackson builds instances through this constructor, so every deserialized object starts from
     * these defaults before the JSON fields are applied through the setters.
     */
    @JsonCreator
    public AssetMetadata() {
        this.setLocalityId(DEFAULT_LOCALITY);
        this.setWorkspaceId(DEFAULT_WORKSPACE_ID);
        this.setWorkspaceType(DEFAULT_WORKSPACE_TYPE);
        this.setType(DEFAULT_ASSET_TYPE);
        this.setContentKey(DEFAULT_CONTENT_KEY);
        this.setEaKey(DEFAULT_EA_KEY);
        // The block size is looked up in Configuration each time an object is constructed, with
        // 1024 × 1024 = 1,048,576 passed as the fallback.
        this.setBlockSize(AssetMetadata.getDefaultBlockSize());
        this.setStatus(DEFAULT_STATUS);
        this.setCreatedBy(DEFAULT_CREATED_BY);
        this.setModifiedBy(DEFAULT_MODIFIED_BY);
        this.setHasRevisions(false);
    }

    /**
     * For subclasses: this() applies all defaults first, then the given type replaces the null
     * DEFAULT_ASSET_TYPE.
     */
    protected AssetMetadata(final String assetType) {
        this();
        this.setType(assetType);
    }

    /**
     * This constructor delegates entirely to BaseAssetMetadata's constructor and does not run the
     * default-setting constructor.
     */
    public AssetMetadata(final AssetMetadata ourAssetMetadata) {
        super(ourAssetMetadata);
    }

    /**
     * Defaults are set first, then putAll lays the source attributes over them. For example, a
     * source holding only workspace id 7 gives workspace id 7, and every other attribute keeps its
     * default.
     */
    public AssetMetadata(final BaseAssetMetadata anAssetMetadata) {
        this();
        baseAttribs.putAll(anAssetMetadata.baseAttribs);
    }

    /**
     * No fallback is passed here, unlike getDefaultBlockSize and getSinglePreviewMaxFileSize.
     */
    public static final Integer getMaxBlockSize() {
        return Configuration.getIntProperty(AssetMetadata.MAX_BLOCK_SIZE);
    }

    public static final Integer getMinBlockSize() {
        return Configuration.getIntProperty(AssetMetadata.MIN_BLOCK_SIZE);
    }

    public static final Integer getDefaultBlockSize() {
        return Configuration.getIntProperty(AssetMetadata.DEFAULT_BLOCK_SIZE, 1024 * 1024);
    }

    public static final Long getSinglePreviewMaxFileSize() {
        return Configuration.getLongProperty(MAX_PREVIEW_FILE_SIZE, DEFAULT_MAX_PREVIEW_FILE_SIZE);
    }

    public static final Long getSingleDownloadMaxSize() {
        return Configuration.getLongProperty(MAX_DOWNLOAD_FILE_SIZE);
    }

    @Min(0)
    @JsonProperty("workspaceId")
    public Long getWorkspaceId() {
        return getAttribute(AttributeNames.WORKSPACE_ID);
    }

    @JsonProperty("workspaceId")
    public void setWorkspaceId(Long aWorkspaceId) {
        setAttribute(AttributeNames.WORKSPACE_ID, aWorkspaceId);
    }

    public Boolean getRootLevelAsset() {
        return getAttribute(AttributeNames.ROOT_LEVEL_ASSET);
    }

    public void setRootLevelAsset(Boolean aRootLevelAsset) {
        setAttribute(AttributeNames.ROOT_LEVEL_ASSET, aRootLevelAsset);
    }

    /**
     * Storage locations stay out of JSON in both directions and live only in the attribute store.
     */
    @JsonIgnore
    public StorageDeviceIdList getStorageLocations() {
        return getAttribute(AttributeNames.STORAGE_LOCATIONS);
    }

    @JsonIgnore
    public void setStorageLocations(StorageDeviceIdList storageLocations) {
        setAttribute(AttributeNames.STORAGE_LOCATIONS, storageLocations);
    }


    /**
     * This override exists only to attach JSON mapping: the id is written under "assetId" in the
     * form produced by ScopedAssetIdPersistedSerializer.
     */
    @Override
    @JsonProperty("assetId")
    @JsonSerialize(using = ScopedAssetIdPersistedSerializer.class)
    @JsonDeserialize(using = ScopedAssetIdPersistedDeserializer.class)
    public ScopedAssetId getScopedAssetId() {
        return super.getScopedAssetId();
    }

    /**
     * The setter carries the same serializer pair, so reading uses the same persisted form as
     * writing.
     */
    @Override
    @JsonSerialize(using = ScopedAssetIdPersistedSerializer.class)
    @JsonDeserialize(using = ScopedAssetIdPersistedDeserializer.class)
    public void setScopedAssetId(ScopedAssetId anAssetId) {
        super.setScopedAssetId(anAssetId);
    }

    /**
     * The parent id is mapped to "parentId" with the same persisted id format.
     */
    @Override
    @JsonProperty("parentId")
    @JsonSerialize(using = ScopedAssetIdPersistedSerializer.class)
    @JsonDeserialize(using = ScopedAssetIdPersistedDeserializer.class)
    public ScopedAssetId getScopedParentId() {
        return super.getScopedParentId();
    }

    @Override
    @JsonSerialize(using = ScopedAssetIdPersistedSerializer.class)
    @JsonDeserialize(using = ScopedAssetIdPersistedDeserializer.class)
    public void setScopedParentId(ScopedAssetId aParentId) {
        super.setScopedParentId(aParentId);
    }

    /**
     * The compound root id is mapped to "compoundRootId" with the same persisted id format.
     */
    @Override
    @JsonProperty("compoundRootId")
    @JsonSerialize(using = ScopedAssetIdPersistedSerializer.class)
    @JsonDeserialize(using = ScopedAssetIdPersistedDeserializer.class)
    public ScopedAssetId getScopedCompoundRootId() {
        return super.getScopedCompoundRootId();
    }

    @Override
    @JsonSerialize(using = ScopedAssetIdPersistedSerializer.class)
    @JsonDeserialize(using = ScopedAssetIdPersistedDeserializer.class)
    public void setScopedCompoundRootId(ScopedAssetId aRootCompoundId) {
        super.setScopedCompoundRootId(aRootCompoundId);
    }
}
