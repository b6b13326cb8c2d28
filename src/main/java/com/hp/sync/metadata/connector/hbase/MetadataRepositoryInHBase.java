/*
 * Stores and reads asset metadata, upload state, block manifests, compound-asset bookkeeping,
 * leases, sessions and backup activity in HBase. Nearly every public method wraps one or more DAO
 * calls in an HBaseDaoCommand run by HBaseDataAccessor.executeAndClose, which supplies the
 * HConnection, and turns an IOException into a logged MetadataException with its own message code.
 * Writes of a revision (store, move, delete) add the revision, adjust the parent's child table,
 * add a change-log entry for SYNC workspaces and then submit the metadata to the Indexer. Compound
 * uploads keep one root entry per asset and device, holding a list of constituents; cancel walks
 * that list, purges manifests and moves each upload from CANCELLING to CANCELLED.
 */
package com.hp.sync.metadata.connector.hbase;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.cmx.api.search.QueryUtil;
import com.hp.cmx.common.lease.AssetLeaseManager;
import com.hp.cmx.metadata.indexer.Indexer;
import com.hp.cmx.metadata.model.AssetIncludeType;
import com.hp.cmx.metadata.model.AssetLease;
import com.hp.cmx.metadata.model.AssetMetadataSummary;
import com.hp.cmx.metadata.model.AssetState;
import com.hp.cmx.metadata.model.AssetTags;
import com.hp.cmx.metadata.model.BlockRanges;
import com.hp.cmx.metadata.model.ConstituentAssetMetadata;
import com.hp.cmx.metadata.model.ConstituentAssetStatus;
import com.hp.cmx.metadata.model.DeletedState;
import com.hp.cmx.metadata.model.HBaseConflictEntry;
import com.hp.cmx.metadata.model.IndexedInfo;
import com.hp.cmx.metadata.model.SessionsMetadataList;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.AssetStatus;
import com.hp.cmx.model.metadata.BlockManifestMetadata;
import com.hp.cmx.model.metadata.BlockMetadata;
import com.hp.cmx.model.metadata.BlockRange;
import com.hp.cmx.model.metadata.ChangeEntry;
import com.hp.cmx.model.metadata.ChangeId;
import com.hp.cmx.model.metadata.ChangeType;
import com.hp.cmx.model.metadata.CompoundAssetType;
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
import com.hp.sync.common.hbase.HBaseDaoCommand;
import com.hp.sync.common.hbase.HBaseDataAccessor;
import com.hp.sync.common.model.UploadBlockStatus;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.MetadataException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.metadata.connector.AssetMetadataLocalityWalker;
import com.hp.sync.metadata.connector.MetadataRepository;
import com.hp.sync.util.DateTimeSupport;
import com.hp.sync.util.MessageCodeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.hbase.client.HConnection;

/**
 * Each instance keeps no cache; the only state it carries is its logger and a random UUID that
 * identifies this instance in lease owner strings.
 */
public class MetadataRepositoryInHBase implements MetadataRepository
{
    /**
     * Pattern for a volume name - {e.g. d:\}.
     */
    public static final Pattern VOLUME_PATTERN = Pattern.compile("^[a-zA-z]:.*$");

    private final ISyncLogger logger;
    /**
     * Fixed at construction and never changed, so every lease taken through the same instance
     * shares this prefix and only the thread id part of the owner string varies.
     */
    private final UUID  uuid;
    /**
     * Written as the type of the metadata that createRootAssetMetadata builds; no other method
     * here reads or writes it.
     */
    private static final  String  ASSET_TYPE_ROOT = "ROOT";

    /**
     * Cached answer of checkAncestryForConstCancel for an asset already examined during one
     * constituent cancel, so each asset on a shared parent chain is resolved once per cancel.
     */
    protected enum DescendantUploadStatus{ NOT_DESCENDANT, DESCENDANT };

    public MetadataRepositoryInHBase()
    {
        this.logger = LogManager.getLogger(getClass());
        // A new UUID per repository instance means two instances used by the same thread still
        // produce different lease owners.
        this.uuid = UUID.randomUUID();
    }


