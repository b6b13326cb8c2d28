package com.hp.sync.metadata.connector;

import com.hp.cmx.metadata.model.AssetIncludeType;
import com.hp.cmx.metadata.model.AssetLease;
import com.hp.cmx.metadata.model.AssetMetadataSummary;
import com.hp.cmx.metadata.model.AssetState;
import com.hp.cmx.metadata.model.AssetTags;
import com.hp.cmx.metadata.model.BlockRanges;
import com.hp.cmx.metadata.model.ConstituentAssetMetadata;
import com.hp.cmx.metadata.model.ConstituentAssetStatus;
import com.hp.cmx.metadata.model.DeletedState;
import com.hp.cmx.metadata.model.IndexedInfo;
import com.hp.cmx.metadata.model.SessionsMetadataList;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.BlockManifestMetadata;
import com.hp.cmx.model.metadata.BlockMetadata;
import com.hp.cmx.model.metadata.BlockRange;
import com.hp.cmx.model.metadata.ChangeEntry;
import com.hp.cmx.model.metadata.ChangeId;
import com.hp.cmx.model.metadata.ChangeType;
import com.hp.cmx.model.metadata.DeviceBackupStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.SessionMetadata;
import com.hp.cmx.model.metadata.StorageDeviceId;
import com.hp.cmx.model.metadata.StorageDeviceIdList;
import com.hp.cmx.model.metadata.UploadAssetMetadata;
import com.hp.cmx.model.metadata.UploadAssetStatus;
import com.hp.cmx.model.metadata.UploadId;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.sync.exceptions.MetadataException;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.hadoop.hbase.client.HConnection;

/**
 * This is a storage-neutral contract for asset, upload, block, session and backup metadata;
 * MetadataRepositoryFactory always hands out the HBase implementation. Assets are addressed by
 * ScopedAssetId, with a version chosen by RevId or by timestamp. Most calls also name the source
 * or target device.
 */
public interface MetadataRepository {

	/**
	 * Creates the root asset metadata.
	 * @param timestamp represents the asset version to be created in a specific timestamp.
	 */
	AssetMetadata createRootAssetMetadata(ScopedAssetId assetAndRevId, long timestamp, WorkspaceType wst, Id locality, StorageDeviceId sourceDeviceId);

    AssetMetadata storeAssetMetadata(AssetMetadata assetMetadata, Id locality, StorageDeviceId sourceDeviceId);

	/**
	 * Unlike storeAssetMetadata, this takes a session id and the parent's asset and revision
	 * instead of a locality.
	 */
	AssetMetadata storeTopLevelAssetMetadata(AssetMetadata assetMetadata, Id sessionIdGuid, ScopedAssetId parentAssetAndRevId, StorageDeviceId sourceDeviceId);

    /**
     * Stores metadata of asset to be uploaded.
     * @param metadata asset to be uploaded.
     * @param uploadIdGuid upload id.
     * @return true if this request creates an asset/rev, if the revision already exists returns false.
     */
    Boolean storeUploadMetadata(UploadAssetMetadata metadata, UploadId uploadIdGuid, Id sessionIdGuid, StorageDeviceId sourceDeviceId);

    /**
     * Updates an asset upload in progress.
     * @param metadata metadata to be stored.
     */
    void updateUploadMetadata(UploadAssetMetadata metadata, StorageDeviceId sourceDeviceId);

    /**
     * Updates an asset upload in progress.
     * @param uploadMetadata metadata to be stored.
     * @param uploadIdGuid upload id.
     * @param sessionIdGuid locality id.
     */
    void updateUploadStatus(UploadAssetStatus uploadMetadata, UploadId uploadIdGuid, Id sessionIdGuid, StorageDeviceId sourceDeviceId);

	/**
	 * cancels the upload and make all blocks associated to it orphans, also remove touch points
	 */
    void cancelUpload(UploadId uploadUploadIdGuid, Id uploadSessionGuid, Id userId, StorageDeviceId sourceDeviceId);

