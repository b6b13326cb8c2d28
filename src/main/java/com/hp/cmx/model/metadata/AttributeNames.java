/*
 * Defines the string keys under which metadata attributes are stored and looked up; for example,
 * AssetMetadata reads and writes the workspace id under WORKSPACE_ID. Changing a value changes the
 * key itself, so attributes put under the old string are no longer found by accessors using the
 * new one. These keys are separate from the JSON names that Jackson annotations give to
 * properties. For example, AssetMetadata writes its scoped asset id as "assetId".
 */
package com.hp.cmx.model.metadata;

public final class AttributeNames {

    public static final String BLOCK_SIZE = "blockSize";
    public static final String CLIENT_CONTEXT = "clientContext";
    public static final String CONTENT_KEY = "contentKey";
    public static final String CONTENT_SIGNATURE = "contentSignature";
    public static final String CONTENT_SIGNATURE_TYPE = "contentSignatureType";
    public static final String CREATED_BY = "createdBy";
    public static final String CREATED_WHEN = "createdWhen";
    public static final String DESCRIPTION = "description";
    public static final String EA_KEY = "eaKey";
    public static final String EXTENSION = "extension";
    public static final String LOCALITY_ID = "localityId";
    public static final String METADATA_SIGNATURE = "metadataSignature";
    public static final String METADATA_SIGNATURE_TYPE = "metadataSignatureType";
    public static final String MODIFIED_BY = "modifiedBy";
    public static final String MODIFIED_WHEN = "modifiedWhen";
    public static final String DELETED_WHEN = "deletedWhen";
    public static final String NAME = "name";
    public static final String NUM_BLOCKS = "numBlocks";
    public static final String REVISION_ID = "revId";
    public static final String SESSION_ID = "sessionId";
    public static final String SIZE = "size";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String WORKSPACE_TYPE = "workspaceType";
    public static final String HAS_REVS = "hasRevisions";
    public static final String COMPOUND_TYPE = "compoundType";
    public static final String DEPENDENT_REVISION_ID = "dependentRevId";
    public static final String WORKSPACE_ID = "workspaceId";
    public static final String ROOT_LEVEL_ASSET = "rootLevelAsset";
    public static final String SCOPED_ASSET_ID = "scopedAssetId";
    public static final String SCOPED_PARENT_ASSET_ID = "scopedParentAssetId";
    public static final String SCOPED_COMPOUND_ROOT_ID = "scopedCompoundRootAssetId";
    public static final String STORAGE_LOCATIONS = "storageLocations";


    /**
     * The constructor is private, so outside code cannot create an instance of this constants
     * holder.
     */
    private AttributeNames() {

    }
}