    @Override
    public AssetMetadata createRootAssetMetadata(ScopedAssetId scopedAssetId, long timestamp, WorkspaceType workspaceType, final Id workspaceId, final StorageDeviceId storageDeviceId)
    {
        final AssetMetadata metadata = new AssetMetadata();
        metadata.setScopedAssetId(scopedAssetId);
        metadata.setRevId(new RevId(timestamp));
        metadata.setName("WorkspaceRoot");
        metadata.setType(ASSET_TYPE_ROOT);
        metadata.setStatus(AssetStatus.ACTIVE);
        // The creation date is the current wall clock, while the revision id comes from the
        // caller's timestamp, so the two can differ.
        metadata.setCreatedWhen(new Date());
        metadata.setWorkspaceType(workspaceType);
        metadata.setWorkspaceId(workspaceId.value());
        // The parent keeps the root's customer and locality but uses AssetId.NONE, which marks the
        // top of the tree for the parent walks in getAncestorsPath and getFullPath.
        metadata.setScopedParentId(ScopedAssetId.fromParts(scopedAssetId.getCustomerId(), scopedAssetId.getLocalityId(), AssetId.NONE));

        try
        {
            // The returned revision is discarded; the read only has to succeed, and if it fails it
            // throws UnableGetLatestRevId from getLatestRevId before anything is written.
            getLatestRevId(scopedAssetId);
            AssetMetadata retrievedMetadata = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<AssetMetadata>()
            {
                public AssetMetadata execute(HConnection connection) throws IOException
                {
                    // The revision value doubles as the HBase timestamp of the stored version, and
                    // the storage device id is written with it.
                    return HBaseAssetMetadataDao.addAssetMetadataVersion(connection, metadata, metadata.getRevId().value(), storageDeviceId);
                }
            });

            // todo - shall we call index in even when add asset revision fails?
            Indexer.onlyInstance().submit( metadata );
            return  retrievedMetadata;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddAsset));
            throw new MetadataException(CoreMessageCode.UnableAddAsset, e);
        }
    }

    @Override
    public AssetMetadata storeAssetMetadata(final AssetMetadata metadata, final Id deviceId, final StorageDeviceId storageDeviceId)
    {
        try
        {
            // The latest revision id is read only so that a failed read stops the store with
            // UnableGetLatestRevId before any row is written.
            getLatestRevId(metadata.getScopedAssetId());

            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    // The revision value is the HBase timestamp; reading at timestamp - 1 gives
                    // the revision that was visible just before this one, for example rev 5000
                    // reads what was current at 4999.
                    long timestamp = metadata.getRevId().value();
                    // determine if the new asset is a new asset or a change to a existing asset
                    // verify the parent is valid (note: we could be restoring or moving in this asset)
                    // determine the parent status - it must be active
                    Boolean assetNew = true;
                    // An asset with no earlier revision, or one that used to sit under a different
                    // parent, stays new so that a child row is added under the parent it has now.
                    Boolean assetRestored = false;
                    // This read goes through the public getAssetMetadata, which opens its own
                    // connection instead of using the one passed to execute.
                    AssetMetadata currentMD = getAssetMetadata(metadata.getScopedAssetId(), timestamp - 1);
                    if ((currentMD != null) && (currentMD.getScopedParentId().equals(metadata.getScopedParentId())))
                    {
                        assetNew = false;

                        // A deleted asset stored again under the same parent counts as restored,
                        // so it is put back into the parent's child table as ACTIVE and logged as
                        // created.
                        if (currentMD.getStatus().equals(AssetStatus.DELETED))
                        {
                            assetRestored = true;
                        }
                    }
                    // The parent is read at this revision's own timestamp, so a parent written in
                    // the same revision counts as present.
                    AssetMetadata parentMD = getAssetMetadata(metadata.getScopedParentId(), timestamp);
                    // A parent that is missing or not ACTIVE in committed metadata is rejected
                    // unless the asset is a non-root compound member whose parent exists only as a
                    // pending upload.
                    if( null == parentMD || AssetStatus.ACTIVE != parentMD.getStatus() )
                    {
                        // might be child of a pending compound root or a pending compound constituent asset
                        if( metadata.getCompoundType() != null && ! metadata.getCompoundType().equals(CompoundAssetType.ROOT) )
                        {
                            // then the parent may be a pending compound root, so check upload metadata
                            UploadAssetMetadata parentUploadMD = HBaseUploadMetadataDao.getUploadMetadata(connection, metadata.getScopedParentId(), metadata.getRevId().value(), storageDeviceId);
                            // A parent found in upload metadata replaces the committed lookup, and
                            // the same ACTIVE check below then applies to the asset metadata held
                            // in that upload row.
                            if(parentUploadMD != null )
                            {
                                parentMD = parentUploadMD.getAssetMetadata();
                            }
                        }
                        // Still missing or not ACTIVE after the fallback means the store fails
                        // with ParentAssetNotFound, carrying the parent id and the timestamp, and
                        // no row has been written yet.
                        if( null == parentMD || AssetStatus.ACTIVE != parentMD.getStatus() )
                        {
                            logger.error("Storing asset metadata failed for asset Id " + metadata.getScopedAssetId() + " rev "
                                    + metadata.getRevId() + ", parent Id "
                                    + metadata.getScopedParentId() + 
                                    (null == parentMD ? " does not exist" : " was not active") );
                            throw new MetadataException(CoreMessageCode.ParentAssetNotFound,
                                       new String[]{metadata.getScopedParentId().toString(), Long.toString(timestamp)});
                        }
                    }


                    // Starts as a modification; only the new or restored cases below switch it to
                    // ASSET_CREATED.
                    ChangeType changeType = ChangeType.ASSET_MODIFIED;
                    if (assetNew || assetRestored)
                    {
                        // The child row is written before the revision itself, so if this call
                        // throws, no new metadata version is stored.
                        HBaseAssetChildDao.addAssetChild(connection, metadata.getScopedParentId(), metadata.getRevId().value(), metadata.getScopedAssetId(), AssetStatus.ACTIVE);
                        changeType = ChangeType.ASSET_CREATED;
                    }

                    // An existing asset under the same parent gets only this version write, and
                    // its child-table row is left unchanged.
                    HBaseAssetMetadataDao.addAssetMetadataVersion(connection, metadata, metadata.getRevId().value(), storageDeviceId);

                    // Only SYNC workspaces record a change-log entry; other workspace types write
                    // the revision and child row without a change entry.
                    if (metadata.getWorkspaceType().equals(WorkspaceType.SYNC))
                    {
                        HBaseChangeLogDao.addChange(connection, new Id(metadata.getWorkspaceId()), metadata, changeType, deviceId, null);
                    }
                    return null;
                }
            });

            // index this asset
            Indexer.onlyInstance().submit( metadata );

            // Returns the caller's own metadata object, not a value read back from HBase.
            return metadata;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddAsset));
            throw new MetadataException(CoreMessageCode.UnableAddAsset, e);
        }
    }

    @Override
    public void updateUploadMetadata(final UploadAssetMetadata uploadMetadata, final StorageDeviceId storageDeviceId)
    {
        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    return HBaseUploadMetadataDao.updateUpload(connection, uploadMetadata, storageDeviceId);
                }
            });

        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableStoreObject));
            throw new MetadataException(CoreMessageCode.UnableStoreObject, e);
        }
    }

    @Override
    public Boolean storeUploadMetadata(final UploadAssetMetadata uploadMetadata, final UploadId uploadId,
                                       final Id deviceId, final StorageDeviceId storageDeviceId)
    {
       try
       {
           // The null check on the asset metadata comes first so an upload without asset metadata
           // is stored as a plain upload instead of failing on getCompoundType.
           if( null == uploadMetadata.getAssetMetadata() || null == uploadMetadata.getAssetMetadata().getCompoundType())
           {
               // Plain uploads are keyed by the revision value of the upload id.
               return storeUpload(uploadMetadata, uploadId.getRevId().value(), storageDeviceId);
           }
           else
           {
              return storeUploadMetadataForCompound(uploadMetadata, uploadId, deviceId, storageDeviceId);
           }
       }
       catch (IOException e)
       {
           logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableStoreObject));
           throw new MetadataException(CoreMessageCode.UnableStoreObject, e);
       }
    }

    /**
     * Compound asset root and constituent asset management handled here
     * @param uploadMetadata
     * @param uploadId
     * @param deviceId
     * @return
     * @throws IOException
     */
    private Boolean storeUploadMetadataForCompound(final UploadAssetMetadata uploadMetadata, final UploadId uploadId, final Id deviceId, final StorageDeviceId storageDeviceId) throws IOException
    {
        ScopedAssetId assetId = uploadMetadata.getAssetMetadata().getScopedAssetId();
        long timestamp = uploadId.getRevId().value();
        AssetMetadata assetMeta = uploadMetadata.getAssetMetadata();

        // A false from storeUpload means this revision is already present and ends the method
        // early with false.
        if( !storeUpload( uploadMetadata, timestamp, storageDeviceId ))
        {
            // we already have this rev, nothing more to do
            return false;
        }

        // A compound root only claims the root entry for its asset and device;
        // createCompoundRootEntry throws CompoundAssetUploadAlreadyInProgress when another
        // revision already holds it.
        if( CompoundAssetType.ROOT == assetMeta.getCompoundType() )
        {
            createCompoundRootEntry( uploadMetadata.getAssetMetadata().getScopedAssetId(),
                    deviceId, uploadId.getRevId() );
        }
        else if (CompoundAssetType.CONSTITUENTROOT == assetMeta.getCompoundType() )
        {
            // ConstituentRoot asset handling:
            // rev processing will come in constituent above constituent root
            // first, we should have a compoundroot entry for the constituent root
            // then, we must update the uploadMetadata of the root with ACTIVE status
            //  as well as create a constituentAsset entry in the root
            createCompoundRootEntry( assetId, deviceId, uploadId.getRevId() );
            // A constituent root is both a root, for the constituents below it, and a constituent
            // of its own compound root, so it needs its own root entry and an ACTIVE entry in the
            // enclosing root's list.
            try
            {
                addConstituentAsset( uploadMetadata.getAssetMetadata().getScopedCompoundRootId(), deviceId,
                        new ConstituentAssetMetadata.Builder().assetMetadata( uploadMetadata.getAssetMetadata() )
                                .constituentAssetStatus(ConstituentAssetStatus.ACTIVE).build(), storageDeviceId );
            } catch( Throwable e )
            {
                // unwind (cleanup) compoundRoot entry, then rethrow the throwable
                removeCompoundRootEntryNoThrow( assetId, deviceId );
                // Rethrowing the caught Throwable still compiles under the IOException clause
                // because the try body throws only IOException or unchecked errors; the root entry
                // removed above keeps a failed add from leaving this asset marked as a root in
                // progress.
                throw e;
            }
        }
        else // constituent asset handling
        {
            // Plain constituents are only listed as ACTIVE under their compound root;
            // addConstituentAsset requires that root to have a root entry and an upload in ACTIVE
            // or DELETEPENDING status.
            addConstituentAsset( uploadMetadata.getAssetMetadata().getScopedCompoundRootId(), deviceId,
                    new ConstituentAssetMetadata.Builder().assetMetadata( uploadMetadata.getAssetMetadata() )
                            .constituentAssetStatus( ConstituentAssetStatus.ACTIVE ).build(), storageDeviceId );
        }
        return true;
    }

    /**
     * todo : this is for external cancels (CxO).  we do not clean up what we did if
     * assetMetadata is null but we found an uploadAssetMetadata (the block cleanup for an uploadAsset entry would be
     * done by the caller (purgeBlock), but the other cleanup (compoundRoot and constituent entries) will NOT be
     * done by the current cancelUpload code below for non preallocated, partially uploaded items.
     * @param uploadId
     * @param customerId
     */
    @Override
    public void cancelUpload(final UploadId uploadId, final Id customerId, final Id deviceId, final StorageDeviceId storageDeviceId)
    {
        try
        {
            // The upload row is looked up by customer, the upload's locality and asset, at the
            // upload revision.
            UploadAssetMetadata uploadMetadata = getUploadMetadataDao( uploadId, customerId, storageDeviceId );

            if( null == uploadMetadata )
            {
                logger.debug( "No uploadAssetMetadata found for uploadId {0}  while cancelling can upload.", uploadId );
                // With no upload row there is nothing to cancel, so the call returns quietly after
                // a debug log.
                return;
            }
            AssetMetadata assetMetadata = uploadMetadata.getAssetMetadata();
            CompoundAssetType compoundAssetType = assetMetadata.getCompoundType();
            if( null == compoundAssetType )
            {
                // Status moves to CANCELLING before cleanup and to CANCELLED after it; if the
                // cleanup throws, the row stays in CANCELLING.
                updateUploadStatusDao( UploadAssetStatus.CANCELLING, uploadId, customerId, storageDeviceId );
                performBlockCleanupAssetCancelWork( uploadId, customerId, storageDeviceId );
                updateUploadStatusDao( UploadAssetStatus.CANCELLED, uploadId, customerId, storageDeviceId );
            }
            else if( compoundAssetType.equals( CompoundAssetType.CONSTITUENT ) )
            {
                // Constituents go through beginCancelCompoundConstituent, which also cancels any
                // pending constituents that sit beneath this one.
                beginCancelCompoundConstituent( uploadId, assetMetadata.getScopedCompoundRootId(), compoundAssetType,
                        deviceId, storageDeviceId );
            }
            else
            {
                // Only a ROOT whose commit is pending or done is refused; CONSTITUENTROOT uploads
                // reach cancelCompoundAssetHelper without this status check.
                if ( compoundAssetType.equals( CompoundAssetType.ROOT )
                        && (UploadAssetStatus.COMMITPENDING == uploadMetadata.getUploadAssetStatus()
                              || UploadAssetStatus.COMMITTED == uploadMetadata.getUploadAssetStatus() ))
                {
                    logger.error( MessageCodeManager.getString
                            (CoreMessageCode.UnableCancelUploadRootCommitCalled), uploadId);
                    throw new MetadataException(CoreMessageCode.UnableCancelUploadRootCommitCalled,
                                                   new String[]{ uploadId.toString() });
                }
                cancelCompoundAssetHelper( uploadId, customerId, assetMetadata.getScopedCompoundRootId(), compoundAssetType,
                        deviceId, storageDeviceId );
            }
        } catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableCancelUpload), uploadId);
            // The thrown exception carries only the upload id as a parameter; the original
            // IOException appears only in the log written just above.
            throw new MetadataException(CoreMessageCode.UnableCancelUpload, new String[]{uploadId.toString()});
        }
    }

    protected void beginCancelCompoundConstituent ( UploadId uploadId, ScopedAssetId scopedRootAssetId,
                                                    CompoundAssetType compoundAssetType, Id deviceId,
                                                    StorageDeviceId storageDeviceId) throws IOException
    {
        // The customer id comes from the compound root id, so the upload key matches the customer
        // under which the root was stored.
        updateUploadStatusDao( UploadAssetStatus.CANCELLING, uploadId, scopedRootAssetId.getCustomerId(),
                storageDeviceId );
        Map<ScopedAssetId,ConstituentAssetMetadata> subConstsMap =
                getConstituentAssetsDao( scopedRootAssetId, deviceId );
        if( null != subConstsMap )
        {
            // One cache serves every sibling checked in this cancel, so a parent chain shared by
            // several siblings is read once.
            HashMap<ScopedAssetId,DescendantUploadStatus> descendantStatusMap = new HashMap<>();

            for ( Map.Entry<ScopedAssetId,ConstituentAssetMetadata> entry : subConstsMap.entrySet() )
            {
                // Each entry is tested with checkAncestryForConstCancel; only those whose parent
                // chain reaches the constituent being cancelled before the root are cancelled.
                ScopedAssetId assetId = entry.getKey();
                // - skip if we are the one being cleaned right now
                if( uploadId.getAssetId().equals( assetId.getAssetId() ))
                {
                    // The constituent being cancelled skips itself; the comparison uses only the
                    // asset id part, not customer or locality.
                    continue;
                }

                // for all constituent assets not already canceling can add them to beginCancel.
                processConstituentDuringConstituentCancel( uploadId, entry.getValue(), deviceId,
                        descendantStatusMap, storageDeviceId );
            }
        }
        // The constituent's own cancel runs last, after its descendants, and removes it from the
        // root's list without removing any root entry, since its type is CONSTITUENT.
        cancelCompoundAssetHelper( uploadId, scopedRootAssetId.getCustomerId(), scopedRootAssetId,
                compoundAssetType, deviceId, storageDeviceId );
    }

    protected void processConstituentDuringConstituentCancel( UploadId uploadId, ConstituentAssetMetadata constMeta,
                                                              Id deviceId, HashMap<ScopedAssetId,DescendantUploadStatus> descendantStatusMap,
                                                              StorageDeviceId storageDeviceId)
            throws IOException
    {

        ScopedAssetId scopedRootAssetId = constMeta.getAssetMetadata().getScopedCompoundRootId();

        // The cancel target is rebuilt as a scoped id from the root's customer and the upload's
        // locality and asset id, so it can be compared with parent ids.
        ScopedAssetId assetIdCancelRunOn = ScopedAssetId.fromParts( scopedRootAssetId.getCustomerId(),
                uploadId.getLocality(), uploadId.getAssetId() );

        // - see if this child is part of this constituent's subtree.  If not continue to next workspace
        ScopedAssetId assetIdToProcess = constMeta.getAssetMetadata().getScopedAssetId();
        // Descendant tests are cached in descendantStatusMap, so later siblings that share
        // ancestors skip those reads.
        if( checkAncestryForConstCancel( uploadId.getRevId(), assetIdCancelRunOn, scopedRootAssetId, assetIdToProcess,
                descendantStatusMap, storageDeviceId ))
        {
            // The sibling's upload id reuses the original upload's locality and revision, so its
            // upload row is read at that same revision.
            UploadId constUploadId = UploadId.fromIds( uploadId.getLocality(), assetIdToProcess.getAssetId(),
                    uploadId.getRevId() );

            UploadAssetMetadata uploadMetadataConst = getUploadMetadataDao( constUploadId, scopedRootAssetId.getCustomerId(),
                    storageDeviceId );
            if( null != uploadMetadataConst )
            {
                AssetMetadata assetMetaConst = uploadMetadataConst.getAssetMetadata();
                // The sibling is cancelled with its own compound root and type, so a nested
                // constituent root also cancels its own constituents.
                cancelCompoundAssetHelper( constUploadId, scopedRootAssetId.getCustomerId(),
                        assetMetaConst.getScopedCompoundRootId(), assetMetaConst.getCompoundType(),
                        deviceId, storageDeviceId );
            }
            else
            {
                // A descendant with no upload row at this revision is only logged and skipped.
                logger.debug( "No uploadAssetMetadata found for sub-asset uploadId {0} while " +
                                "processing a nested constituent, began cancel at uploadId {1}.",
                        constUploadId, uploadId);
            }
        }
    }

    protected Boolean checkAncestryForConstCancel( RevId revId, ScopedAssetId targetAsset,
                                                 ScopedAssetId rootAsset, ScopedAssetId inProcessAsset,
                                                 HashMap<ScopedAssetId,DescendantUploadStatus> descendantStatusMap,
                                                 StorageDeviceId storageDeviceId )
            throws IOException
    {
        DescendantUploadStatus descUploadStatus = descendantStatusMap.get( inProcessAsset );
        if ( null != descUploadStatus )
        {
            // A cached entry answers at once without reading metadata.
            return ( DescendantUploadStatus.NOT_DESCENDANT != descUploadStatus );
        }
        

        // The metadata read throws instead of returning null, so a chain that breaks before
        // reaching the root or target ends the cancel with an error.
        AssetMetadata constAsset = getAssetMetadataConstCancel( inProcessAsset, revId, storageDeviceId );
        // The root test comes before the target test, so a direct child of the root is never
        // treated as a descendant, even when the target is the root.
        if( rootAsset.equals( constAsset.getScopedParentId() ))
        {
            descendantStatusMap.put( inProcessAsset, DescendantUploadStatus.NOT_DESCENDANT);
            return false;
        }
        else if( targetAsset.equals( constAsset.getScopedParentId() ) )
        {
            descendantStatusMap.put( inProcessAsset, DescendantUploadStatus.DESCENDANT );
            return true;
        }
        else // unroll recursively
        {
            // The recursion ends only at the root or target; each level adds one metadata lookup
            // unless the parent is already cached.
            if ( checkAncestryForConstCancel( revId, targetAsset, rootAsset, constAsset.getScopedParentId(),
                    descendantStatusMap, storageDeviceId))
            {
                descendantStatusMap.put( inProcessAsset, DescendantUploadStatus.DESCENDANT );
                return true;
            }
            // Any asset whose chain reaches the root first is cached as NOT_DESCENDANT, so
            // siblings under it are answered from the map.
            descendantStatusMap.put( inProcessAsset, DescendantUploadStatus.NOT_DESCENDANT );
            return false;

        }
    }

    /**
     * Retrieves asset metadata which by our definition must exist.  for cases when cancel upload has been called on
     * other uploads for multiple constituent assets.  It is possible that one of these intermediate assets was not uploaded
     * and needs to be removed from the hierarchy between the root and the constituent.
     * @param assetId
     * @param revId
     * @param storageDeviceId
     * @return  must return non null value.
     */
    protected AssetMetadata getAssetMetadataConstCancel( ScopedAssetId assetId, RevId revId,
                                                         StorageDeviceId storageDeviceId )
    throws IOException
    {
        Id customerId = assetId.getCustomerId();
        UploadId uploadId = UploadId.fromIds( assetId.getLocalityId(), assetId.getAssetId(), revId );

        UploadAssetMetadata uploadMetadata = getUploadMetadataDao( uploadId, customerId, storageDeviceId );
        AssetMetadata constAsset = null;

        if( null != uploadMetadata )
        {
            constAsset = uploadMetadata.getAssetMetadata();
        }
        else
        {
            constAsset = getAssetMetadataDao( assetId, revId.value() );
        }
        
        // Neither source having the asset is treated as a broken hierarchy and fails the cancel
        // with UnableCancelUploadFailureValidatingChildren.
        if ( null == constAsset )
        {
            logger.error(MessageCodeManager.getString(CoreMessageCode.UnableCancelUploadFailureValidatingChildren),
                    uploadId, assetId);
            throw new MetadataException( CoreMessageCode.UnableCancelUploadFailureValidatingChildren,
                     new String[]{uploadId.toString(), assetId.toString() } );
        }
        return constAsset;
    }

    protected void cancelCompoundAssetHelper( UploadId uploadId, Id customerId, ScopedAssetId scopedRootAssetId,
            CompoundAssetType compoundType, Id deviceId, StorageDeviceId storageDeviceId ) throws IOException
    {
        // Repeating CANCELLING here is harmless when the caller already set it, and makes the
        // status visible when this helper is reached directly from processConstituentsForCancel.
        updateUploadStatusDao( UploadAssetStatus.CANCELLING, uploadId, customerId, storageDeviceId );

        // The scoped asset id of the upload doubles as the root key for the constituent list and
        // root entry below.
        ScopedAssetId assetId = ScopedAssetId.fromParts(customerId, uploadId.getLocality(), uploadId.getAssetId());


        //For Compound Root
           // - Proceed with constituent Children Cleanup...start CANCEL processing on them
        //   - Then perform BlockCleanup
           //- Delete Compound Root Entry for this compound asset
           // - Mark Self CANCELLED

        // For Compound Constituent
            // - Perform BlockCleanup - unless this cancel run happens on a compound root code line
            // - Remove self from constituents list for compound root
            //- Mark Self CANCELLED

        //for Regular old
           //perform block cleanup
        // - Mark Self CANCELLED

        if( CompoundAssetType.CONSTITUENT != compoundType)
        {
           // Descendants are cancelled before this asset's own cleanup, so nested constituent
           // roots finish their subtrees before this asset leaves its parent's list.
           processConstituentsForCancel( deviceId, assetId, uploadId.getRevId(), storageDeviceId );
        }
        // Manifest cleanup runs for every type, including constituents cancelled as part of a
        // root's cancel.
        performBlockCleanupAssetCancelWork( uploadId, customerId, storageDeviceId );
        if( CompoundAssetType.CONSTITUENT != compoundType)
        {
            // The root entry is removed only after its constituents are processed, because
            // processConstituentsForCancel reads the constituent list stored under it.
            removeCompoundRootEntryDao( assetId, deviceId );
        }
        if( CompoundAssetType.ROOT != compoundType)
        {
            // A ROOT has no enclosing root, so only constituents and constituent roots remove
            // themselves from scopedRootAssetId's list.
            removeConstituentAssetDao( scopedRootAssetId, deviceId, assetId );
        }
        // CANCELLED is written last, so a failure in any earlier step leaves the upload in
        // CANCELLING.
        updateUploadStatusDao( UploadAssetStatus.CANCELLED, uploadId, customerId, storageDeviceId );
    }

    protected void processConstituentsForCancel( Id deviceId, ScopedAssetId rootAssetId, RevId revId,
            StorageDeviceId storageDeviceId ) throws IOException
    {
        Id customerId = rootAssetId.getCustomerId();

        Map<ScopedAssetId,ConstituentAssetMetadata> subConsts =
                getConstituentAssetsDao(rootAssetId, deviceId);

        // A null list means no constituents are registered, and nothing is cancelled.
        if( null != subConsts )
        {
            for ( Map.Entry<ScopedAssetId,ConstituentAssetMetadata> entry : subConsts.entrySet() )
            {
                ScopedAssetId constAssetId = entry.getKey();
                AssetMetadata assetMetaCon = entry.getValue().getAssetMetadata();
                // Constituents are looked up at the root's revision, matching how
                // processConstituentDuringConstituentCancel builds sibling upload ids.
                UploadId uploadIdCon = UploadId.fromIds( constAssetId.getLocalityId(),
                        constAssetId.getAssetId(), revId );

                // Each constituent passes its own compound root id, so it removes itself from the
                // list it was added to.
                cancelCompoundAssetHelper( uploadIdCon, customerId, assetMetaCon.getScopedCompoundRootId(),
                        assetMetaCon.getCompoundType(), deviceId, storageDeviceId );
            }
        }

    }

    protected void performBlockCleanupAssetCancelWork( UploadId uploadId, Id customerId,
            StorageDeviceId storageDeviceId  ) throws IOException
    {
        ScopedAssetId assetId = ScopedAssetId.fromParts( customerId, uploadId.getLocality(), uploadId.getAssetId() );
        RevId revId = uploadId.getRevId();

        // Both purge methods are public and throw MetadataException on failure, so an error here
        // is not an IOException for the caller.
        purgeAssetManifest(assetId, revId, storageDeviceId);
        purgeExtendedAttributesAssetManifest(assetId, revId, storageDeviceId);

        //todo - check if we need to walk blocks and execute purge on each to keep touch count up to date.
        //   if we were cancelling in the midst of block uploads...how do we know where to start?
    }

    @Override
    public void updateUploadStatus(final UploadAssetStatus uploadAssetStatus, final UploadId uploadId, final Id customerId, final StorageDeviceId storageDeviceId)
    {
        try
        {
            updateUploadStatusDao( uploadAssetStatus, uploadId, customerId, storageDeviceId );
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableStoreObject));
            throw new MetadataException(CoreMessageCode.UnableStoreObject, e);
        }
    }

    @Override
    public void copyBlockManifestMetadata(final Integer numOfBlocks, final ScopedAssetId srcAssetId, final RevId srcRevId, final ScopedAssetId destAssetId, final RevId destRevId, final StorageDeviceId storageDeviceId)
    {
        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<AssetMetadata>()
            {
                public AssetMetadata execute(HConnection connection) throws IOException
                {
                    // Blocks are copied one by one on one connection; if block i is missing, the
                    // exception leaves the rows for blocks below i already copied. With
                    // numOfBlocks 3, blocks 0, 1 and 2 are read at exactly srcRevId.
                    for (int i = 0; i < numOfBlocks; i++)
                    {
                        //Copying metadata
                        BlockManifestMetadata blockManifestMetadata = HBaseAssetManifestDao.getAssetBlockManifestMetadataSpecificTimestamp(connection, srcAssetId, storageDeviceId, i, srcRevId.value());
                        // A missing source row stops the copy with
                        // UnableCopyManifestNoBlockMetadata naming the block number; the touch and
                        // manifest write for that block never happen.
                        if (null == blockManifestMetadata) {
                            logger.error(MessageCodeManager.getString(CoreMessageCode.UnableCopyManifestNoBlockMetadata),
                                    srcAssetId.toString(), srcRevId.toString(), destAssetId.toString(),
                                    destRevId.toString(), storageDeviceId.toString(), i);
                            throw new MetadataException(CoreMessageCode.UnableCopyManifestNoBlockMetadata,
                                    new String[]{srcAssetId.toString(), srcRevId.toString(), destAssetId.toString(), destRevId.toString(), storageDeviceId.toString(), Integer.toString(i)});
                        }

                        // touch the block
                        HBaseBlockDao.touchBlock(connection, destAssetId.getCustomerId(), blockManifestMetadata.getRawSignature(), storageDeviceId);

                        // copy the block manifest for the dest item
                        HBaseAssetManifestDao.addAssetBlockMetadata(connection, destAssetId, storageDeviceId, destRevId.value(), blockManifestMetadata);

                    }

                    return null;
                }
            });

        }
        catch(IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableCopyManifest),
                    srcAssetId.toString(), srcRevId.toString(), destAssetId.toString(), destRevId.toString(), storageDeviceId.toString() );
            throw new MetadataException( CoreMessageCode.UnableCopyManifest,
                    new String[]{srcAssetId.toString(), srcRevId.toString(), destAssetId.toString(), destRevId.toString(), storageDeviceId.toString()}, e);
        }
    }

    @Override
    public AssetMetadata getAssetMetadata(final ScopedAssetId scopedAssetId, final RevId revId)
    {
        try
        {
            AssetMetadata retrievedMetadata = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<AssetMetadata>()
            {
                public AssetMetadata execute(HConnection connection) throws IOException
                {
                    return HBaseAssetMetadataDao.getAssetMetadata(connection, scopedAssetId, revId);
                }
            });

            return retrievedMetadata;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAsset));
            throw new MetadataException(CoreMessageCode.UnableGetAsset, e);
        }
    }

    @Override
    public StorageDeviceIdList getStorageLocations(final ScopedAssetId scopedAssetId, final RevId revId)
    {
        try
        {
            StorageDeviceIdList storageLocations = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<StorageDeviceIdList>()
            {
                public StorageDeviceIdList execute(HConnection connection) throws IOException
                {
                    return HBaseAssetMetadataDao.getAllStorageLocation(connection, scopedAssetId, revId);
                }
            });
            return storageLocations;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAsset));
            throw new MetadataException(CoreMessageCode.UnableGetAsset, e);
        }
    }

    @Override
    public BlockMetadata getBlockMetadata(final Id customerId, final String rawSignature, final StorageDeviceId storageDeviceId)
    {
        try
        {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<BlockMetadata>()
            {
                public BlockMetadata execute(HConnection connection) throws IOException
                {
                    BlockMetadata blockMetadata = HBaseBlockDao.getBlockMetadata(connection, customerId,
                            rawSignature, storageDeviceId);
                    if (blockMetadata == null)
                    {
                        throw new IOException();
                    } else
                    {
                        return blockMetadata;
                    }
                }
            });
        } catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetBlockTableData), customerId.toString(), rawSignature);
            throw new MetadataException(CoreMessageCode.UnableGetBlockTableData, new String[]{customerId.toString(), rawSignature}, e);
        }
    }

    @Override
    public BlockManifestMetadata getBlockManifestMetadataSpecificTimestamp(final ScopedAssetId assetId, final StorageDeviceId storageDeviceId, final int blockNumber, final long timestamp)
    {
        try
        {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<BlockManifestMetadata>()
            {
                public BlockManifestMetadata execute(HConnection connection) throws IOException
                {
                    BlockManifestMetadata blockManifestMetadata = HBaseAssetManifestDao.
                            getAssetBlockManifestMetadataSpecificTimestamp(connection, assetId, storageDeviceId, blockNumber, timestamp);
                    if (null == blockManifestMetadata)
                    {
                        return null;
                    } else
                    {
                        return blockManifestMetadata;
                    }
                }
            });
        } catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetBlockMetadata), assetId.toString() , Integer.toString(blockNumber), Long.toString(timestamp));
            throw new MetadataException(CoreMessageCode.UnableGetBlockMetadata, new String[]{assetId.toString(), Integer.toString(blockNumber), Long.toString(timestamp)}, e);
        }

    }

    @Override
    public BlockManifestMetadata getBlockManifestMetadata(final ScopedAssetId assetId, final StorageDeviceId storageDeviceId, final int blockNumber, final long timestamp)
    {
        try
        {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<BlockManifestMetadata>()
            {
                public BlockManifestMetadata execute(HConnection connection) throws IOException
                {
                    return HBaseAssetManifestDao.getAssetBlockMetadata(connection, assetId, storageDeviceId, blockNumber, timestamp);

                }
            });
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetBlockMetadata), assetId.toString() , Integer.toString(blockNumber), Long.toString(timestamp));
            throw new MetadataException(CoreMessageCode.UnableGetBlockMetadata, new String[]{assetId.toString(), Integer.toString(blockNumber), Long.toString(timestamp)}, e);
        }
    }

    @Override
    public TreeSet<BlockMetadata> getBlockMetadataListByManifestList(final Id customerId,
                 final List<BlockManifestMetadata> blockManifestMetadataList, final StorageDeviceId storageDeviceId)
    {
        TreeSet<BlockMetadata> blockMetadataTreeSet = null;
        try
        {
            blockMetadataTreeSet = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<TreeSet<BlockMetadata>>()
                    {
                        public TreeSet<BlockMetadata> execute(HConnection connection) throws IOException
                        {
                            return HBaseBlockDao.getBlockMetadataListByManifestList(connection, customerId,
                                    blockManifestMetadataList, storageDeviceId);
                        }
                    });
        } catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetBlockMetadata), customerId.toString());
        }
        return blockMetadataTreeSet;
    }


    @Override
    public UploadAssetMetadata getUploadMetadata(final UploadId uploadId, final Id customerId, final StorageDeviceId storageDeviceId)
    {
        try
        {
            return getUploadMetadataDao(uploadId, customerId, storageDeviceId);
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetUpload));
            throw new MetadataException(CoreMessageCode.UnableGetUpload, e);
        }
    }

    @Override
    public UploadAssetStatus getUploadStatus(final UploadId uploadId, final Id customerId, final StorageDeviceId storageDeviceId) {
        try {
            final ScopedAssetId assetId = ScopedAssetId.fromParts(customerId, uploadId.getLocality(), uploadId.getAssetId());
            final long timestamp = uploadId.getRevId().value();

            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<UploadAssetStatus>()
            {
                public UploadAssetStatus execute(HConnection connection) throws IOException
                {
                    return HBaseUploadMetadataDao.getUploadStatus(connection, assetId, timestamp, storageDeviceId);
                }
            });
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetUpload));
            throw new MetadataException(CoreMessageCode.UnableGetUpload, e);
        }
    }

    /**
     * Forwards to getUploadMetadata(...)
     * @param assetId - asset id of compound root
     * @param deviceId
     * @return
     */
    @Override
    public UploadAssetMetadata getUploadMetadataForCompoundRoot(ScopedAssetId assetId, Id deviceId, StorageDeviceId storageDeviceId)
    {
        UploadAssetMetadata retrievedMetadata = null;
        Id customerId = assetId.getCustomerId();

        try
        {
            RevId revId = getCompoundRootAssetRevision( assetId, deviceId);
            if( null != revId )
            {
                UploadId rootUploadId  = UploadId.fromIds( assetId.getLocalityId(), assetId.getAssetId(), revId );
                // Goes through the public getUploadMetadata, so an IOException there surfaces as
                // UnableGetUpload.
                retrievedMetadata = getUploadMetadata( rootUploadId, customerId, storageDeviceId );
            }

            return retrievedMetadata;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetUpload));
            throw new MetadataException(CoreMessageCode.UnableGetUpload, e);
        }
    }

    @Override
    public AssetMetadata deleteAsset(final AssetMetadata metadata, final ScopedAssetId parentId, final Id deviceId, final StorageDeviceId storageDeviceId)
    {
        try
        {
            // The latest revision is read only to fail early with UnableGetLatestRevId before any
            // delete row is written.
            getLatestRevId(metadata.getScopedAssetId());

            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<AssetMetadata>()
            {
                public AssetMetadata execute(HConnection connection) throws IOException
                {
                    // An explicit parentId wins over the parent recorded in the metadata when the
                    // child row is marked deleted.
                    ScopedAssetId assetParentId = parentId != null ? parentId : metadata.getScopedParentId();

                    // must insert the new revision of the asset
                    AssetMetadata deletedMetadata = HBaseAssetMetadataDao.deleteAsset(connection, metadata, metadata.getRevId().value(), storageDeviceId);
                    // must set the delete status for this asset in the child table of its parent
                    HBaseAssetChildDao.deleteAssetChild(connection, assetParentId, metadata.getRevId().value(), metadata.getScopedAssetId());

                    // if this is a compound asset, the upload asset needs to change status to deleted
                    if( null != metadata.getCompoundType())
                    {
                         // Compound assets also have an upload row at this revision, and it is
                         // moved to DELETED so compound bookkeeping sees the delete.
                         HBaseUploadMetadataDao.updateStatus( connection, UploadAssetStatus.DELETED,
                                 metadata.getScopedAssetId(), metadata.getRevId().value(), storageDeviceId );
                    }

                    if (metadata.getWorkspaceType().equals(WorkspaceType.SYNC))
                    {
                        HBaseChangeLogDao.addChange(connection, new Id(metadata.getWorkspaceId()), metadata, ChangeType.ASSET_DELETED, deviceId, null );
                    }
                    return deletedMetadata;
                }
            });
        
            // todo - shall we call index in only if deleteAsset succeeds?
            Indexer.onlyInstance().submit(metadata);
            // Returns the caller's metadata, not the deletedMetadata produced by the DAO, which
            // only serves as the command's result.
            return metadata;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableDeleteAsset));
            throw new MetadataException(CoreMessageCode.UnableDeleteAsset, e);
        }
    }

    @Override
    public void deleteUploadMetadata(final UploadId uploadId, final Id customerId, final StorageDeviceId storageDeviceId)
    {
        try
        {
            final ScopedAssetId assetId = ScopedAssetId.fromParts(customerId, uploadId.getLocality(), uploadId.getAssetId());
            final long timestamp = uploadId.getRevId().value();

            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    return HBaseUploadMetadataDao.deleteUploadMetadata(connection, assetId, timestamp, storageDeviceId);
                }
            });

        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableDeleteUpload));
            throw new MetadataException(CoreMessageCode.UnableDeleteUpload, e);
        }
    }

    @Override
    public List<BlockManifestMetadata> initiateUploadBlock(final List<BlockManifestMetadata> block, final ScopedAssetId assetId, final long timeStamp, final StorageDeviceId storageDeviceId)
    {
        List<BlockManifestMetadata> missingBlocks = null;
        final Id customerId = assetId.getCustomerId();
        try
        {
            missingBlocks = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<List<BlockManifestMetadata>>()
            {
                public List<BlockManifestMetadata> execute(HConnection connection) throws IOException
                {
                    // The list starts empty, so an empty input or one where every block is
                    // available returns an empty list rather than null.
                    List<BlockManifestMetadata> missedBlocks= null;
                    missedBlocks = new ArrayList<BlockManifestMetadata>();
                    for(BlockManifestMetadata blockMetadata : block)
                    {
                        // Every block is touched before its location is checked, so a block later
                        // found unavailable still has its touch count raised.
                        HBaseBlockDao.touchBlock(connection,customerId, blockMetadata.getRawSignature(),storageDeviceId);
                        // Checking if the reference location is still valid
                        boolean status = HBaseBlockDao.checkReferenceLocationExists(connection,customerId,blockMetadata.getRawSignature(),storageDeviceId);
                        // The status is set on the caller's BlockManifestMetadata object itself,
                        // so the caller sees the same AVAILABLE or NOTAVAILABLE value that was
                        // stored.
                        if(status == false)
                        {
                            // A missing block goes into the result list before its status is set,
                            // but the list holds the same object, so the result also shows
                            // NOTAVAILABLE.
                            missedBlocks.add(blockMetadata);
                            blockMetadata.setStatus(UploadBlockStatus.NOTAVAILABLE);
                            HBaseAssetManifestDao.addAssetBlockMetadata(connection, assetId,storageDeviceId, timeStamp, blockMetadata);
                        }
                        else
                        {
                            blockMetadata.setStatus(UploadBlockStatus.AVAILABLE);
                            HBaseAssetManifestDao.addAssetBlockMetadata(connection,assetId,storageDeviceId,timeStamp,blockMetadata);
                        }
                    }
                    return missedBlocks;
                }
            });

            return missingBlocks;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddUploadBlock));
            throw new MetadataException(CoreMessageCode.UnableAddUploadBlock, e);
        }

    }

    @Override
    public void touchBlock(final Id customerId,final String rawSignature,final StorageDeviceId storageDeviceId)
    {
        try {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>() {
                public Void execute(HConnection connection) throws IOException {

                    return HBaseBlockDao.touchBlock(connection, customerId, rawSignature, storageDeviceId);

                }
            });
        } catch (IOException e) {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddUploadBlock));
            throw new MetadataException(CoreMessageCode.UnableAddUploadBlock, e);
        }
    }


    @Override
    public void storeAssetManifest(final ScopedAssetId assetId, final StorageDeviceId storageDeviceId, final long timeStamp,
            final BlockManifestMetadata blockManifestMetadata, final boolean status )
    {
        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    if (status == false)
                    {
                        blockManifestMetadata.setStatus(UploadBlockStatus.NOTAVAILABLE);
                        HBaseAssetManifestDao.addAssetBlockMetadata(connection, assetId, storageDeviceId, timeStamp,
                                blockManifestMetadata);
                    } else
                    {
                        blockManifestMetadata.setStatus(UploadBlockStatus.AVAILABLE);
                        HBaseAssetManifestDao.addAssetBlockMetadata(connection, assetId, storageDeviceId, timeStamp, blockManifestMetadata);
                    }

                    return null;
                }
            });


        } catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddUploadBlock));
            throw new MetadataException(CoreMessageCode.UnableAddUploadBlock, e);
        }
    }

    @Override
    public BlockManifestMetadata getAssetManifest(final ScopedAssetId assetId, final StorageDeviceId storageDeviceId,
                                                  final long timeStamp, final int blockNumber)
    {
        try
        {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<BlockManifestMetadata>()
            {
                public BlockManifestMetadata execute(HConnection connection) throws IOException
                {

                    return HBaseAssetManifestDao.getAssetBlockMetadata(connection, assetId,
                            storageDeviceId, blockNumber, timeStamp);

                }
            });
        } catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddUploadBlock));
            throw new MetadataException(CoreMessageCode.UnableAddUploadBlock, e);
        }

    }

    @Override
    public String  storeBlockMetadata(final Id customerId,
                                      final BlockMetadata blockMetadata, final StorageDeviceId storageDeviceId)
    {
        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<String>()
            {
                public String execute(HConnection connection) throws IOException
                {
                    HBaseBlockDao.setBlockMetadata(connection,customerId,blockMetadata,storageDeviceId);
                    return null;
                }
            });
            return null;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddUploadBlock));
            throw new MetadataException(CoreMessageCode.UnableAddUploadBlock, e);
        }

    }

    @Override
    public List<BlockManifestMetadata> getBlockManifestByAssetIdRev(ScopedAssetId assetId, RevId revId, StorageDeviceId storageDeviceId)
    {
        try
        {
            return getBlockManifestByAssetIdRevDao(assetId, revId, storageDeviceId);
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetRevBlockMetadata));
            throw new MetadataException(CoreMessageCode.UnableGetRevBlockMetadata, e);
        }
    }

    @Override
    public void completeBlockUpload(final ScopedAssetId assetId, final BlockManifestMetadata blockManifestMetadata, final long timeStamp, final StorageDeviceId storageDeviceId)
    {
        // The block entry is built from the manifest data before the connection is opened, so a
        // build failure touches nothing in HBase.
        final BlockMetadata blockMetadata = new BlockMetadata.Builder(blockManifestMetadata).build();

        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    HBaseBlockDao.setBlockMetadata(connection,assetId.getCustomerId(), blockMetadata,storageDeviceId);
                    blockManifestMetadata.setStatus(UploadBlockStatus.AVAILABLE);
                    HBaseAssetManifestDao.addAssetBlockMetadata(connection,assetId,storageDeviceId, timeStamp, blockManifestMetadata);

                    return null;
                }
            });

        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableStoreObject));
            throw new MetadataException(CoreMessageCode.UnableStoreObject, e);
        }
    }

    @Override
    public List<BlockRange> validateBlockMetadataSentForRev(final RevId revId, final BlockRanges blockRanges,
                                                     final AssetMetadata assetMetadata, final StorageDeviceId storageDeviceId)
    {
        try
        {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<List<BlockRange>>()
            {
                public List<BlockRange> execute(HConnection connection) throws IOException
                {
                    return HBaseAssetManifestDao.validateBlockMetadataSentForRev(connection, revId, blockRanges,
                            assetMetadata, storageDeviceId);
                }
            });
        }
        catch(IllegalArgumentException e)
        {
            logger.error("Illegal argument while validating block metadata sent for a revision", e);
            throw new MetadataException(CoreMessageCode.UnableValidateRevBlockMetadata);
        }
        catch(MetadataException e)
        {
            // Only BlockNumberNotExpectedAfterBlock is translated here; the new exception does not
            // carry the original as its cause.
            if(CoreMessageCode.BlockNumberNotExpectedAfterBlock == e.getMessageCode())
            {
                logger.error("Out of order blocks while validating block metadata sent for a revision", e);
                throw new MetadataException(CoreMessageCode.UnableValidateRevBlockMetadata);
            }
            else
            {
                throw e;
            }
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableValidateRevBlockMetadata));
            throw new MetadataException(CoreMessageCode.UnableValidateRevBlockMetadata, e);
        }
    }

    @Override
    public List<BlockRange> getBlockRangesByAssetIdRev(final ScopedAssetId assetId, final RevId revId, final StorageDeviceId storageDeviceId)
    {
        try
        {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<List<BlockRange>>()
            {
                public List<BlockRange> execute(HConnection connection) throws IOException
                {
                    return HBaseAssetManifestDao.getBlockRangesByAssetIdRev(connection, assetId, revId, storageDeviceId);
                }
            });
        }
        catch(IllegalArgumentException e)
        {
            logger.error("Illegal argument while getting block ranges sent for a revision", e);
            throw new MetadataException(CoreMessageCode.UnableGetBlockRangesByAssetIdRev,
                                        new String[]{assetId.toString(), revId.toString()}, e);
        }
        catch(MetadataException e)
        {
            if(CoreMessageCode.BlockNumberNotExpectedAfterBlock == e.getMessageCode())
            {
                logger.error("Out of order blocks while getting block ranges sent for a revision", e);
                throw new MetadataException(CoreMessageCode.UnableGetBlockRangesByAssetIdRev,
                                            new String[]{assetId.toString(), revId.toString()}, e);
            }
            else
            {
                throw e;
            }
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetBlockRangesByAssetIdRev),
                                                         assetId, revId);
            throw new MetadataException(CoreMessageCode.UnableGetBlockRangesByAssetIdRev,
                                        new String[]{assetId.toString(), revId.toString()}, e);
        }
    }

    @Override
    public List<AssetMetadata> getAssetRevisions(final ScopedAssetId assetId, final long timestamp)
    {
        try
        {
            List<AssetMetadata> revisions = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<List<AssetMetadata>>()
            {
                public List<AssetMetadata> execute(HConnection connection) throws IOException
                {
                    return HBaseAssetMetadataDao.getAssetRevisions(connection, assetId, timestamp);

                }
            });
            return revisions;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetMetadata));
            throw new MetadataException(CoreMessageCode.UnableGetAssetMetadata, e);
        }
    }


    @Override
    public List<AssetMetadata> getAssetRevisions(final ScopedAssetId assetId, final long timestamp, boolean isLatest, int limit)
    {
        try
        {
            List<AssetMetadata> revisions = getAssetRevisionsDao(assetId, timestamp, limit);
            if(!revisions.isEmpty())
            {
                return revisions;
            }

            // With isLatest set, the second read at the current time is skipped and a miss gives
            // null straight away.
            if(isLatest)
            {
                return null;
            }

            // One revision at the current time is enough to prove the asset exists.
            revisions = getAssetRevisionsDao(assetId, new Date().getTime(), 1);

            if(revisions.isEmpty())
            {
                return null;
            }

            return Collections.emptyList();
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetMetadata));
            throw new MetadataException(CoreMessageCode.UnableGetAssetMetadata, e);
        }
    }

    @Override
    public AssetMetadata getAssetMetadata(ScopedAssetId assetId)
    {
        long timestamp = DateTimeSupport.getCurrentTime().getTime();
        return getAssetMetadata(assetId, timestamp);
    }

    @Override
    public AssetMetadata getAssetMetadata(final ScopedAssetId assetId, final long timestamp)
    {
        try
        {
            return getAssetMetadataDao(assetId, timestamp);
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAsset));
            throw new MetadataException(CoreMessageCode.UnableGetAsset, e);
        }
    }

    @Override
    public List<AssetMetadataSummary> getAssetChildren(final ScopedAssetId parentAssetId, final long timestamp, final AssetIncludeType include, boolean isTopLevelAsset)
    {
        return getAssetChildren(parentAssetId, timestamp, include,QueryUtil.getLimit(null), QueryUtil.getSkip(null), isTopLevelAsset);
    }

    /**
     * An internal traversal looking for descendants of an asset that have children themselves
     * @param assetId
     * @param timestamp
     * @param include
     * @return map of descendants that are parents
     */
    @Override
    public Map<ScopedAssetId, AssetStatus> getAssetChildrenThatAreParents(ScopedAssetId assetId,
            long timestamp, final AssetIncludeType include) {
        Map<ScopedAssetId, AssetStatus> resultMap = Maps.newHashMap();
        Map<ScopedAssetId, AssetStatus> ignoreMap = Maps.newHashMap();
        // The first children read is outside the try, so a failure there surfaces with its own
        // MetadataException rather than the rewrapped one below.
        Map<ScopedAssetId, AssetStatus> childMap = getAssetChildrenAsMap(assetId, timestamp, include);
        try {
            // The catch takes any Exception, so a MetadataException from a nested read is wrapped
            // again under UnableGetAssetChildren.
            visitChildren(timestamp, include, childMap, ignoreMap, resultMap);

        } catch (Exception e) {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetChildren));
            throw new MetadataException(CoreMessageCode.UnableGetAssetChildren, e);
        }
        return resultMap;
    }

    @Override
    public boolean doesAnyVersionHaveChildren(final ScopedAssetId scopedParentAssetId) {
        try {
          return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Boolean>() {
              @Override
              public Boolean execute(HConnection connection) throws IOException
              {
            return HBaseAssetChildDao.doesAnyVersionHaveChildren(connection, scopedParentAssetId);
              } }).booleanValue();
        } catch (IOException e)  {
            logger.error(e,MessageCodeManager.getString(CoreMessageCode.UnableDoesAnyVersionHaveChildren),scopedParentAssetId.toString());
            throw new MetadataException(CoreMessageCode.UnableDoesAnyVersionHaveChildren,new String[]{scopedParentAssetId.toString()}, e);
        }

    }

    private void visitChildren(Long timestamp, AssetIncludeType include,
            Map<ScopedAssetId, AssetStatus> childMap,
            Map<ScopedAssetId, AssetStatus> ignoreMap,
            Map<ScopedAssetId, AssetStatus> resultMap) {
        for (Map.Entry<ScopedAssetId, AssetStatus> entry : childMap.entrySet()) {
            // Every visited child costs one children read, including leaves, whose empty map ends
            // that branch.
            Map<ScopedAssetId, AssetStatus> nextChildMap = getAssetChildrenAsMap(entry.getKey(), timestamp, include);

            // we don't add the child unless it has a child...

            //can not be in the resultMap or the ignoreMap (loops are possible)
            if(!nextChildMap.isEmpty()) {
                // Only children that have children of their own are classified; leaves are neither
                // reported nor ignored.
                ScopedAssetId childAssetId = entry.getKey();
                if (resultMap.containsKey(childAssetId) ||
                    ignoreMap.containsKey(childAssetId)) {
                    // The continue also skips the recursive call at the end of the loop, so an
                    // asset already classified is not descended again, which is what ends a loop
                    // in the child links.
                    continue;
                }
                AssetStatus childAssetStatus = entry.getValue();
                // The child-table status decides inclusion here, unlike getAssetChildren, which
                // filters on each child's metadata status.
                if(HBaseAssetChildDao.includeChild(include, childAssetStatus)) {
                    resultMap.put(childAssetId, childAssetStatus);
                } else {
                    ignoreMap.put(childAssetId, childAssetStatus);
                }
            }

            visitChildren(timestamp, include, nextChildMap, ignoreMap, resultMap);
        }

    }

    private Map<ScopedAssetId, AssetStatus> getAssetChildrenAsMap(
            ScopedAssetId assetId, Long timestamp, final AssetIncludeType include) {
        Map<ScopedAssetId, AssetStatus> childMap = null;

        try
        {
            childMap = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Map<ScopedAssetId, AssetStatus>>()
            {
                public Map<ScopedAssetId, AssetStatus> execute(HConnection connection) throws IOException
                {
                    return HBaseAssetChildDao.getAssetChildren(connection, assetId, timestamp, include, Integer.MAX_VALUE, 0);
                }
            });
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetChildren));
            throw new MetadataException(CoreMessageCode.UnableGetAssetChildren, e);
        }

        return childMap;
    }


    @Override
    public List<AssetMetadataSummary> getAssetChildren(final ScopedAssetId parentAssetId, final long timestamp, final AssetIncludeType include, int limit, int skip, boolean isParentRoot)
    {
        List<AssetMetadataSummary> metadata = new ArrayList<>();

        try
        {
            // get the children from the child table but then filter to what we want depending on child metadata

            Map<ScopedAssetId, AssetStatus> childMap = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Map<ScopedAssetId, AssetStatus>>()
            {
                // The child table is read with ALL so that filtering depends on the children's
                // metadata, not on their child-table status.
                public Map<ScopedAssetId, AssetStatus> execute(HConnection connection) throws IOException
                {
                    return HBaseAssetChildDao.getAssetChildren(connection, parentAssetId, timestamp, AssetIncludeType.ALL);
                }
            });

            // Skip and limit count matching children only; children dropped by the filter use up
            // neither.
            int skipCounter = skip;
            int limitCounter = limit;
            for (Map.Entry<ScopedAssetId, AssetStatus> entry : childMap.entrySet())
            {
                // The limit is checked at the top of each pass, so a limit of 0 or less returns an
                // empty list without reading any child metadata.
                if(limitCounter <= 0)
                {
                    return metadata;
                }
                
                // One metadata read per child, so the cost grows with the number of child rows,
                // including those that end up filtered out.
                AssetMetadata childAssetMetadata = getAssetMetadata(entry.getKey(), timestamp);
                if(childAssetMetadata == null)
                {
                    // safety check -- ignore a null child for now
                    continue;
                }
                // The status used below is the one in the child's own metadata; a DELETED child is
                // kept unless include is NON_DELETED, a MOVED child likewise, an ACTIVE child
                // needs include other than DELETED plus a parent match or isParentRoot, and any
                // other status is dropped.
                AssetStatus childStatus = childAssetMetadata.getStatus();

                // see if we should include this child

                if(childStatus.equals(AssetStatus.DELETED) ? !include.equals(AssetIncludeType.NON_DELETED) : // if are including deleted children or we are including everything
                    childStatus.equals(AssetStatus.ACTIVE) ?
                            // Include if we are not excluding active children AND...
                            !include.equals(AssetIncludeType.DELETED) &&
                            // ... if the parent is a root or the immediate parent is the parent asked for
                            (isParentRoot ||  childAssetMetadata.getScopedParentId().equals(parentAssetId)) :
                            childStatus.equals(AssetStatus.MOVED) && !include.equals(AssetIncludeType.NON_DELETED)) // for the moved asset we want to include if they're asking anything but non-deleted
                {
                    // Skipped matches are counted off before any summary is built, so skip is
                    // applied to the filtered sequence.
                    if(skipCounter > 0){
                        skipCounter--;
                    }
                    else {
                        // The summary id takes the customer and locality of the requested parent
                        // and only the asset id part from the child.
                        AssetMetadataSummary summary = new AssetMetadataSummary.Builder()
                                .scopedassetId(ScopedAssetId.fromParts(parentAssetId.getCustomerId(), parentAssetId.getLocalityId(), childAssetMetadata.getScopedAssetId().getAssetId()))
                                .name(childAssetMetadata.getName())
                                .revId(childAssetMetadata.getRevId())
                                .type(childAssetMetadata.getType())
                                .status(childStatus)
                                .contentSignatureType(childAssetMetadata.getContentSignatureType())
                                .contentSignature(childAssetMetadata.getContentSignature())
                                .metadataSignatureType(childAssetMetadata.getMetadataSignatureType())
                                .metadataSignature(childAssetMetadata.getMetadataSignature())
                                .createdWhen(childAssetMetadata.getCreatedWhen())
                                .modifiedWhen(childAssetMetadata.getModifiedWhen())
                                .size(childAssetMetadata.getSize())
                                .blockSize(childAssetMetadata.getBlockSize())
                                .hasRevisions(childAssetMetadata.getHasRevisions())
                                .workspaceType(childAssetMetadata.getWorkspaceType())
                                .extension(childAssetMetadata.getExtension())
                                .storageLocations(childAssetMetadata.getStorageLocations())
                                .build();

                        metadata.add(summary);
                        // Only summaries actually added count toward the limit.
                        limitCounter--;
                    }

                }
            }
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetChildren),
                    parentAssetId.toString(), Long.toString(timestamp));
            throw new MetadataException(CoreMessageCode.UnableGetAssetChildren,
                    new String[]{parentAssetId.toString(), Long.toString(timestamp)}, e);
        }
        return metadata;
    }

    @Override
    public ChangeId getLastChangeId(final Id workspaceId) throws MetadataException
    {
        try
        {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<ChangeId>()
            {
                public ChangeId execute(HConnection connection) throws IOException
                {
                    return HBaseChangeLogDao.getLatestChangeId(connection, workspaceId);
                }
            });
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetChanges));
            throw new MetadataException(CoreMessageCode.UnableGetChanges, e);
        }
    }

    @Override
    public List<ChangeEntry> getChanges(Id workspaceId, ChangeId startChangeId, ChangeId endChangeId) throws MetadataException
    {
        // A null device id is passed on to the DAO, which is left to decide what null means for
        // device filtering.
        return getChanges(workspaceId, startChangeId, endChangeId, null);
    }

    @Override
    public List<ChangeEntry> getChanges(final Id workspaceId, final ChangeId startChangeId, final ChangeId endChangeId, final Id deviceId) throws MetadataException
    {
        List<ChangeEntry> changesList = null;
        try
        {
            changesList = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<List<ChangeEntry>>()
            {
                public List<ChangeEntry> execute(HConnection connection) throws IOException
                {
                    return HBaseChangeLogDao.getChanges(connection, workspaceId, startChangeId, endChangeId, deviceId);

                }
            });


            return changesList;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetChanges));
            throw new MetadataException(CoreMessageCode.UnableGetChanges, e);
        }
    }

    @Override
    public AssetMetadata moveAsset(final AssetMetadata metadata, final ScopedAssetId destinationParentId, final Id deviceId, final RevId newRevId, final StorageDeviceId storageDeviceId)
    {
        //update the latest version of rev
        getLatestRevId(metadata.getScopedAssetId());

        // The latest revision read just above runs outside the try, so its failure surfaces as
        // UnableGetLatestRevId.
        AssetMetadata movedAssetMetadata = null;

        try
        {
            movedAssetMetadata = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<AssetMetadata>()
            {
                public AssetMetadata execute(HConnection connection) throws IOException
                {
                    // get a copy of the current metadata

                    AssetMetadata newAssetMetadata = new AssetMetadata(metadata);

                    // update it for the new parent

                    newAssetMetadata.setScopedParentId(destinationParentId);

                    // The copy keeps all other fields of the current metadata; only the parent and
                    // revision change.
                    newAssetMetadata.setRevId(newRevId);

                    //deleting assetChild entry for new parent corresponding to the old revision
                    //  of the moved asset if an entry for the new parent is found
                    AssetStatus assetChildStatus = HBaseAssetChildDao.getAssetChildStatus(connection,
                            destinationParentId,
                            newAssetMetadata.getScopedAssetId(),
                            newRevId.value() - 1);

                    // Looks one tick before the new revision: if the asset was already an ACTIVE
                    // child of the destination at newRevId - 1, that older row is marked deleted
                    // first. Example: newRevId 5000 checks and clears the row at 4999.
                    if(assetChildStatus.equals(AssetStatus.ACTIVE))
                    {
                        // The delete is written at newRevId - 1, before the add at newRevId below,
                        // so the two rows keep their order in time.
                        HBaseAssetChildDao.deleteAssetChild(connection, destinationParentId,
                                newRevId.value() - 1,
                                newAssetMetadata.getScopedAssetId());
                    }

                    // add the new asset child into the new parent
                    HBaseAssetChildDao.addAssetChild(connection, newAssetMetadata.getScopedParentId(), newRevId.value(), newAssetMetadata.getScopedAssetId(), AssetStatus.ACTIVE);
                    // mark the old asset child as moved
                    HBaseAssetChildDao.deleteAssetChild(connection, metadata.getScopedParentId(), newRevId.value(), metadata.getScopedAssetId());

                    // save the new metadata
                    AssetMetadata returnedAssetMetadata = HBaseAssetMetadataDao.addAssetMetadataVersion(connection, newAssetMetadata, newRevId.value(), storageDeviceId);

                    // save the change log
                    if (metadata.getWorkspaceType().equals(WorkspaceType.SYNC))
                    {
                        // The change entry carries the new metadata plus the old parent id, so
                        // readers of the log can see where the asset came from.
                        HBaseChangeLogDao.addChange(connection, new Id(metadata.getWorkspaceId()), newAssetMetadata, ChangeType.ASSET_MOVED, deviceId, metadata.getScopedParentId());
                    }

                    return returnedAssetMetadata;
                }
            });

            // index this asset

            Indexer.onlyInstance().submit( movedAssetMetadata );
            // The Indexer gets the metadata returned by the DAO, unlike storeAssetMetadata, which
            // indexes the caller's object.
            return movedAssetMetadata;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableMoveAsset));
            throw new MetadataException(CoreMessageCode.UnableMoveAsset, e);
        }

    }

    @Override
    public AssetLease leaseAsset(final ScopedAssetId parentId, final Id workspaceId, final String name, AssetState expectedPreviousState, final AssetState newState, final Integer leaseForSec)
    {
        // The lease holds its time in milliseconds, as AssetLeaseManager reads it.
        AssetLease lease = new AssetLease.Builder()
                .holdTime(leaseForSec * 1000)
                .owner(getOwnerString())
                .timestamp(new Date().getTime())
                .build();

        // The new entry pairs the requested state with the lease just built, with this instance
        // and thread as owner.
        final HBaseConflictEntry newConflictEntry = new HBaseConflictEntry.Builder()
                .state(newState)
                .lease(lease)
                .build();

        // A null expected state means no previous entry is expected; otherwise the expected state
        // and its own lease form the entry that must currently be stored.
        final HBaseConflictEntry previousConflictEntry = expectedPreviousState == null ? null
                : new HBaseConflictEntry.Builder()
                     .state(expectedPreviousState)
                     .lease(expectedPreviousState.getLease())
                     .build();

        // Refused before HBase is touched: an expected ACTIVE state whose revision is newer than
        // the new one raises RevisionIdConflict. Example: expected rev 200 ACTIVE, new rev 100,
        // conflict.
        if(previousConflictEntry != null &&
           previousConflictEntry.getState().getRevId().value() > newConflictEntry.getState().getRevId().value() &&
           previousConflictEntry.getState().getStatus() == AssetStatus.ACTIVE)
        {
            throw new CoreConflictException(CoreMessageCode.RevisionIdConflict);
        }

        HBaseConflictEntry currentConflictEntry = null;

        try
        {
            currentConflictEntry = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<HBaseConflictEntry>()
            {
                public HBaseConflictEntry execute(HConnection connection) throws IOException
                {
                    // storeConflictEntry writes only when the stored entry matches
                    // previousConflictEntry; a false result becomes null here and then a null
                    // lease from the method.
                    if(!HBaseConflictDao.storeConflictEntry(connection, parentId, workspaceId, name, previousConflictEntry, newConflictEntry))
                    {
                        return null;
                    }
                    return newConflictEntry;
                }
            });
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableLeaseAsset), newState.getAssetId() );
            throw new MetadataException(CoreMessageCode.UnableLeaseAsset, new String[]{newState.getAssetId().toString()}, e);
        }

        // Only a lease actually stored is registered with AssetLeaseManager, and only when that
        // manager instance exists; this repository is passed to it along with the lease.
        if(currentConflictEntry != null)
        {
            if(AssetLeaseManager.getInstance() != null)
                AssetLeaseManager.getInstance().addLease(parentId, workspaceId, name, newState, currentConflictEntry.getLease(), this);

            return currentConflictEntry.getLease();
        }

        return null;
    }

    @Override
    public void deleteLeaseAsset(final ScopedAssetId parentId, final Id workspaceId, final String name)
    {
        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    HBaseConflictDao.deleteConflictEntryName(connection, parentId, workspaceId, name);
                    return null;
                }
            });
        }
        catch (IOException e)
        {
            throw new MetadataException(CoreMessageCode.UnableLeaseAsset, new String[]{parentId.toString(), name}, e);
        }
    }

    @Override
    public AssetState getAssetState(final ScopedAssetId parentId, final Id workspaceId, final String name)
    {
        HBaseConflictEntry conflictEntry = null;

        try
        {
            conflictEntry = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<HBaseConflictEntry>() {
                                                                  public HBaseConflictEntry execute(HConnection connection) throws IOException {
                                                                      return HBaseConflictDao.getConflictEntry(connection, parentId, workspaceId, name);

                                                                  }});
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetState));
            throw new MetadataException(CoreMessageCode.UnableGetAssetState, e);
        }

        AssetState assetState = null;

        if(conflictEntry != null)
        {
            ScopedAssetId scopedAssetId = ScopedAssetId.fromParts(parentId.getCustomerId(), conflictEntry.getState().getAssetId());
            // The state keeps the stored revision, status and lease, so a caller can pass it back
            // to leaseAsset as the expected previous state.
            assetState = new AssetState.Builder().assetId(scopedAssetId).revId(conflictEntry.getState().getRevId()).status(conflictEntry.getState().getStatus()).build(conflictEntry.getState().getLease());
        }


        return assetState;
    }

    @Override
    public AssetState cleanConflictEntriesAndReturnValidAssetState(final ScopedAssetId parentId, final Id workspaceId, final String name)
    {
        List<HBaseConflictEntry> conflictEntries = null;
        try
        {
            conflictEntries = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<List<HBaseConflictEntry>>() {
                public List<HBaseConflictEntry> execute(HConnection connection) throws IOException {
                    return HBaseConflictDao.getConflictEntries(connection, parentId, workspaceId, name);
                }
            });

        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetState));
            throw new MetadataException(CoreMessageCode.UnableGetAssetState, e);
        }

        AssetState assetState = null;
        ScopedAssetId scopedAssetId = null;
        AssetMetadata conflictingAssetMetadata = null;

        // validate asset revisions, and if a conflict asset does not exist, clean that entry from conflict table

        for(final HBaseConflictEntry conflictEntry : conflictEntries)
        {
            // The stored asset id is scoped with the parent's customer, as in getAssetState.
            scopedAssetId = ScopedAssetId.fromParts(parentId.getCustomerId(), conflictEntry.getState().getAssetId());
            // The exact-revision read is used, and the equality test below also rejects a result
            // whose revision differs from the entry's.
            conflictingAssetMetadata = getAssetMetadata(scopedAssetId, conflictEntry.getState().getRevId());
            if((conflictingAssetMetadata == null) ||
                    (!conflictingAssetMetadata.getRevId().equals(conflictEntry.getState().getRevId())))
            {
                try
                {
                    HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>() {
                        public Void execute(HConnection connection) throws IOException {
                            // The whole name cell is deleted, not a single entry, each time a
                            // stale entry is found.
                            HBaseConflictDao.deleteConflictEntryNameCell(connection, parentId, workspaceId, name);
                            return null;
                        }
                    });
                }
                    catch (IOException e)
                {
                    logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetState));
                    throw new MetadataException(CoreMessageCode.UnableGetAssetState, e);
                }
            }
            else
            {
                // The first valid entry wins and ends the loop, so later entries are neither
                // checked nor cleaned.
                assetState = new AssetState.Builder().assetId(scopedAssetId).revId(conflictEntry.getState().getRevId()).status(conflictEntry.getState().getStatus()).build(conflictEntry.getState().getLease());
                break;
            }
        }

        return assetState;
    }

    @Override
    public void releaseAsset(final ScopedAssetId parentId, final Id workspaceId, final String name, final AssetState currentState, final AssetLease currentLease)
    {
        final HBaseConflictEntry newConflictEntry = new HBaseConflictEntry.Builder().state(currentState).build();
        final HBaseConflictEntry previousConflictEntry = new HBaseConflictEntry.Builder().state(currentState).lease(currentLease).build();

        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    if(!HBaseConflictDao.storeConflictEntry(connection, parentId, workspaceId, name, previousConflictEntry, newConflictEntry))
                    {
                        // Thrown from inside the command, so it reaches the caller as this
                        // MetadataException rather than through the IOException clause below.
                        MetadataException e = new MetadataException(CoreMessageCode.UnableReleaseAsset, new String[]{currentState.getAssetId().toString()});
                        logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableReleaseAsset), currentState.getAssetId() );
                        throw e;
                    }
                    return null;
                }
            });
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableReleaseAsset), currentState.getAssetId() );
            throw new MetadataException(CoreMessageCode.UnableReleaseAsset, new String[]{currentState.getAssetId().toString()}, e);

        }

        if(AssetLeaseManager.getInstance() != null)
            AssetLeaseManager.getInstance().removeLease(parentId, workspaceId, name);
    }

    @Override
    public void setAssetTags(final ScopedAssetId assetId, final RevId revId, final AssetTags tags)
    {
        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    HBaseAssetMetadataDao.addAssetTagsVersion(connection, assetId, revId, tags);
                    return null;
                }
            });

        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddAssetTags));
            throw new MetadataException(CoreMessageCode.UnableAddAssetTags, e);
        }
    }

    @Override
    public AssetTags getAssetTags(final ScopedAssetId assetId, final RevId revId)
    {
        AssetTags assetTags = null;
        try
        {
            assetTags = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<AssetTags>()
            {
                public AssetTags execute(HConnection connection) throws IOException
                {
                    return HBaseAssetMetadataDao.getAssetTags(connection, assetId, revId);
                }
            });

            return assetTags;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetTags));
            throw new MetadataException(CoreMessageCode.UnableGetAssetTags, e);
        }
    }

    @Override
    public void setAssetImage(final ScopedAssetId assetId, final RevId revId, final ScopedAssetId imageId)
    {
        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    HBaseAssetMetadataDao.addAssetImage(connection, assetId, revId, imageId);
                    return null;
                }
            });

        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddAssetImage));
            throw new MetadataException(CoreMessageCode.UnableAddAssetImage, e);
        }
    }

    @Override
    public ScopedAssetId getAssetImage(final ScopedAssetId assetId, final RevId revId)
    {
        try
        {
            ScopedAssetId assetImage = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<ScopedAssetId>()
            {
                public ScopedAssetId execute(HConnection connection) throws IOException
                {
                    return HBaseAssetMetadataDao.getAssetImage(connection, assetId, revId);
                }
            });

            return assetImage;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetImage));
            throw new MetadataException(CoreMessageCode.UnableGetAssetImage, e);
        }
    }

    @Override
    public RevId  getCompoundUploadRevision ( ScopedAssetId rootAssetId, Id deviceId )
    {
        try
        {
            return getCompoundRootAssetRevision( rootAssetId, deviceId );
        }
    	catch (IOException e)
    	{
    		logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetCompoundUploadRev));
    		throw new MetadataException(CoreMessageCode.UnableGetCompoundUploadRev, e);
    	}
    }
    
    @Override
    public void initiateCompoundDelete ( final AssetMetadata assetMetadata,
           final Id deviceId,  RevId revId, final StorageDeviceId storageDeviceId)
    {
        try
        {
           // create root entry, delete called, only root can go into a delete pending state
            //  - constituents come along as a "free ride" of the ancestry propagation
           if( assetMetadata.getCompoundType() == CompoundAssetType.CONSTITUENTROOT )
           {
              // Claiming the root entry fails with CompoundAssetUploadAlreadyInProgress if an
              // upload or delete at another revision already holds it.
              createCompoundRootEntry( assetMetadata.getScopedAssetId(), deviceId, revId );
           }

           // DELETEPENDING status put in upload table for a constituent root or a constituent
           if( (assetMetadata.getCompoundType() == CompoundAssetType.CONSTITUENTROOT ) ||
               (assetMetadata.getCompoundType() == CompoundAssetType.CONSTITUENT )     )
           {
               // The upload row holds the full asset metadata, so later steps can read it from the
               // upload table.
               UploadAssetMetadata uploadMetadata = new UploadAssetMetadata.Builder()
                       .uploadAssetStatus(UploadAssetStatus.DELETEPENDING).assetMetadata(assetMetadata).build();

               // The Boolean result is ignored, so a revision already stored does not stop the
               // call.
               storeUpload( uploadMetadata, revId.value(), storageDeviceId );
           }
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableStoreObject));
            throw new MetadataException(CoreMessageCode.UnableStoreObject, e);
        }
    
    }
    
    /**
       * return the map of assets whose root is the asset passed in
     * @param rootAssetId the compound asset root assets
     * @param deviceId
     * @return map of asset Id to constituent asset metadata
     */    
     @Override
    public Map<ScopedAssetId, ConstituentAssetMetadata> getConstituentAssets(
            ScopedAssetId rootAssetId, Id deviceId) {
        try
        {
            return getConstituentAssetsDao(rootAssetId, deviceId);
        }
    	catch (IOException e)
    	{
    		logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetCompoundConstituents));
    		throw new MetadataException(CoreMessageCode.UnableGetCompoundConstituents, e);
    	}
    }

     /**
      * Removes the compound root entry, and with it the constituent list, of the root asset passed in
      * @param rootAssetId the compound asset root assets
      * @param deviceId
      */
     @Override
     public void deleteConstituentAssetList(final ScopedAssetId rootAssetId, final Id deviceId) {

       try
       {
           HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
           {
               public Void execute(HConnection connection) throws IOException
               {
                   return HBaseUploadCompoundConstituentDao.deleteRoot(connection, rootAssetId, deviceId);
               }
           });

       }
       catch (IOException e)
       {
           logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableDeleteCompoundConstituents));
           throw new MetadataException(CoreMessageCode.UnableDeleteCompoundConstituents, e);
       }
    }

     @Override
     public void markConstituentDeleted(AssetMetadata assetMetadata, Id deviceId, StorageDeviceId storageDeviceId) {

         try
         {
             addConstituentAsset(
                     assetMetadata.getScopedCompoundRootId(), deviceId,
                         new ConstituentAssetMetadata.Builder().assetMetadata(assetMetadata)
                                 .constituentAssetStatus(ConstituentAssetStatus.DELETED).build(), storageDeviceId );

         } catch (IOException e)
         {
                 logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableStoreObject));
                 throw new MetadataException(CoreMessageCode.UnableStoreObject, e);
         }
     }

     @Override
     public void updateConstituentStatus ( final ScopedAssetId rootAssetId, final Id deviceId,
         final ScopedAssetId constituentAssetId, final ConstituentAssetStatus updatedStatus )
    {
    	try
    	{
    		HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
    	            {
    	                public Void execute(HConnection connection) throws IOException
    	                {
    	                	return HBaseUploadCompoundConstituentDao.updateConstituentAssetStatus(connection, rootAssetId,
                                    																	               deviceId, constituentAssetId, updatedStatus);	               	
    	                }
    	            });
    	
    	}
	    catch (IOException e)
	    {
			logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableStoreObject));
			throw new MetadataException(CoreMessageCode.UnableStoreObject, e);
	    }    	
    
    }
    
    @Override
    public void putCommittedConstituents(final ScopedAssetId scopedRootAssetId, final RevId revId, final Id deviceId,
            final Map<ScopedAssetId, AssetStatus> committedConstituents) {
        try {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>() {
                public Void execute(HConnection connection) throws IOException {
                    return HBaseUploadCompoundConstituentDao.putCommittedConstituents(connection, scopedRootAssetId,
                            revId, deviceId, committedConstituents);
                }
            });

        } catch (IOException e) {
            logger.error(e, MessageCodeManager
                    .getString(CoreMessageCode.UnablePutCommittedConstituents), scopedRootAssetId, revId);
            throw new MetadataException(CoreMessageCode.UnablePutCommittedConstituents, new String[] {
                    scopedRootAssetId.toString(), revId.toString() }, e);
        }
    }

    @Override
    public Map<ScopedAssetId, AssetStatus> getCommittedConstituents(final ScopedAssetId scopedRootAssetId,
            final RevId revId, final Id deviceId) {
        try {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Map<ScopedAssetId, AssetStatus>>() {
                public Map<ScopedAssetId, AssetStatus> execute(HConnection connection) throws IOException {
                    return HBaseUploadCompoundConstituentDao.getCommittedConstituents(connection, scopedRootAssetId,
                            revId, deviceId);
                }
            });

        } catch (IOException e) {
            logger.error(e, MessageCodeManager
                    .getString(CoreMessageCode.UnableGetCommittedConstituents), scopedRootAssetId, revId);
            throw new MetadataException(CoreMessageCode.UnableGetCommittedConstituents, new String[] {
                    scopedRootAssetId.toString(), revId.toString() }, e);
        }
    }

    @Override
    public void deleteCommittedConstituents(final ScopedAssetId scopedRootAssetId, final RevId revId, final Id deviceId) {
        try {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>() {
                public Void execute(HConnection connection) throws IOException {
                    return HBaseUploadCompoundConstituentDao.deleteCommittedConstituents(connection, scopedRootAssetId,
                            revId, deviceId);
                }
            });

        } catch (IOException e) {
            logger.error(e, MessageCodeManager
                    .getString(CoreMessageCode.UnableDeleteCommittedConstituents), scopedRootAssetId, revId);
            throw new MetadataException(CoreMessageCode.UnableDeleteCommittedConstituents, new String[] {
                    scopedRootAssetId.toString(), revId.toString() }, e);
        }

    }

    @Override
    public void addSession(final LocalityId localityId, final Id workspaceId, final SessionMetadata metadata)
    {
        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    HBaseSessionDao.addSession(connection, localityId, workspaceId, metadata);
                    return null;
                }
            });

        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddSession));
            throw new MetadataException(CoreMessageCode.UnableAddSession, e);
        }
    }

    @Override
    public SessionMetadata getSession(final LocalityId localityId, final Id workspaceId, final Id sessionId)
    {
        SessionMetadata sessionMetadata = null;

        try
        {
            sessionMetadata = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<SessionMetadata>()
            {
                public SessionMetadata execute(HConnection connection) throws IOException
                {
                    return HBaseSessionDao.getSessionMetadata(connection, localityId, workspaceId, sessionId);
                }
            });

            return sessionMetadata;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetSession));
            throw new MetadataException(CoreMessageCode.UnableGetSession, e);
        }
    }

    @Override
    public void purgeSessionMetadata (final LocalityId localityId, final Id workspaceId, final Id sessionId)
    {
        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    HBaseSessionDao.purgeSessionMetadata(connection, localityId, workspaceId, sessionId);
                    return null;
                }
            });
        } catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnablePurgeSessionMetadata),
                    localityId.toString(), workspaceId.toString(), sessionId.toString());
            throw new MetadataException(CoreMessageCode.UnablePurgeSessionMetadata,
                    new String[]{localityId.toString(), workspaceId.toString(), sessionId.toString()}, e);
        }
    }

    @Override
    public SessionsMetadataList getSessions(final LocalityId localityId, final Id workspaceId, final long timeStamp)
    {
        SessionsMetadataList sessionsMetadataList = null;
        try
        {
            sessionsMetadataList = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<SessionsMetadataList>()
            {
                public SessionsMetadataList execute(HConnection connection) throws IOException
                {
                    return HBaseSessionDao.getSessionsMetadataList(connection, localityId, workspaceId, timeStamp);
                }
            });

        return sessionsMetadataList;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetSessions));
            throw new MetadataException(CoreMessageCode.UnableGetSessions, e);
        }
    }

    @Override
    public SessionMetadata getLatestSession(final LocalityId localityId, final Id workspaceId, final long timestamp)
    {
        SessionMetadata latestSession = null;
        try
        {
            latestSession = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<SessionMetadata>()
            {
                public SessionMetadata execute(HConnection connection) throws IOException
                {
                    return HBaseSessionDao.getLatestSession(connection,localityId, workspaceId, timestamp);
                }
            });

            return latestSession;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetSession));
            throw new MetadataException(CoreMessageCode.UnableGetSession, e);
        }
    }

    @Override
    public RevId getLatestRevId(final ScopedAssetId scopedAssetId)
    {
        try {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<RevId>() {

                public RevId execute(HConnection connection) throws IOException {
                    return HBaseAssetMetadataDao.getAssetLatestRevId(connection, scopedAssetId);
                }
            });
        } catch (IOException e) {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetLatestRevId),scopedAssetId);
            throw new MetadataException(CoreMessageCode.UnableGetLatestRevId, new String[]{scopedAssetId.toString()}, e);
        }
    }

    private String getOwnerString()
    {
        // UUID and thread id are joined with no separator; for thread 42 the owner is the UUID
        // text followed by "42".
        return uuid.toString() + Long.toString(Thread.currentThread().getId());
    }

     @Override
    public Map<ScopedAssetId, String> getAncestorsPath(ScopedAssetId assetId,
            RevId revId) {
        Map<ScopedAssetId, String> map = Maps.newHashMap();

        // Fixed starting capacity of 100 levels; deeper chains grow the arrays below.
        ScopedAssetId[] ids    = new ScopedAssetId [100];
        String[]        names = new String [100];

        // The asset is read at its exact revision; its ancestors are read at the latest revision
        // at that revision's timestamp.
        AssetMetadata metadata = getAssetMetadata(assetId, revId);
        if( metadata == null )
        {
            // An asset missing at that revision gives an empty map.
            return map;
        }

        long timestamp = revId.value();

        int n = 0;
        // The walk stops when a parent id is null or the parent cannot be read at the timestamp.
        while( metadata != null )
        {
            if( n >= ids.length )
            {
                // Growth by a quarter: 100 becomes 125, then 156 after truncation of 156.25.
                int      newSize = (int)(ids.length * 1.25);

                ScopedAssetId[] newIds = Arrays.copyOf( ids, newSize );
                ids = newIds;

                String[]        newNames = Arrays.copyOf( names, newSize );
                names = newNames;
            }

            names[n] = metadata.getName();
            ids[n++] = metadata.getScopedAssetId();

            if( metadata.getScopedParentId() == null )
            {
                metadata = null;
            }
            else
            {
                metadata = getAssetMetadata( metadata.getScopedParentId(), timestamp );
            }
        }

        StringBuilder sb = new StringBuilder();

        // Index 0 is the asset itself and top is the highest ancestor reached, so the path is
        // built from the top down.
        int top = n - 1;

        for( int m = top; m > -1; m-- )
        {
            // The top segment is passed through adjustPath; a chain of one asset has top 0,
            // matches neither branch and gives an empty map.
            if( m == top && m > 0 )
            {
                // Trace for names f.txt, docs, c:\ from bottom to top: top 2 maps c:\'s id to
                // "c:", then m 1 maps docs to "c:/docs", and m 0, the asset, is skipped.
                String adjustedName = adjustPath(names[m]);
                sb.append( adjustedName );
                map.put(ids[m], sb.toString());
            }
            else if ( m > 0) {
                // Each lower ancestor adds "/" and its name to the running path, so its value
                // includes every segment above it.
                sb.append( "/" + names[m] );
                map.put(ids[m], sb.toString());
            }
        }
        return map;
    }

    /**
     * Shortens volume style names such as "c:\" to "c:"; names that do not look like a volume are left unchanged.
     * @param path
     * @return
     */
    private String adjustPath( String path )
    {
        Matcher  matcher = VOLUME_PATTERN.matcher(path);

        // Only names that match VOLUME_PATTERN are changed; any other name is returned as given.
        if( matcher.matches() )
        {
            int length = path.length();
            // Two characters, or three ending in a backslash, keep just the first two, so "c:"
            // stays "c:" and "c:\" becomes "c:".
            if (length < 3 || (length == 3 && path.charAt(2) == '\\'))
            {
                return path.substring(0,2);
            }
            else if (path.charAt(2) == '\\')
            {
                return path.substring(0,1) + path.substring(3);
            }
        }
        return path;
    }


    @Override
    public String getFullPath(ScopedAssetId assetId, RevId revId) {
        List<String> path = Lists.newArrayList();
        AssetMetadata metadata = getAssetMetadata(assetId, revId);
        long timestamp = revId.value();
        // An asset whose parent id has a null asset id ends the walk and is not added; a missing
        // revision also ends it.
        while (metadata!= null && metadata.getScopedParentId().getAssetId() != null) {
            path.add(metadata.getName());
            metadata = getAssetMetadata(metadata.getScopedParentId(), timestamp);
        }

        StringBuilder sb = new StringBuilder();
        // Index 0 is the asset's own name and is skipped; collected names f, b, a give "/a/b", and
        // one name or none gives an empty string.
        for (int n = path.size() - 1; n > 0; n--) {
            sb.append("/");
            sb.append(path.get(n));
        }
        return sb.toString();
    }

    // Compound asset support utilities
    protected void createCompoundRootEntry( ScopedAssetId assetId, Id deviceId, RevId revId )
    		  throws IOException
    {
    	  // A false result means another revision already holds the root entry for this asset and
    	  // device; per the DAO wrapper, the same revision again is accepted.
    	  if( ! createCompoundRootEntryDao(assetId, deviceId, revId ))
    	  {
    		  // Check if compound root entry exists during asset upload initiate if not found
    		  
    		  RevId conflictRevId = getCompoundRootAssetRevision( assetId, deviceId );
    		  // When a conflicting revision is found, the error names the upload id built from
    		  // this asset and that revision.
    		  if( null != conflictRevId )
    		  {
    			  throw new MetadataException(CoreMessageCode.CompoundAssetUploadAlreadyInProgress, 
                           new String[]{UploadId.fromIds(assetId.getLocalityId(),
                        		                   	assetId.getAssetId(),
                        		                   	conflictRevId).toString()});    	    		
    		  }    	  
    		  
    		  // No conflicting revision yet no write means the cause is unknown, reported as
    		  // UnableStoreObject.
    		  logger.error( "Creating compound root entry " + assetId + ":" +  
                    revId + " failed for an unknown reason.");
              throw new MetadataException(CoreMessageCode.UnableStoreObject);
    	  }    	
    }

    /**
     *
     * @param rootAssetId
     * @param deviceId
     * @param constituentAssetMetadata
     * @throws IOException
     */
    protected void addConstituentAsset( ScopedAssetId rootAssetId, Id deviceId,
                          ConstituentAssetMetadata constituentAssetMetadata,
                          StorageDeviceId storageDeviceId )
                          throws IOException
    {
        ScopedAssetId assetId = constituentAssetMetadata.getAssetMetadata().getScopedAssetId();
        // The root entry supplies the revision used to find the root's upload row.
        RevId revId = getCompoundRootAssetRevision( rootAssetId, deviceId );
        if( null == revId )
        {

            // A missing root entry means the root upload was never initiated, reported as
            // CompoundRootUploadInitiateNeeded.
            logger.error( new StringBuilder().append( "Adding constituent asset ").append( assetId )
                .append(" failed. ").append("There is no constituent child entry for root.").toString());
            throw new MetadataException(CoreMessageCode.CompoundRootUploadInitiateNeeded,
            		                 new String[]{rootAssetId.toString()});
        }

        // now check upload meta to see if there is an entry for a pending upload or delete

        UploadId rootUploadId  = UploadId.fromIds( rootAssetId.getLocalityId(),
        		   rootAssetId.getAssetId(),
        		   revId );

        // Uses the public getUploadMetadata, so a read failure surfaces as UnableGetUpload rather
        // than IOException.
        UploadAssetMetadata rootUploadMeta = getUploadMetadata( rootUploadId,
                										   rootAssetId.getCustomerId(),
                										   storageDeviceId );

        if( (null != rootUploadMeta)
        		&& (( UploadAssetStatus.ACTIVE == rootUploadMeta.getUploadAssetStatus() )
        			|| ( UploadAssetStatus.DELETEPENDING == rootUploadMeta.getUploadAssetStatus())))
        {        
        	// A false add is read as a clash with an existing constituent entry if one can be
        	// found, otherwise as an unknown failure.
        	if( ! addConstituentAssetDao( rootAssetId, deviceId, constituentAssetMetadata ))
        	{
        		// Check if there is competing constituent asset add or root with same revId
        		
        		ConstituentAssetMetadata existingMetadata 
        			 			= getConstituentAssetMetadata( rootAssetId, deviceId, assetId );
        		
        		if( null != existingMetadata )
        		{
        		    // The upload id in the error uses the constituent's asset with the root's
        		    // revision.
        		    throw new MetadataException(CoreMessageCode.CompoundAssetUploadAlreadyInProgress, 
                          new String[]{UploadId.fromIds(assetId.getLocalityId(),
                       		                   	assetId.getAssetId(),
                       		                   	revId).toString()});
        		}
        	  
        		logger.error( "Adding constituent asset " + assetId + ":" +  
                      revId + " failed for an unknown reason.");
        		throw new MetadataException(CoreMessageCode.UnableStoreObject);
        	}    	    
        }
        else
        {
            logger.error("Adding constituent asset " + assetId + ":" +  
                        revId + " failed.  "  +
            		    (null == rootUploadMeta ? 
            			  "There is no uploadMetadata entry for the root asset " + rootAssetId : 
                            "The status for the root asset " + rootAssetId + " is not active or deletepending, it is "
            			  + rootUploadMeta.getUploadAssetStatus()));
            // The root upload exists but has the wrong status, or no upload row exists; either way
            // the root upload must be initiated first.
            throw new MetadataException(CoreMessageCode.CompoundRootUploadInitiateNeeded,
            		new String[]{rootAssetId.toString()});
        }                
    }

    /**
     * Called during cleanup when storeUploadMetadataForCompound encounters
     * an exception while adding the constituent asset entry
     * @param assetId scoped asset id of the compound root to be deleted
     * @param deviceId
     */
    protected void removeCompoundRootEntryNoThrow( ScopedAssetId assetId, Id deviceId )
    {
        try
        {
            removeCompoundRootEntryDao( assetId, deviceId );
        }
        catch (Throwable t)
        {
            logger.error( "Exception deleting compound root entry, assetId " +
                assetId + " deviceId " + deviceId + " exception: " +  t.toString() );
        }
    }

    protected void removeConstituentAssetNoThrow( ScopedAssetId rootAssetId,
                                                  Id deviceId, ScopedAssetId assetId )
    {
        try
        {
            removeConstituentAssetDao( rootAssetId, deviceId, assetId );
        }
        catch (Throwable t)
        {
            logger.error( "Exception removing constituent asset from compound root entry "
                + "rootId: " + rootAssetId + " assetId " + assetId + " deviceId " + deviceId +
                " exception " + t.toString() );
        }
    }

    /**
     * Deletes the root entry, and with it the constituent list, letting IOException reach the
     * caller.
     */
    protected void removeCompoundRootEntryDao( final ScopedAssetId assetId, final Id deviceId ) throws IOException
    {
        HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
        {
            public Void execute(HConnection connection) throws IOException
            {
                HBaseUploadCompoundConstituentDao.deleteRoot(connection, assetId, deviceId );
                return null;
            }
        });
    }

    protected void removeConstituentAssetDao( final ScopedAssetId rootAssetId,
            final Id deviceId, final ScopedAssetId assetId ) throws IOException
    {
        HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
        {
            public Void execute(HConnection connection) throws IOException
            {
                HBaseUploadCompoundConstituentDao.deleteConstituentAsset(connection, rootAssetId, deviceId, assetId);
                return null;
            }
        });
    }


    protected ConstituentAssetMetadata getConstituentAssetMetadata( final ScopedAssetId rootAssetId, final Id deviceId,
                 final ScopedAssetId assetId ) throws IOException
    {
       return HBaseDataAccessor.executeAndClose (
           new HBaseDaoCommand<ConstituentAssetMetadata>()
           {
               public ConstituentAssetMetadata execute( HConnection connection )
                   throws IOException
               {
                      return HBaseUploadCompoundConstituentDao.getConstituentAssetMetadata(connection, rootAssetId, deviceId, assetId);
               }
           });
    }

    /**
     * Wrapper for getting compound root entries...not cached at this time.
     * @param assetId
     * @return revision of the upload for the compound root
     */
    protected RevId getCompoundRootAssetRevision( final ScopedAssetId assetId, final Id deviceId )
        throws IOException
    {
        return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<RevId>()
        {
            public RevId execute(HConnection connection) throws IOException
            {

                return HBaseUploadCompoundConstituentDao.getRootAssetRev(connection, assetId, deviceId);
            }
        });
    }

 
    /**
     * Wrapper for creating compound root entries in upload compound root table.  We should only have one
     * active (non deleted) one for the scoped asset id and deviceId.  Represented by rev.
     *
     * @param assetId
     * @param deviceId
     * @param revId
     * @return true if we were able to add the item with no preceding entries from an earlier rev.
     */
    protected Boolean createCompoundRootEntryDao( final ScopedAssetId assetId, final Id deviceId, final RevId revId ) throws IOException
    {
        return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Boolean>()
        {
            public Boolean execute(HConnection connection) throws IOException
            {

                // If the same asset rev/ upload Id is already there, that is ok
                // but if some other rev id associated with the scoped asset id and device id
                // is present, return error.

                return HBaseUploadCompoundConstituentDao.createRoot(connection, assetId, deviceId, revId);
            }
        });
    }
    
    /** 
     *  wrapper for adding compound asset constituents metadata in upload compound constituent table
     * 
     * @param assetId - scoped asset Id of the compound root
     * @param deviceId
     * @param meta - constituent asset metadata
     * @throws IOException
     */
    protected Boolean addConstituentAssetDao( final ScopedAssetId assetId, final Id deviceId,
                final ConstituentAssetMetadata meta ) throws IOException
    {   
        return HBaseDataAccessor.executeAndClose( new HBaseDaoCommand<Boolean>()
        {
            public Boolean execute(HConnection connection) throws IOException
            {
                return HBaseUploadCompoundConstituentDao.addConstituentAsset( connection, assetId, deviceId, meta );
            }
        });
    }
    
    protected void updateUploadStatusDao(final UploadAssetStatus uploadAssetStatus, final UploadId uploadId,
            final Id customerId, final StorageDeviceId storageDeviceId) throws IOException
    {
        // Same key as getUploadMetadataDao and getUploadStatus: customer, upload locality and
        // asset, at the upload revision's timestamp.
        final ScopedAssetId assetId = ScopedAssetId.fromParts(customerId, uploadId.getLocality(), uploadId.getAssetId());
        final long timestamp = uploadId.getRevId().value();

        HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
        {
            public Void execute(HConnection connection) throws IOException
            {
                return HBaseUploadMetadataDao.updateStatus(connection, uploadAssetStatus, assetId, timestamp,
                        storageDeviceId);
            }
        });

    }
    
    protected Map<ScopedAssetId, ConstituentAssetMetadata> getConstituentAssetsDao( final ScopedAssetId scopedRootAssetId, final Id deviceId )
        throws IOException
    {
        return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Map<ScopedAssetId, ConstituentAssetMetadata>>()
        {
            public Map<ScopedAssetId, ConstituentAssetMetadata> execute(HConnection connection) throws IOException
            {
                return HBaseUploadCompoundConstituentDao.getConstituentAssets(connection, scopedRootAssetId, deviceId);
            }
        });    	
    }
    
    /**
     * Gets the upload metadata related to the uploadId passed in.
     * @param uploadId
     * @return the upload asset metadata found at the revision requested, null otherwise
     */
    protected UploadAssetMetadata getUploadMetadataDao(final UploadId uploadId, final Id customerId, final StorageDeviceId storageDeviceId)
           throws IOException
    {
        // The customer comes from the caller, while locality, asset and revision come from the
        // upload id.
        final ScopedAssetId assetId = ScopedAssetId.fromParts(customerId, uploadId.getLocality(), uploadId.getAssetId());
        final long timestamp = uploadId.getRevId().value();

        return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<UploadAssetMetadata>()
        {
            public UploadAssetMetadata execute(HConnection connection) throws IOException
            {
                return HBaseUploadMetadataDao.getUploadMetadata(connection, assetId, timestamp, storageDeviceId);
            }
        });
    }

    private void deleteUploadMetadataDao(final UploadId uploadId, final Id customerId, final StorageDeviceId storageDeviceId) throws IOException
    {
        final ScopedAssetId assetId = ScopedAssetId.fromParts(customerId, uploadId.getLocality(), uploadId.getAssetId());
        final long timestamp = uploadId.getRevId().value();

        HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
        {
            public Void execute(HConnection connection) throws IOException
            {
                return HBaseUploadMetadataDao.deleteUploadMetadata(connection, assetId, timestamp, storageDeviceId);
            }
        });

    }

    /**
     * Store the Upload asset metadata
     * @param uploadMetadata
     * @param timestamp
     * @throws IOException
     */
    protected Boolean storeUpload(final UploadAssetMetadata uploadMetadata, final long timestamp,
            final StorageDeviceId storageDeviceId) throws IOException
    {
        return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Boolean>()
        {
            public Boolean execute(HConnection connection) throws IOException
            {
                return HBaseUploadMetadataDao.storeUpload(connection, uploadMetadata, timestamp, storageDeviceId);
            }
        });
    }

    protected List<BlockManifestMetadata> getBlockManifestByAssetIdRevDao(final ScopedAssetId assetId, final RevId revId,
            final StorageDeviceId storageDeviceId)
            throws IOException
    {
        return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<List<BlockManifestMetadata>>()
        {
            public List<BlockManifestMetadata> execute(HConnection connection) throws IOException
            {
                return HBaseAssetManifestDao.getBlockManifestByAssetIdRev(connection, assetId, revId, storageDeviceId);
            }
        });
    }

    protected void removeAssetManifestBlockRowDao(final ScopedAssetId assetId, final StorageDeviceId storageDeviceId,
            final int blockNumber, final RevId revId) throws IOException
    {
        HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
        {
            public Void execute(HConnection connection) throws IOException
            {
                return HBaseAssetManifestDao.removeAssetManifestBlockRow(connection, assetId, storageDeviceId, blockNumber, revId);
            }
        });
    }

    /**
     * Returns at most limit revisions of the asset at the timestamp, as the DAO selects them.
     */
    private List<AssetMetadata> getAssetRevisionsDao(final ScopedAssetId assetId, final long timestamp, final int limit) throws IOException
    {
        return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<List<AssetMetadata>>()
        {
            public List<AssetMetadata> execute(HConnection connection) throws IOException
            {
                return HBaseAssetMetadataDao.getAssetRevisions(connection, assetId, timestamp, limit);

            }
        });

    }

    /**
     *
     * @param assetId
     * @param timestamp time stamp for asset revision to retrieve
     * @return the revision if asset found, otherwise null
     * @throws IOException
     * */

    protected AssetMetadata getAssetMetadataDao( ScopedAssetId assetId, long timestamp) throws IOException
    {
        // Asking for one revision and taking the first turns an empty list into null.
        List<AssetMetadata> revisions = getAssetRevisionsDao( assetId, timestamp, 1);
        if(!revisions.isEmpty())
        {
            return revisions.get(0);
        }
        return null;
    }


    /**
     * This is used when storing an asset formerly in a compound root,
     * so we need to specify the asset's parent id. To do that, we
     * need to find the compound root asset parent id associated with
     * this upload instead of using the parent id from the asset.
     * @param metadata
     * @param deviceId
     * @param rootAssetId
     * @return
     */
    @Override
    public AssetMetadata storeTopLevelAssetMetadata(final AssetMetadata metadata, final Id deviceId,
                                                    final ScopedAssetId rootAssetId, final StorageDeviceId storageDeviceId)
    {
        try
        {
            // Read only so that a failed latest-revision lookup stops the store before writing.
            getLatestRevId(metadata.getScopedAssetId());

            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    long timestamp = metadata.getRevId().value();
                    // determine if the new asset is a new asset or a change to a existing asset
                    Boolean assetNew = true;
                    Boolean assetRestored = false;
                    // The revision visible just before this one decides between new, restored and
                    // modified.
                    AssetMetadata currentMD = getAssetMetadata(metadata.getScopedAssetId(), timestamp - 1);
                    if ((currentMD != null))
                    {
                        ScopedAssetId previousParentId = metadata.getScopedParentId();
                        ScopedAssetId currentParentId = currentMD.getScopedParentId();
                        // Both parent ids must be non-null and equal for the asset to count as
                        // existing; a null on either side treats it as new.
                        if (previousParentId != null && currentParentId != null
                                && currentMD.getScopedParentId().equals(metadata.getScopedParentId())) {
                            assetNew = false;
                            if (currentMD.getStatus().equals(AssetStatus.DELETED)) {
                                assetRestored = true;
                            }
                        }
                    }

                    ChangeType changeType = ChangeType.ASSET_MODIFIED;
                    if (assetNew || assetRestored) {
                        // The child row is added under rootAssetId, while the metadata written
                        // below keeps its own parent id.
                        HBaseAssetChildDao.addAssetChild(connection, rootAssetId, metadata.getRevId().value(),
                                                         metadata.getScopedAssetId(), AssetStatus.ACTIVE);
                        changeType = ChangeType.ASSET_CREATED;
                    }

                    HBaseAssetMetadataDao.addAssetMetadataVersion(connection, metadata, metadata.getRevId().value(), storageDeviceId);

                    if (metadata.getWorkspaceType().equals(WorkspaceType.SYNC)) {
                        HBaseChangeLogDao.addChange(connection, new Id(metadata.getWorkspaceId()), metadata, changeType, deviceId, null);
                    }
                    return null;
                }
            });

            // index this asset
            Indexer.onlyInstance().submit(metadata);

            return metadata;
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddAsset));
            throw new MetadataException(CoreMessageCode.UnableAddAsset, e);
        }
    }

    @Override
    public void addChange(final AssetMetadata asset, final ChangeType changeType, final Id deviceId, final ScopedAssetId parentId) {
        try {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>() {
                @Override
                public Void execute(HConnection connection) throws IOException {
                    return HBaseChangeLogDao.addChange(connection,
                            new Id(asset.getWorkspaceId()), asset, changeType, deviceId,
                            parentId);
                }
            });
        } catch (IOException e) {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddChangeLog));
            throw new MetadataException(CoreMessageCode.UnableAddChangeLog, e);
        }
    }

    @Override
    public AssetStatus getAssetChildStatus(final ScopedAssetId assetId, long timestamp, final ScopedAssetId childAssetId) {
        // The UNKNOWN starting value is overwritten by whatever the DAO returns, so it is only the
        // declaration's default.
        AssetStatus status = AssetStatus.UNKNOWN;
        try {
            status = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<AssetStatus>() {
                @Override
                public AssetStatus execute(HConnection connection) throws IOException {
                    return HBaseAssetChildDao.getAssetChildStatus(connection, assetId, childAssetId, timestamp);
                }
            });
        } catch (IOException e) {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetChild));
            throw new MetadataException(CoreMessageCode.UnableGetAssetChild, e);
        }
        return status;
    }

    @Override
    public void setIndexedInfo(final ScopedAssetId assetId, final RevId revId, final IndexedInfo indexedInfo) {
        try {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>() {
                @Override
                public Void execute(HConnection connection) throws IOException {
                    HBaseAssetMetadataDao.setAssetRevisionIndexedInfo(connection, assetId, revId, indexedInfo);
                    return null;
                }
            });
        } catch (IOException e) {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableSetIndexingState),
                    new String[]{assetId.toString(), revId.toString()});
            throw new MetadataException(CoreMessageCode.UnableSetIndexingState, e);
        }
    }

    @Override
    public IndexedInfo getIndexedInfo(final ScopedAssetId assetId, final RevId revId) {
        try {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<IndexedInfo>() {
                @Override
                public IndexedInfo execute(HConnection connection) throws IOException {
                    return HBaseAssetMetadataDao.getAssetRevisionIndexedInfo(connection, assetId, revId);
                }
            });
        } catch (IOException e) {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetIndexingState),
                    new String[]{assetId.toString(), revId.toString()});
            throw new MetadataException(CoreMessageCode.UnableGetIndexingState, e);
        }
    }

    /**
     * Verify if assetId1 has a later revision id than assetId2
     *
     * @param revId - the rev id for the assets at time of call
     * @param assetId1
     * @param assetId2
     * @param storageDeviceId - the volume the assets reside on
     * @return true if assetId1 has a later revision id than assetId2
     */
    @Override
    public boolean isLaterRevision(final RevId revId, final ScopedAssetId assetId1, final ScopedAssetId assetId2,
                                   final StorageDeviceId storageDeviceId)
    {
        try
        {
            return HBaseDataAccessor.executeAndClose( new HBaseDaoCommand<Boolean>()
            {
                @Override
                public Boolean execute( HConnection connection ) throws IOException
                {
                    // The comparison is done by the upload metadata DAO; failures are reported
                    // under UnableGetCompoundConstituents.
                    return HBaseUploadMetadataDao.isLaterRevision( connection, revId, assetId1, assetId2, storageDeviceId );
                }
            } ).booleanValue();
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetCompoundConstituents));
            throw new MetadataException(CoreMessageCode.UnableGetCompoundConstituents, e);
        }
    }

    /**
     * Stores the deleted state of an asset.
     * @param assetId the asset for the deleted state
     * @param deletedState the state of the delete.
     * @return true if we successfully store the state.
     */
    @Override
    public boolean storeDeletedState( final ScopedAssetId assetId, final DeletedState deletedState )
    {
        try
        {
            return HBaseDataAccessor.executeAndClose( new HBaseDaoCommand<Boolean>()
            {
                @Override
                public Boolean execute( HConnection connection ) throws IOException
                {
                    // Unboxes the DAO's Boolean result.
                    return HBaseDeletedStateDao.storeDeleteState( connection, assetId, deletedState );
                }
            } ).booleanValue();
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableDeleteAsset));
            throw new MetadataException(CoreMessageCode.UnableDeleteAsset, e);
        }
    }

    /**
     * Retrieves the deleted state, null if not found
     * @param assetId the scoped asset id to retrieve given its in a deleted state
     * @return null if not found
     */
    @Override
    public DeletedState getDeletedState (final ScopedAssetId assetId )
    {
        try
        {
            return HBaseDataAccessor.executeAndClose( new HBaseDaoCommand<DeletedState>() {
                    @Override
                    public DeletedState execute( HConnection connection) throws IOException {
                        // Failures here use the UnableDeleteAsset code, as do the other
                        // deleted-state methods.
                        return HBaseDeletedStateDao.getDeletedState( connection, assetId );
                    }
                });
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableDeleteAsset));
            throw new MetadataException(CoreMessageCode.UnableDeleteAsset, e);
        }
    }

    /**
     * Removes the deleted state for an asset being purged
     * @param assetId
     */
    @Override
    public void removeDeletedState(final ScopedAssetId assetId)
    {
        try
        {
            HBaseDataAccessor.executeAndClose( new HBaseDaoCommand<Void>() {
                @Override
                public Void execute( HConnection connection) throws IOException
                {
                    // Removes the deleted-state row for the asset.
                    HBaseDeletedStateDao.removeDeletedState( connection, assetId );
                    return null;
                }
            });
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableDeleteAsset));
            throw new MetadataException(CoreMessageCode.UnableDeleteAsset, e);
        }
    }

    @Override
    public void addAssetRestoreBrowseResult(final String browseId, final List<AssetMetadataSummary> valueList, final long timestamp)
    {
        try
        {
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Object>()
            {
                @Override
                public Object execute(HConnection connection) throws IOException
                {
                    return HBaseAssetRestoreBrowseResultDao.addAssetRestoreBrowseResult(connection, browseId,
                            valueList, timestamp);
                }
            });
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddAssetRestoreBrowseID));
            throw new MetadataException(CoreMessageCode.UnableAddAssetRestoreBrowseID);
        }
    }

    @Override
    public List<AssetMetadataSummary> getAssetRestoreBrowseResults(final String browseId)
    {
        try
        {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<List<AssetMetadataSummary>>()
            {
                @Override
                public List<AssetMetadataSummary> execute(HConnection connection) throws IOException
                {
                    return HBaseAssetRestoreBrowseResultDao.getAssetRestoreBrowseResults(connection, browseId);
                }
            });
        } catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetRestoreBrowseResult));
            throw new MetadataException(CoreMessageCode.UnableGetAssetRestoreBrowseResult);
        }
    }

    @Override
    public Long getAssetRestoreBrowseResultsTime(final String browseId)
    {
        try
        {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Long>()
            {
                @Override
                public Long execute(HConnection connection) throws IOException
                {
                    return HBaseAssetRestoreBrowseResultDao.getAssetRestoreBrowseResultsTime(connection, browseId);
                }
            });
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetRestoreBrowseResult));
            throw new MetadataException(CoreMessageCode.UnableGetAssetRestoreBrowseResult);
        }
    }

    /**
     *
     * @param customerId
     * @param localityId
     *
     * @return the HBase specific instance of the AssetMetadataLocalityWalker
     */
    @Override
    public AssetMetadataLocalityWalker getAssetMetadataLocalityWalker(Id customerId, LocalityId localityId)
    {
        // A new walker per call, bound to one customer and locality.
        return new HBaseAssetMetadataLocalityWalker(customerId, localityId);
    }

    /**
     * Purge all the asset manifest entries for the asset id
     * @param scopedAssetId
     * @param revId
     * @param storageDeviceId
     */
    @Override
    public void purgeAssetManifest(ScopedAssetId scopedAssetId, RevId revId, StorageDeviceId storageDeviceId)
    {
        Id customerId = scopedAssetId.getCustomerId();
        try{
            // The list holds rows for the revision as the DAO returns them; block -1 is removed by
            // purgeExtendedAttributesAssetManifest, which performBlockCleanupAssetCancelWork calls
            // next.
            List<BlockManifestMetadata> blocks = getBlockManifestByAssetIdRevDao(scopedAssetId, revId, storageDeviceId);

            for(BlockManifestMetadata manifestToUpdate : blocks)
            {
                removeAssetManifestBlockRowDao(scopedAssetId, storageDeviceId, manifestToUpdate.getBlockNumber(), revId);
            }
        }
        catch(IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnablePurgeAssetManifest),
                    scopedAssetId.toString(), revId.toString());
            throw new MetadataException(CoreMessageCode.UnablePurgeAssetManifest,
                    new String[]{scopedAssetId.toString(), revId.toString()}, e);
        }

    }

    /**
     * Purge the extended attributes manifest entry for the asset id
     * @param scopedAssetId  asset id of extended attributes
     * @param revId - revision
     * @param storageDeviceId - storage device of extended attribute blocks
     */
    @Override
    public void purgeExtendedAttributesAssetManifest(ScopedAssetId scopedAssetId, RevId revId, StorageDeviceId storageDeviceId)
    {
        try
        {
            // -1 is the block number of the extended attributes manifest data
            BlockManifestMetadata extendedAttributes = getBlockManifestMetadataSpecificTimestamp(scopedAssetId, storageDeviceId, -1, revId.value());
            // The lookup goes through the public getter, which throws MetadataException on read
            // failure, so the catch below only sees IOException from the row delete.
            if( null != extendedAttributes )
               removeAssetManifestBlockRowDao( scopedAssetId, storageDeviceId, extendedAttributes.getBlockNumber(), revId);
        }
        catch(IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnablePurgeExtendedAttributesAssetManifest),
                    scopedAssetId.toString(), revId.toString());
            throw new MetadataException(CoreMessageCode.UnablePurgeExtendedAttributesAssetManifest,
                    new String[]{scopedAssetId.toString(), revId.toString()}, e);
        }
    }

    @Override
    public PurgeBlockResult purgeBlock( final Id customerId, final String rawSignature, final String storageLocation,
            final Long touchCount, final StorageDeviceId storageDeviceId )
    {
        try
        {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<PurgeBlockResult>()
            {
                public PurgeBlockResult execute(HConnection connection) throws IOException
                {
                    BlockMetadata blockMetadata = HBaseBlockDao.getStorageLocation(connection, customerId,
                            rawSignature, storageDeviceId);
                    // No storage-location entry means there is nothing to purge, which counts as
                    // purged.
                    if(blockMetadata == null)
                    {
                        logger.debug("ReferenceLocation does not exist. \n " +
                                MessageCodeManager.getString(CoreMessageCode.UnablePurgeBlock), customerId);
                        return PurgeBlockResult.BLOCK_PURGED;
                    }
                    else
                    {
                        if (storageLocation.equalsIgnoreCase(blockMetadata.getReferenceLocation()))
                        {
                            Long referenceCount = HBaseBlockDao.getTouchCount(connection, customerId,
                                    rawSignature, storageDeviceId);

                            // Any touch since the caller read touchCount, from
                            // copyBlockManifestMetadata, initiateUploadBlock or touchBlock, makes
                            // the counts differ. Example: caller read 4, current 5, so the block
                            // is kept.
                            if (referenceCount.longValue() == touchCount.longValue())
                            {
                                // The DAO purge is given touchCount as well; false means the count
                                // changed between the read and the purge, and is reported the same
                                // way as a mismatch.
                                if (HBaseBlockDao.purgeBlock(connection, customerId,
                                        rawSignature, touchCount, storageDeviceId))
                                {
                                    return PurgeBlockResult.BLOCK_PURGED;
                                }
                                else
                                {
                                    logger.debug("TouchCount for the block with customerId: " + customerId +
                                            " signature: " + rawSignature + " is modified " +
                                            "since last access ");
                                    return PurgeBlockResult.BLOCK_NOT_PURGED_TOUCH_COUNT_CHANGED;
                                }
                            } else
                            {
                                logger.debug("TouchCount for the block with customerId: " + customerId +
                                        " signature: " + rawSignature + " is modified " +
                                        "since last access ");
                                return PurgeBlockResult.BLOCK_NOT_PURGED_TOUCH_COUNT_CHANGED;
                            }

                        }
                        else
                        {
                            // The block now lives at another reference location, so this purge
                            // request no longer applies to it.
                            logger.debug("ReferenceLocation is changed. \n " +
                                    MessageCodeManager.getString(CoreMessageCode.UnablePurgeBlock), customerId);
                            return PurgeBlockResult.BLOCK_NOT_PURGED_REF_LOCATION_CHANGED;

                        }
                    }
                }
            });
        }
        catch(IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnablePurgeBlock), customerId);
            throw new MetadataException(CoreMessageCode.UnablePurgeBlock, new String[]{customerId.toString()}, e);
        }
    }

    @Override
    public List<AssetMetadata> getAssetChildrenList(final ScopedAssetId parentAssetId, final long timestamp,
                                                    final AssetIncludeType include)
    {
        List<AssetMetadata> metadata = new ArrayList<>();
        try
        {
            // get the children from the child table but then filter to what we want depending on child metadata

            Map<ScopedAssetId, AssetStatus> childMap = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Map<ScopedAssetId, AssetStatus>>()
            {
                public Map<ScopedAssetId, AssetStatus> execute(HConnection connection) throws IOException
                {
                    return HBaseAssetChildDao.getAssetChildren(connection, parentAssetId, timestamp, AssetIncludeType.ALL);
                }
            });

            for (Map.Entry<ScopedAssetId, AssetStatus> entry : childMap.entrySet())
            {
                // One metadata read per child row; children with no metadata at the timestamp are
                // skipped.
                AssetMetadata childAssetMetadata = getAssetMetadata(entry.getKey(), timestamp);
                if(childAssetMetadata == null)
                {
                    // safety check -- ignore a null child for now
                    continue;
                }
                AssetStatus childStatus = childAssetMetadata.getStatus();

                // see if we should include this child

                if(childStatus.equals(AssetStatus.DELETED) ? !include.equals(AssetIncludeType.NON_DELETED) : // if are including deleted children or we are including everything
                    childStatus.equals(AssetStatus.ACTIVE) ?
                            // Include if we are not excluding active children AND...
                            !include.equals(AssetIncludeType.DELETED) &&
                            // ... if immediate parent is parent mentioned in service request
                            (childAssetMetadata.getScopedParentId().equals(parentAssetId)) :
                            childStatus.equals(AssetStatus.MOVED) && !include.equals(AssetIncludeType.NON_DELETED)) // for the moved asset we want to include if they're asking anything but non-deleted
                {
                    metadata.add(childAssetMetadata);

                }

            }
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetAssetChildren),
                    parentAssetId.toString(), Long.toString(timestamp));
            throw new MetadataException(CoreMessageCode.UnableGetAssetChildren,
                    new String[]{parentAssetId.toString(), Long.toString(timestamp)}, e);
        }
        return metadata;
    }

    @Override
    public Map<ScopedAssetId, AssetMetadata> getAssetRevisionsInLocalityChangedWithin(final HConnection conn,
            final Id customerId, final LocalityId localityId, final long startTimestamp, final long endTimestamp) {
        try
        {
            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Map<ScopedAssetId, AssetMetadata>>()
            {
                public Map<ScopedAssetId, AssetMetadata> execute(HConnection connection) throws IOException
                {
                    return HBaseAssetMetadataDao.getAssetRevisionsInLocalityChangedWithin(connection, customerId, localityId,
                            startTimestamp, endTimestamp);
                }
            });
        }
        catch (IOException e)
        {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.GetAssetRevisionsInLocalityChangedWithinError));
            throw new MetadataException(CoreMessageCode.GetAssetRevisionsInLocalityChangedWithinError,
                    new String[]{ localityId.toString()}, e );
        }
    }

    @Override
    public void addDeviceBackupStatus(final LocalityId localityId, final Id workspaceId, final DeviceBackupStatus deviceBackupStatus)
    {
        try{
            HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Void>()
            {
                public Void execute(HConnection connection) throws IOException
                {
                    HBaseBackupActivityDao.addActivity(connection, localityId ,workspaceId, deviceBackupStatus);
                    return null;
                }
            });
        }
        catch(IOException e){
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddBackupActivity), workspaceId.toString() );
            throw new MetadataException(CoreMessageCode.UnableAddBackupActivity,
                    new String[]{ workspaceId.toString()},e);
        }
        catch (IllegalArgumentException e)
        {
          logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableAddBackupActivity), workspaceId.toString() );
          throw new MetadataException(CoreMessageCode.UnableAddBackupActivity,
                  new String[]{ workspaceId.toString()},e);
        }
    }

    @Override
    public List<DeviceBackupStatus> getDeviceBackupStatusList(final LocalityId localityId, final Id workspaceId, final long timestamp, final int limit){
        try{

            return HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<List<DeviceBackupStatus>>()
            {
                public List<DeviceBackupStatus> execute(HConnection connection) throws IOException
                {
                    return HBaseBackupActivityDao.getActivityList(connection, localityId, workspaceId, timestamp, limit);
                }
            });

        }
        catch(IOException e){
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetLatestBackupStatus),  workspaceId.toString() );
            throw new MetadataException(CoreMessageCode.UnableGetLatestBackupStatus,
                    new String[]{ workspaceId.toString()},e);
        }
    }

    @Override
    public DeviceBackupStatus getLatestDeviceBackupStatus(final LocalityId localityId, final Id workspaceId) {
        DeviceBackupStatus deviceBackupStatus = null;
        try {

            deviceBackupStatus = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<DeviceBackupStatus>() {
                public DeviceBackupStatus execute(HConnection connection) throws IOException {
                    return HBaseBackupActivityDao.getLatestActivity(connection, localityId, workspaceId, new Date().getTime());
                }
            });

            return deviceBackupStatus;
        } catch (IOException e) {
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.UnableGetLatestBackupStatus), workspaceId.toString());
            throw new MetadataException(CoreMessageCode.UnableGetLatestBackupStatus,
                    new String[]{workspaceId.toString()}, e);
        }

    }

}