	/**
	 * getAssetMetadata
	 * Returns the asset metadata for a specific asset id, will be timestamp of when the asset is uploaded
	 * the call will return iff the latest revision exists
	 */
    AssetMetadata getAssetMetadata(ScopedAssetId assetId);

    /**
     * Selects the version by timestamp. The overload below selects it by RevId.
     */
    AssetMetadata getAssetMetadata(ScopedAssetId assetId, long timestamp);

    AssetMetadata getAssetMetadata(ScopedAssetId assetId, RevId revId);

	/**
	 * the method could get an assetId and revId that does not have a value for timestamp and parent rev
	 * locations of an asset rev
	 * @return a list of locations that this asset/rev.
	 */
	StorageDeviceIdList getStorageLocations(ScopedAssetId assetId, RevId revId);

	/**
	 * Returns the manifest for an asset, should return only the blocks that are at least part of one file
	 * in the block-level metadata.
	 */
    BlockManifestMetadata getBlockManifestMetadata(ScopedAssetId scopedAssetId, StorageDeviceId storageDeviceId, int blockManifestMetadataIndex, long timeStamp);

    /**
     * Takes the same parameters as getBlockManifestMetadata. The two differ only in how timeStamp
     * selects the manifest, so check the implementation before swapping one for the other.
     */
    BlockManifestMetadata getBlockManifestMetadataSpecificTimestamp(ScopedAssetId scopedAssetId, StorageDeviceId storageDeviceId, int blockManifestMetadataIndex, long timeStamp);

	/**
	 * the special case is to return ALL manifests, this can be used to promote an asset.
	 */
	List<BlockManifestMetadata> getBlockManifestByAssetIdRev(ScopedAssetId assetAndRev, RevId revision, StorageDeviceId storageDeviceId);
    
	/**
	 * The TreeSet return keeps blocks sorted by BlockMetadata's ordering. Blocks that compare
	 * equal across several manifests appear once.
	 */
	TreeSet<BlockMetadata> getBlockMetadataListByManifestList(Id sessionIdGuid, List<BlockManifestMetadata> manifestList, StorageDeviceId storageDeviceId);

    /**
     * Returns metadata for an upload in progress or null
     */
    UploadAssetMetadata getUploadMetadata(UploadId uploadIdGuid, Id sessionIdGuid, StorageDeviceId sourceDeviceId);

    /**
     * Keyed by child asset. The parent version is chosen by its revision timestamp, and
     * includeType filters the children.
     */
    Map<ScopedAssetId, AssetStatus> getAssetChildrenThatAreParents(ScopedAssetId parent, long parentRevTimestamp, AssetIncludeType includeType);

    // need for retrieving the full path of an asset
    String getFullPath(ScopedAssetId assetId, RevId revid);
    
    /**
     * Returns one path string per ancestor asset of the given revision.
     */
    Map<ScopedAssetId, String> getAncestorsPath(ScopedAssetId assetId, RevId revId);
    
    UploadAssetStatus getUploadStatus(UploadId uploadId, Id sessionId, StorageDeviceId storageDeviceId);
    
    /**
     * Get upload metadata from scopedAssetId.
     * @param assetId asset id, with its revId null not to be a revision.
     * @param id id of the session that started the upload
     * @param storageDeviceId application that started the upload or source application
     * @return an existing upload metadata or null.
     */    
    UploadAssetMetadata getUploadMetadataForCompoundRoot(ScopedAssetId assetId, Id id, StorageDeviceId storageDeviceId);

	/**
	 * delete the uploadMetadata
	 */
    void deleteUploadMetadata(UploadId uploadIdGuid, Id sessionIdGuid, StorageDeviceId sourceDeviceId);

	/**
	 * delete asset if exists
	 */
    AssetMetadata deleteAsset(AssetMetadata assetId, ScopedAssetId revId, Id userId, StorageDeviceId storageDeviceId);

    /**
     * Returns a list of blocks to upload for a given asset revision.
     */
    List<BlockManifestMetadata> initiateUploadBlock(List<BlockManifestMetadata> requestedBlocks, ScopedAssetId assetandrevId, long timeStamp,  StorageDeviceId sourceDeviceId);

    /**
	 * for a specific asset revision, "touch" the block
     */
    void touchBlock(Id assetIdAndRevId, String blockId, StorageDeviceId storageDeviceId);

    /**
     * Manifests are keyed by asset revision, device, timestamp and an int index, so one revision
     * can hold several. getAssetManifest reads one back by the same four values.
     */
    void storeAssetManifest(ScopedAssetId assetAndRev, StorageDeviceId locatoreGuid, long timestamp, BlockManifestMetadata manifest, boolean replace);
    
    BlockManifestMetadata getAssetManifest(ScopedAssetId assetAndRev, StorageDeviceId locatoreGuid, long timestamp, int Index);

    /**
     * stores the block metadata.
     */
    String storeBlockMetadata(Id assetRevIdGuid, BlockMetadata md, StorageDeviceId storageDeviceId);

    /**
     * retrieves the block metadata
     */
    BlockMetadata getBlockMetadata(Id assetRevIdGuid, String blockid, StorageDeviceId sourceDeviceId);

    /**
     * For a upload start the blocks inclusive of the start and exclusive of the end.
     * If amount of them is zero, it means that the block contains the begining of the file.
     * If amount is zero then remove the block.
     */
    List<BlockRange> validateBlockMetadataSentForRev(RevId targetRevGuid, BlockRanges blockRanges, AssetMetadata fullassetMetadata, StorageDeviceId storageDeviceId);

    /**
     * For a specific assetId and revId return all the range block as being covered by blocks that are already existing
     */
    List<BlockRange> getBlockRangesByAssetIdRev(ScopedAssetId assetIdAndRevId, RevId source, StorageDeviceId storageDeviceId);

    /**
     * Completes the blocks in that manifest  
     */
    void completeBlockUpload(ScopedAssetId assetIdAndRev, BlockManifestMetadata handledManifests, long timeStamp, StorageDeviceId storageDeviceId);

	/**
	 * the method could get an assetId and retrieve a list of revisions
	 * rev = 0 should return the ROOT
	 */
	List<AssetMetadata> getAssetRevisions(ScopedAssetId assetId, long timestamp);
	/**
	 * This overload adds whether deleted revisions are returned and a cap on how many are
	 * returned.
	 */
	List<AssetMetadata> getAssetRevisions(ScopedAssetId assetId, long timestamp, boolean getDeleted, int limit);
	    
    List<AssetMetadataSummary> getAssetChildren(ScopedAssetId assetId, long timestamp, AssetIncludeType includeType, boolean isParentRoot);

    /**
     * Paged form: skip children are passed over, then at most limit are returned, of the child
     * list that the overload above returns. With isParentRoot an active child is listed even
     * where its own parent is another asset.
     */
    List<AssetMetadataSummary> getAssetChildren(ScopedAssetId assetId, long timestamp, AssetIncludeType includeType, int limit, int skip, boolean isParentRoot);
    
    /**
     * @return true if there is any children.
     */
    boolean doesAnyVersionHaveChildren(ScopedAssetId parent);

	/**
	 * Returns the last change id.  This wil only contain assets for a particular session.
	 * @throws MetadataException 
	 */
	ChangeId getLastChangeId(Id sessionId) throws MetadataException;
	
	/**
	 * Returns the changes between two change ids; the overload below also narrows them to one
	 * storage device. Both, like getLastChangeId, declare the checked MetadataException.
	 */
	List<ChangeEntry> getChanges(Id sessionId, ChangeId startingChangeIdGuid, ChangeId endingChangeIdGuid) throws MetadataException;

	List<ChangeEntry> getChanges(Id sessionId, ChangeId startingChangeIdGuid, ChangeId endingChangeIdGuid, Id storageDeviceId) throws MetadataException;

	/**
	 * Takes the moved asset's full metadata and the id of its new parent; the move is stored as revision newRevId.
	 */
	AssetMetadata moveAsset(AssetMetadata assetMetadata, ScopedAssetId newParentId, Id userId, RevId newRevId, StorageDeviceId storageDeviceId);

	/**
     * Tries to set a logical lock for a specific asset, the result of the operation depends of a expected state
     */
    AssetLease leaseAsset(ScopedAssetId assetIdGuid, Id sessionIdGuid, String leaseOwner, AssetState expectedState, AssetState newState, Integer leaseForSec);

    /**
     * Ends a lease taken with leaseAsset. Pass the same asset, session and lease owner.
     */
    void deleteLeaseAsset(ScopedAssetId assetIdGuid, Id sessionIdGuid, String leaseOwner);

    /**
     * Returns the current logical state of the asset, in case it failed for a
     * previous commit and already cleaned the conflict entries then the next
     * state is POSTCOMMIT
     */
    AssetState getAssetState(ScopedAssetId assetIdGuid, Id sessionIdGuid, String leaseOwner);

    AssetState cleanConflictEntriesAndReturnValidAssetState(ScopedAssetId assetId, Id sessionIdGuid, String leaseOwner);

    /**
     * Takes the AssetLease returned by leaseAsset together with the state to leave the asset in.
     */
    void releaseAsset(ScopedAssetId assetIdGuid, Id sessionIdGuid, String leaseOwner, AssetState assetState, AssetLease assetLease);

	/**
	 * Copies the block manifest metadata of a source asset revision to a destination asset revision.
	 */
    void copyBlockManifestMetadata(Integer blockType, ScopedAssetId srcAssetId, RevId srcRev, ScopedAssetId dstAssetId, RevId dstRev, StorageDeviceId storageDeviceId);
    
    /**
     * Add asset tags to an asset revision.
     * @param assetTAG TAG to add, associated to a specific asset revision. 
     */
    void setAssetTags(ScopedAssetId assetId, RevId revId, AssetTags assetTAG);
    
    /**
     * sets asset image.
     */
    void setAssetImage(ScopedAssetId assetId, RevId revId, ScopedAssetId scopedAssetId);

    /**
     * Get asset tags for one specific file.
     * @param assetId asset id for the asset you want to get the tags.
     * @param revId asset revision number.
     * @return asset tags for the asset revision or null.
     */
    AssetTags getAssetTags(ScopedAssetId assetId, RevId revId);
    
    /**
     * Gets asset image.
     */
    ScopedAssetId getAssetImage(ScopedAssetId assetId, RevId revId);

    /**
     * UDA get constituent assets
     * @param assetId uda assetId
     * @return Map of constituent assets
     */
    Map<ScopedAssetId, ConstituentAssetMetadata> getConstituentAssets(ScopedAssetId assetId, Id sessionGuid);
    
    /**
     * Get compound upload Revision
     * @return null revision id in case no compound upload is ongoing, root rev id otherwise
     */
    RevId getCompoundUploadRevision(ScopedAssetId assetId, Id sessionId);

    /**
     * Each compound-asset call identifies the compound asset by its metadata or id plus the
     * session.
     */
    void initiateCompoundDelete(AssetMetadata metadata, Id sessionId, RevId destRev, StorageDeviceId sourceDeviceId);
    void deleteConstituentAssetList(ScopedAssetId assetId, Id sessionId);
    void markConstituentDeleted(AssetMetadata uda, Id sessionId, StorageDeviceId sourceDeviceId);
    void updateConstituentStatus(ScopedAssetId udaScopedAssetId, Id sessionId, ScopedAssetId constituentScopedAssetId, ConstituentAssetStatus status);
    
    /**
     * put, get and delete address the same committed-constituent map by asset, revision and
     * session.
     */
    void putCommittedConstituents(ScopedAssetId assetId, RevId revId, Id sessionId, Map<ScopedAssetId, AssetStatus> children);
    Map<ScopedAssetId, AssetStatus> getCommittedConstituents(ScopedAssetId assetId, RevId revId, Id sessionId);
    void deleteCommittedConstituents(ScopedAssetId assetId, RevId revId, Id sessionId);
    
    /**
     * Adds a "session" entry as a metadata table (not a logical hbase session)
     * @param session to add.
     */
    void addSession(LocalityId userGuid, Id sessionGuid, SessionMetadata session);
    
    /** 
     * Get sessions filtered by modification time.  To be used by replication to get only the sessions
     * that have been modified since the last time replication was run
     * 
     * @param userGuid locality guid. 
     * @param timestamp Only sessions that have been modified after this timestamp will be returned
     * @return SessionsMetadataList.
     */
    SessionsMetadataList getSessions(LocalityId userGuid, Id revId, long timestamp);
    
    /**
     * Get session by session guid.
     * @param userGuid LocalityId.
     * @param revId Id.
     * @param sessionGuid SessionGuid.
     * @return SessionMetadata.
     */
    SessionMetadata getSession(LocalityId userGuid, Id revId, Id sessionGuid);
    
    /**
     * Purges metadata for a session that has been disassociated.
     * @param userGuid LocalityId.
     * @param revId Id.
     * @param sessionGuid SessionGuid.
     */
    void purgeSessionMetadata(LocalityId userGuid, Id revId, Id sessionGuid);
    
    /**
     * Get latest change
     * @param timestamp Get only the latest change after this timestamp.
     * @return SessionMetadata
     */
    SessionMetadata getLatestSession(LocalityId userGuid, Id revId, long timestamp);
    
    /**
     * Returns the latest revision of an asset.
     * @return RevId.
     */
    RevId getLatestRevId(ScopedAssetId assetId);
    
    /**
     * Adds an asset metadata change entry for backup, and replication purpose.
     */
    void addChange(AssetMetadata parent, ChangeType changeType, Id sessionId, ScopedAssetId scopedAssetId);

    /**
     * Returns the child asset status with a specific parent rev.
     */
    AssetStatus getAssetChildStatus(ScopedAssetId parentAssetId, long parentRevTimestamp, ScopedAssetId childAssetId);
    
    /**
     * setIndexedInfo and getIndexedInfo share the asset-and-revision key.
     */
    void setIndexedInfo(ScopedAssetId scopedAssetId, RevId revId, IndexedInfo indexedInfo);
    
    IndexedInfo getIndexedInfo(ScopedAssetId scopedAssetId, RevId revId);

    /**
     * Check if the revision is up to date with the other revision store in the server
     * Both Asset Revisions must belong to the same assetId
     */
    boolean isLaterRevision(RevId laterRev, ScopedAssetId delegateId, ScopedAssetId originId, StorageDeviceId storageDeviceId);

	/**
	 * Ensures that the deleted state of an assetId exists in the repository.
	 * @return true if this request does not exists, else return false.
	 */
	boolean storeDeletedState(ScopedAssetId assetId, DeletedState deletedState);
	
    /**
     * This is the read side of storeDeletedState. removeDeletedState drops only the latest entry.
     */
    DeletedState getDeletedState(ScopedAssetId assetId);
    
    /**
     * Removes the latests deleted state entry for an scoped asset id from repository.
     * @param assetId scoped asset id.
     */
    void removeDeletedState(ScopedAssetId assetId);
	    
    /**
     * Stores the results for an asset restore browse.
     * Such results might be used by following restore service calls in the
     * same asset restore browse session, such as downloading a specific asset
     * revision or modifying an asset revision.
     * Results are to be indexed via the provided identifier.
     * As time passes such results might get discarded automatically.
     * @param browseId identifier used for the asset restore browse session.
     * @param browseResults results for the asset restore browse call.
     * @param timestamp timestamp when results were produced.
     */
     void addAssetRestoreBrowseResult(String browseId, List<AssetMetadataSummary> browseResults, long timestamp);
     

    /**
     * Retrieves the browse results for an asset restore browse session.
     * If the provided identifier is not found or is not recognized as an
     * identifier of a specific asset restore browse session, null is returned.
     * @param browseId the asset restore browse session identifier.
     * @return the results for the asset restore browse call associated with
     * the provided identifier; null if no results are found.
     */
     List<AssetMetadataSummary> getAssetRestoreBrowseResults(String browseId);
     
     /**
      * Get asset restore browse results in a specific timestamp given an specific browse id.
      * @param browseId browse id.
      * @return timestamp of asset restore browse result stored.
      */
     Long getAssetRestoreBrowseResultsTime(String browseId);
     
    /**
     * Gets an asset metadata locality walker for a specific locality, the walker will go by batches
     * and return all the assetmetadata that are in that locality, it will start at creation date and move forward
     */
    AssetMetadataLocalityWalker getAssetMetadataLocalityWalker(Id sessionId, LocalityId localityId);
    
    void purgeAssetManifest(ScopedAssetId udaId, RevId revId, StorageDeviceId storageDeviceId);
    
    /** 
     * When a UDA is deleted, what needs to be deleted is the manifest created at the UDA level but not the constituent's manifests.
     * We don't clean up constituent's manifests because it is possible the constituents are referenced by someone else.
     */
    void purgeExtendedAttributesAssetManifest(ScopedAssetId udaId, RevId revId, StorageDeviceId storageDeviceId);
    
    // purges a block; the result tells whether it was purged or why not
    PurgeBlockResult purgeBlock(Id revisionId, String blockId, String touchCountString, Long lastModifiedTime, StorageDeviceId storageDeviceId);
    
    /**
     * Returns full AssetMetadata instead of the summaries from getAssetChildren, with no paging
     * and no deleted flag.
     */
    List<AssetMetadata> getAssetChildrenList(ScopedAssetId assetId, long timestamp, AssetIncludeType includeType);
	    
    /**
     * Returns the latest revisions of assets modified between two dates in a particular session id.
     */
    Map<ScopedAssetId, AssetMetadata> getAssetRevisionsInLocalityChangedWithin(final HConnection connection,                                                                               
                                                                               final Id sessionId,
                                                                               final LocalityId localityId,
                                                                               long startTime,
                                                                               long endTime);
   
	/**
     * Result of a block purge attempt.
     */
	public static enum PurgeBlockResult {
		/**
		 * Only this value means the block was removed.
		 */
		BLOCK_PURGED,
		/**
		 * The block was kept because its reference location changed.
		 */
		BLOCK_NOT_PURGED_REF_LOCATION_CHANGED,
		/**
		 * The block was kept because its touch count changed, as checked against the
		 * touchCountString passed to purgeBlock.
		 */
		BLOCK_NOT_PURGED_TOUCH_COUNT_CHANGED
	}
	
    /**
     * Add device backup status entry.  To be used for "Backup Now" purposes and to know when a device was backed up last.
     * Will always add an entry.
     * @param localityId locality guid. 
     * @param devId device id.
     * @param bkpState The current status of the backup
     */
    void addDeviceBackupStatus(LocalityId localityId, Id devId, DeviceBackupStatus bkpState);
	
    /** 
     * Get backup status entries filtered by modification time. 
     * @param localityId LocalityId.
     * @param timestamp Only statuses that have been modified before this timestamp will be returned
     * @param limit limiter for pagination.
     * @return Sorted in descending order with the latest record on top.
     */
    List<DeviceBackupStatus> getDeviceBackupStatusList(LocalityId localityId, Id sessionGuid, long timestamp, int limit);
	    
    /**
     * Get latest device backup status
     * @return The latest backup status entry.
     */
    DeviceBackupStatus getLatestDeviceBackupStatus(LocalityId userGuid, Id revId);
}
