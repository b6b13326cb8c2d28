/*
 * Exercises MetadataRepository, obtained from MetadataRepositoryFactory, on an HBase minicluster
 * started once for the class. JUnit builds a fresh instance for each test method, so every test
 * gets new customer, workspace and locality ids, and root() creates that workspace's root on first
 * use. Helpers build AssetMetadata in memory. Each stored or uploaded revision takes the next
 * value of a counter that starts 100 seconds in the past. Revision ids therefore rise strictly
 * within a test and stay before the current time, which getAssetChildren, getLatestSession and the
 * backup list take as their time bound.
 */
package com.hp.sync.metadata.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.common.lease.AssetLeaseManager;
import com.hp.cmx.metadata.model.AssetIncludeType;
import com.hp.cmx.metadata.model.AssetLease;
import com.hp.cmx.metadata.model.AssetMetadataSummary;
import com.hp.cmx.metadata.model.AssetState;
import com.hp.cmx.metadata.model.AssetTags;
import com.hp.cmx.metadata.model.BlockRanges;
import com.hp.cmx.metadata.model.ConstituentAssetMetadata;
import com.hp.cmx.metadata.model.ConstituentAssetStatus;
import com.hp.cmx.metadata.model.DeleteStatus;
import com.hp.cmx.metadata.model.DeletedState;
import com.hp.cmx.metadata.model.IndexedInfo;
import com.hp.cmx.model.indexer.IndexingState;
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
import com.hp.cmx.model.metadata.UploadAssetMetadata;
import com.hp.cmx.model.metadata.UploadAssetStatus;
import com.hp.cmx.model.metadata.UploadId;
import com.hp.cmx.model.metadata.WorkspaceType;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.metadata.connector.MetadataRepository.PurgeBlockResult;
import com.hp.sync.metadata.connector.hbase.MetadataRepositoryInHBase;
import com.hp.test.HBaseMiniCluster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The asset metadata repository as its callers use it, on the shared HBase minicluster. Each test
 * works in a workspace of its own (new customer, locality and asset ids).
 */
public class MetadataRepositoryTest {
    /**
     * One storage device id and one device id are used in every call, so the storage locations
     * read back can only be this one device.
     */
    private static final StorageDeviceId STORAGE = new StorageDeviceId(5);
    private static final Id DEVICE = new Id(77);

    /**
     * Set once in startHBase after the cluster is up; the tests share this one repository.
     */
    private static MetadataRepository repository;

    private final Id customer = new Id(System.nanoTime());
    private final Id workspace = new Id(System.nanoTime());
    private final LocalityId locality = LocalityId.generate();
    /** Revisions are past times, so that "latest" (now) sees them all. */
    private long rev = System.currentTimeMillis() - 100000;
    /**
     * Stays null until root() first runs, so a test that never calls root() creates no root row.
     */
    private ScopedAssetId root;

    @BeforeClass
    public static void startHBase() throws Exception {
        HBaseMiniCluster.start();
        // The factory is asked only after the cluster is started.
        repository = MetadataRepositoryFactory.get();
    }

    @Test
    public void assetIsStoredInRevisionsMovedListedAndDeleted() {
        // With a starting counter T, root() takes T+1, folderA's newAsset T+2 and its store T+3,
        // and folderB T+4 and T+5.
        AssetMetadata folderA = store(newAsset(root(), "a", "FOLDER"));
        AssetMetadata folderB = store(newAsset(root(), "b", "FOLDER"));
        AssetMetadata file = newAsset(folderA.getScopedAssetId(), "report.txt", "FILE");
        file.setSize(10L);
        store(file);
        // The file's first store gives it T+7 (newAsset had T+6); the second store gives it T+8,
        // so firstRev names the 10-byte revision.
        RevId firstRev = file.getRevId();
        file.setSize(20L);
        store(file);

        // Reading at firstRev still returns the first revision's size, while the plain read
        // returns the latest one.
        assertEquals(Long.valueOf(10), repository.getAssetMetadata(file.getScopedAssetId(), firstRev).getSize());
        AssetMetadata latest = repository.getAssetMetadata(file.getScopedAssetId());
        assertEquals(Long.valueOf(20), latest.getSize());
        assertEquals(file.getRevId(), repository.getLatestRevId(file.getScopedAssetId()));
        // rev is now T+8, the second revision's id, so the revisions up to that time number two.
        assertEquals(2, repository.getAssetRevisions(file.getScopedAssetId(), rev).size());
        assertEquals(Arrays.asList(STORAGE), repository.getStorageLocations(file.getScopedAssetId(), firstRev));

        // The move is written as a new revision (T+9) with folderB as the new parent, and the
        // lists of both folders follow it.
        AssetMetadata moved = repository.moveAsset(latest, folderB.getScopedAssetId(), DEVICE, nextRev(),
                STORAGE);
        assertEquals(folderB.getScopedAssetId(), repository.getAssetMetadata(file.getScopedAssetId()).getScopedParentId());
        assertEquals(Arrays.asList("report.txt"), names(folderB, AssetIncludeType.NON_DELETED));
        assertEquals(Arrays.asList(), names(folderA, AssetIncludeType.NON_DELETED));
        // ALL lists the root's children whatever their status; names() sorts the names, so the
        // order is fixed.
        assertEquals(Arrays.asList("a", "b"), names(repository.getAssetMetadata(root), AssetIncludeType.ALL));

        moved.setRevId(nextRev());
        moved.setStatus(AssetStatus.DELETED);
        // A delete is a new revision whose status is DELETED; the null second argument is passed
        // as it stands.
        repository.deleteAsset(moved, null, DEVICE, STORAGE);
        assertEquals(AssetStatus.DELETED, repository.getAssetMetadata(file.getScopedAssetId()).getStatus());
        assertEquals(Arrays.asList(), names(folderB, AssetIncludeType.NON_DELETED));
        // DELETED lists only deleted children, which NON_DELETED leaves out.
        assertEquals(Arrays.asList("report.txt"), names(folderB, AssetIncludeType.DELETED));

        DeletedState state = new DeletedState.Builder().deleteStatus(DeleteStatus.PENDING).deletedWhen(rev)
                .revId(moved.getRevId().value()).build();
        // The first deleted state is accepted; a second store for the same asset returns false and
        // leaves the first, as the getDeletedState check shows.
        assertTrue(repository.storeDeletedState(file.getScopedAssetId(), state));
        assertFalse(repository.storeDeletedState(file.getScopedAssetId(),
                new DeletedState.Builder().deleteStatus(DeleteStatus.UNKNOWN).build()));
        assertEquals(state, repository.getDeletedState(file.getScopedAssetId()));
        repository.removeDeletedState(file.getScopedAssetId());
        assertNull(repository.getDeletedState(file.getScopedAssetId()));
    }

    @Test
    public void uploadedBlocksAreCommittedAndTheMissingRangesComputed() {
        AssetMetadata asset = newAsset(root(), "big.bin", "FILE");
        // Four blocks of 1024 bytes are declared up front, so block numbers 0 to 3 make up the
        // asset.
        asset.setBlockSize(1024);
        asset.setNumberOfBlocks(4);
        // The upload id is derived from the locality, the asset id and the revision, the same way
        // uploadId() builds it.
        UploadId uploadId = UploadId.fromIds(locality, asset.getScopedAssetId().getAssetId(), asset.getRevId());
        assertTrue(repository.storeUploadMetadata(new UploadAssetMetadata.Builder().assetMetadata(asset)
                .uploadAssetStatus(UploadAssetStatus.ACTIVE).build(), uploadId, DEVICE, STORAGE));
        assertEquals("big.bin", repository.getUploadMetadata(uploadId, customer, STORAGE).getAssetMetadata().getName());

        // block 1 is already stored for this customer (same content sent before), so it needs no upload
        List<BlockManifestMetadata> blocks = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Raw signatures include the customer id, so a block matches only blocks stored for
            // this customer.
            blocks.add(new BlockManifestMetadata.Builder().blockNumber(i).rawSignature("raw-" + customer + "-" + i)
                    .blockSignature("sig-" + i).rawDataSize(1024L).dataSize(1100L).build());
        }
        // Block 1's metadata is stored for the customer before the upload starts, so
        // initiateUploadBlock leaves it out of the missing list: 0, 2 and 3 remain.
        repository.storeBlockMetadata(customer, new BlockMetadata.Builder(blocks.get(1)).build(), STORAGE);
        List<BlockManifestMetadata> missing = repository.initiateUploadBlock(blocks, asset.getScopedAssetId(),
                asset.getRevId().value(), STORAGE);
        assertEquals(Arrays.asList(0, 2, 3), blockNumbers(missing));

        repository.completeBlockUpload(asset.getScopedAssetId(), blocks.get(0), asset.getRevId().value(), STORAGE);
        repository.completeBlockUpload(asset.getScopedAssetId(), blocks.get(3), asset.getRevId().value(), STORAGE);
        BlockRanges all = new BlockRanges(Arrays.asList(new BlockRange.Builder().startRange(0).endRange(3).build()));
        // With blocks 0 and 3 completed and block 1 already held, checking the whole range 0..3
        // reports only 2..2 as missing.
        assertEquals(Arrays.asList(range(2, 2)),
                repository.validateBlockMetadataSentForRev(asset.getRevId(), all, asset, STORAGE));
        // The ranges held are 0..1 and 3..3; block 1 counts as held although no
        // completeBlockUpload was made for it.
        assertEquals(Arrays.asList(range(0, 1), range(3, 3)),
                repository.getBlockRangesByAssetIdRev(asset.getScopedAssetId(), asset.getRevId(), STORAGE));

        repository.completeBlockUpload(asset.getScopedAssetId(), blocks.get(2), asset.getRevId().value(), STORAGE);
        // Once block 2 is completed, the same check returns an empty list.
        assertEquals(Arrays.asList(), repository.validateBlockMetadataSentForRev(asset.getRevId(), all, asset, STORAGE));
        // Completed blocks are also kept in the customer's block table under their raw signature.
        assertEquals("sig-2", repository.getBlockMetadata(customer, "raw-" + customer + "-2", STORAGE).getBlockSignature());
        repository.updateUploadStatus(UploadAssetStatus.COMMITTED, uploadId, customer, STORAGE);
        assertEquals(UploadAssetStatus.COMMITTED, repository.getUploadStatus(uploadId, customer, STORAGE));
    }

    @Test
    public void changeLogGivesTheChangesSinceAChangeId() throws Exception {
        // A workspace with no stored changes reports ChangeId.NONE.
        assertEquals(ChangeId.NONE, repository.getLastChangeId(workspace));
        AssetMetadata untouched = store(newAsset(root(), "untouched.txt", "FILE"));
        AssetMetadata deleted = store(newAsset(root(), "deleted.txt", "FILE"));
        // since is taken after two assets are created. Their creation comes before since and is
        // left out of the result; the delete of one of them comes after since.
        ChangeId since = repository.getLastChangeId(workspace);
        // The 2 ms pauses put the following changes at later timestamps than since.
        Thread.sleep(2);
        AssetMetadata created = store(newAsset(root(), "created.txt", "FILE"));
        Thread.sleep(2);
        deleted.setRevId(nextRev());
        deleted.setStatus(AssetStatus.DELETED);
        repository.deleteAsset(deleted, null, DEVICE, STORAGE);

        // Each change is mapped by asset id, keeping the last type per asset. Two assets remain:
        // created.txt created and deleted.txt deleted.
        List<ChangeEntry> changes = repository.getChanges(workspace, since, repository.getLastChangeId(workspace));
        Map<AssetId, ChangeType> types = new HashMap<>();
        for (ChangeEntry change : changes) {
            types.put(change.getAsset().getAssetId(), change.getChangeType());
        }
        assertEquals(2, types.size());
        assertEquals(ChangeType.ASSET_CREATED, types.get(created.getScopedAssetId().getAssetId()));
        assertEquals(ChangeType.ASSET_DELETED, types.get(deleted.getScopedAssetId().getAssetId()));
        assertFalse(types.containsKey(untouched.getScopedAssetId().getAssetId()));
        try {
            // A change id one millisecond before since is not in the log, so getChanges fails with
            // ChangeIdNotFound instead of starting from the nearest entry.
            repository.getChanges(workspace, ChangeId.fromIds(workspace, since.getTimestamp() - 1),
                    repository.getLastChangeId(workspace));
            fail("a change id not in the log is refused");
        } catch (CoreException e) {
            assertEquals(CoreMessageCode.ChangeIdNotFound, e.getMessageCode());
        }
    }

    @Test
    public void leaseIsTakenRefusedToASecondHolderReleasedAndStopsCommandsOnceExpired() {
        AssetMetadata file = store(newAsset(root(), "shared.doc", "FILE"));
        AssetState state = new AssetState.Builder().assetId(file.getScopedAssetId()).revId(file.getRevId())
                .status(AssetStatus.ACTIVE).build();
        // A second repository from the factory plays the part of another lease holder on the same
        // asset.
        MetadataRepository otherHolder = MetadataRepositoryFactory.get();
        // While the manager is set, an expired lease stops later commands, as the loop below
        // shows; it is removed in finally so later tests are not affected.
        AssetLeaseManager.set();
        try {
            // The lease is taken on "Shared.doc" and then refused and read back under
            // "shared.doc", so names match without regard to case. A hold time of 60 is stored as
            // 60000, milliseconds for seconds.
            AssetLease lease = repository.leaseAsset(root, workspace, "Shared.doc", null, state, 60);
            assertEquals(Integer.valueOf(60000), lease.getHoldTime());
            // A null previous state does not match the state already held, so the other holder is
            // refused and gets null.
            assertNull(otherHolder.leaseAsset(root, workspace, "shared.doc", null, state, 60));
            AssetState held = repository.getAssetState(root, workspace, "shared.doc");
            assertEquals(state, held);
            assertEquals(lease, held.getLease());

            // Release needs both the state as read and the lease itself; afterwards the state
            // carries no lease.
            repository.releaseAsset(root, workspace, "shared.doc", held, lease);
            AssetState released = repository.getAssetState(root, workspace, "shared.doc");
            assertNull(released.getLease());
            // Passing the stale held state is refused. Passing the current released state
            // succeeds, here with hold time 0, so the new lease is already expired.
            assertNull(otherHolder.leaseAsset(root, workspace, "shared.doc", held, state, 60));
            assertNotNull(otherHolder.leaseAsset(root, workspace, "shared.doc", released, state, 0));
            // Two rounds show that the expired lease makes every later command fail with
            // OperationTimedOut, not just the first.
            for (int i = 0; i < 2; i++) {
                try {
                    repository.getAssetState(root, workspace, "shared.doc");
                    fail("the expired lease stops every later command");
                } catch (CoreException e) {
                    assertEquals(CoreMessageCode.OperationTimedOut, e.getMessageCode());
                }
            }
        } finally {
            AssetLeaseManager.remove();
        }
        // After the manager is removed, reads work again and still show the other holder's lease.
        assertNotNull(repository.getAssetState(root, workspace, "shared.doc").getLease());
    }

    @Test
    public void sessionAndBackupActivityAreStoredAndRead() {
        long now = System.currentTimeMillis();
        // The session id is Long.MAX_VALUE minus now, so a session started later gets a smaller
        // id.
        SessionMetadata session = new SessionMetadata.Builder().sessionId(new Id(Long.MAX_VALUE - now))
                .revId(new RevId(now)).storageDeviceId(STORAGE).bytesPlanned(4096L).build();
        repository.addSession(locality, workspace, session);
        assertEquals(Long.valueOf(4096), repository.getSession(locality, workspace, session.getSessionId()).getBytesPlanned());
        // Asked for the latest session up to now, the repository returns this one, and the list up
        // to now holds only it.
        assertEquals(session.getSessionId(), repository.getLatestSession(locality, workspace, now).getSessionId());
        assertEquals(1, repository.getSessions(locality, workspace, now).getEntries().size());
        // After the purge, getSession returns null rather than throwing.
        repository.purgeSessionMetadata(locality, workspace, session.getSessionId());
        assertNull(repository.getSession(locality, workspace, session.getSessionId()));

        // The loop runs twice, for now-2000 and now-1000; only the first is marked as the first
        // backup activity.
        for (long activity = now - 2000; activity <= now - 1000; activity += 1000) {
            repository.addDeviceBackupStatus(locality, workspace, new DeviceBackupStatus.Builder()
                    .activityId(new Id(activity)).deviceId(DEVICE).firstBackupActivity(activity == now - 2000).build());
        }
        DeviceBackupStatus latest = repository.getLatestDeviceBackupStatus(locality, workspace);
        assertEquals(new Id(now - 1000), latest.getActivityId());
        // The list up to now with a limit of 10 returns the activities newest first.
        assertEquals(Arrays.asList(new Id(now - 1000), new Id(now - 2000)), activityIds(
                repository.getDeviceBackupStatusList(locality, workspace, now, 10)));
    }

    @Test
    public void compoundUploadRegistersItsRootAndConstituents() {
        // A single revision r is shared by every part of this compound upload.
        RevId r = nextRev();
        AssetMetadata top = compoundPart(root(), null, CompoundAssetType.ROOT);
        assertTrue(startUpload(top, r));
        // Starting the same upload again returns false rather than throwing.
        assertFalse(startUpload(top, r));
        // The compound root's upload revision is recorded per device.
        assertEquals(r, repository.getCompoundUploadRevision(top.getScopedAssetId(), DEVICE));
        assertEquals(top, repository.getUploadMetadataForCompoundRoot(top.getScopedAssetId(), DEVICE, STORAGE)
                .getAssetMetadata());
        AssetMetadata inner = compoundPart(top.getScopedAssetId(), top.getScopedAssetId(), CompoundAssetType.CONSTITUENTROOT);
        assertTrue(startUpload(inner, r));
        AssetMetadata part = compoundPart(inner.getScopedAssetId(), inner.getScopedAssetId(), CompoundAssetType.CONSTITUENT);
        assertTrue(startUpload(part, r));
        // Starting inner, whose compound root is top, registers it as ACTIVE under top; part is
        // registered under inner, not under top.
        assertEquals(Collections.singletonMap(inner.getScopedAssetId(), ConstituentAssetStatus.ACTIVE),
                constituents(top));
        // a part's metadata is stored while its parent exists only as a pending upload
        repository.storeAssetMetadata(part, DEVICE, STORAGE);
        // The status of part is changed inside inner's constituent list, which is keyed by the
        // constituent's id.
        repository.updateConstituentStatus(inner.getScopedAssetId(), DEVICE, part.getScopedAssetId(),
                ConstituentAssetStatus.COMMITPENDING);
        assertEquals(Collections.singletonMap(part.getScopedAssetId(), ConstituentAssetStatus.COMMITPENDING),
                constituents(inner));

        Map<ScopedAssetId, AssetStatus> committed = new HashMap<>();
        committed.put(inner.getScopedAssetId(), AssetStatus.ACTIVE);
        committed.put(part.getScopedAssetId(), AssetStatus.DELETED);
        // Committed constituents are kept per root, revision and device, with an asset status for
        // each. The map reads back equal, and a delete or an empty map both read back empty.
        repository.putCommittedConstituents(top.getScopedAssetId(), r, DEVICE, committed);
        assertEquals(committed, repository.getCommittedConstituents(top.getScopedAssetId(), r, DEVICE));
        repository.deleteCommittedConstituents(top.getScopedAssetId(), r, DEVICE);
        assertTrue(repository.getCommittedConstituents(top.getScopedAssetId(), r, DEVICE).isEmpty());
        repository.putCommittedConstituents(top.getScopedAssetId(), r, DEVICE, new HashMap<ScopedAssetId, AssetStatus>());
        assertTrue(repository.getCommittedConstituents(top.getScopedAssetId(), r, DEVICE).isEmpty());

        try {
            // A second upload of top at another revision is refused while the first is still
            // active.
            startUpload(top, nextRev());
            fail("one upload of a compound root at a time");
        } catch (CoreException e) {
            assertEquals(CoreMessageCode.CompoundAssetUploadAlreadyInProgress, e.getMessageCode());
        }
        try {
            // part was never started as a compound root, so a constituent that names it as its
            // root is refused with CompoundRootUploadInitiateNeeded.
            startUpload(compoundPart(root(), part.getScopedAssetId(), CompoundAssetType.CONSTITUENT), r);
            fail("a constituent needs a compound root being uploaded");
        } catch (CoreException e) {
            assertEquals(CoreMessageCode.CompoundRootUploadInitiateNeeded, e.getMessageCode());
        }
        // once committed, the compound root is stored as a top-level asset of the workspace
        repository.storeTopLevelAssetMetadata(top, DEVICE, root, STORAGE);
        assertEquals(Arrays.asList("root"), names(repository.getAssetMetadata(root), AssetIncludeType.NON_DELETED));
    }

    @Test
    public void cancellingACompoundUploadCancelsTheConstituentsBelowIt() {
        RevId r = nextRev();
        AssetMetadata top = compoundPart(root(), null, CompoundAssetType.ROOT);
        // The tree is top > inner > folder > file, with sibling directly under inner; every
        // constituent names inner as its compound root.
        AssetMetadata inner = compoundPart(top.getScopedAssetId(), top.getScopedAssetId(), CompoundAssetType.CONSTITUENTROOT);
        AssetMetadata folder = compoundPart(inner.getScopedAssetId(), inner.getScopedAssetId(), CompoundAssetType.CONSTITUENT);
        AssetMetadata file = compoundPart(folder.getScopedAssetId(), inner.getScopedAssetId(), CompoundAssetType.CONSTITUENT);
        AssetMetadata sibling = compoundPart(inner.getScopedAssetId(), inner.getScopedAssetId(), CompoundAssetType.CONSTITUENT);
        for (AssetMetadata asset : Arrays.asList(top, inner, folder, file, sibling)) {
            assertTrue(startUpload(asset, r));
        }
        // the file's manifest rows, block 0 and the extended attributes at -1, go with its upload
        for (int block = -1; block <= 0; block++) {
            repository.storeAssetManifest(file.getScopedAssetId(), STORAGE, r.value(),
                    new BlockManifestMetadata.Builder().blockNumber(block).rawSignature("raw" + block).build(), true);
        }

        // Cancelling folder also cancels file beneath it, removes folder from inner's constituents
        // and drops file's manifest rows, including the one at -1; sibling stays ACTIVE.
        repository.cancelUpload(uploadId(folder), customer, DEVICE, STORAGE);
        assertEquals(UploadAssetStatus.CANCELLED, uploadStatus(folder));
        assertEquals(UploadAssetStatus.CANCELLED, uploadStatus(file));
        assertEquals(UploadAssetStatus.ACTIVE, uploadStatus(sibling));
        assertEquals(Collections.singletonMap(sibling.getScopedAssetId(), ConstituentAssetStatus.ACTIVE),
                constituents(inner));
        assertEquals(Arrays.asList(), repository.getBlockManifestByAssetIdRev(file.getScopedAssetId(), r, STORAGE));
        assertNull(repository.getBlockManifestMetadataSpecificTimestamp(file.getScopedAssetId(), STORAGE, -1, r.value()));

        // While top is COMMITPENDING its cancel fails with UnableCancelUploadRootCommitCalled;
        // once it is back to ACTIVE the cancel goes through.
        repository.updateUploadStatus(UploadAssetStatus.COMMITPENDING, uploadId(top), customer, STORAGE);
        try {
            repository.cancelUpload(uploadId(top), customer, DEVICE, STORAGE);
            fail("a compound root being committed is not cancelled");
        } catch (CoreException e) {
            assertEquals(CoreMessageCode.UnableCancelUploadRootCommitCalled, e.getMessageCode());
        }
        repository.updateUploadStatus(UploadAssetStatus.ACTIVE, uploadId(top), customer, STORAGE);
        repository.cancelUpload(uploadId(top), customer, DEVICE, STORAGE);
        // Cancelling top cascades to inner and sibling and clears the upload revisions recorded
        // for both compound roots.
        for (AssetMetadata asset : Arrays.asList(top, inner, sibling)) {
            assertEquals(UploadAssetStatus.CANCELLED, uploadStatus(asset));
        }
        assertNull(repository.getCompoundUploadRevision(top.getScopedAssetId(), DEVICE));
        assertNull(repository.getCompoundUploadRevision(inner.getScopedAssetId(), DEVICE));
    }

    @Test
    public void compoundDeleteRecordsItsDeletedConstituents() {
        // inner is a constituent root whose compound root is the workspace root; part belongs to
        // it.
        AssetMetadata inner = compoundPart(root(), root(), CompoundAssetType.CONSTITUENTROOT);
        AssetMetadata part = compoundPart(inner.getScopedAssetId(), inner.getScopedAssetId(), CompoundAssetType.CONSTITUENT);
        RevId r = nextRev();
        // Starting a compound delete records r as inner's compound revision and marks the upload
        // at r as DELETEPENDING.
        repository.initiateCompoundDelete(inner, DEVICE, r, STORAGE);
        assertEquals(r, repository.getCompoundUploadRevision(inner.getScopedAssetId(), DEVICE));
        assertEquals(UploadAssetStatus.DELETEPENDING, repository.getUploadStatus(
                UploadId.fromIds(locality, inner.getScopedAssetId().getAssetId(), r), customer, STORAGE));
        // Marking part deleted records it as DELETED in inner's constituent list.
        repository.markConstituentDeleted(part, DEVICE, STORAGE);
        assertEquals(Collections.singletonMap(part.getScopedAssetId(), ConstituentAssetStatus.DELETED),
                constituents(inner));
        repository.deleteConstituentAssetList(inner.getScopedAssetId(), DEVICE);
        assertNull(repository.getCompoundUploadRevision(inner.getScopedAssetId(), DEVICE));
        // Deleting the constituent list clears the recorded revision too, and the list then reads
        // as null rather than as an empty map.
        assertNull(repository.getConstituentAssets(inner.getScopedAssetId(), DEVICE));
    }

    @Test
    public void restoreBrowseResultsAreKeptUnderTheirBrowseId() {
        // The browse id includes the customer id, so each test instance uses a key of its own.
        String browseId = "browse-" + customer;
        List<AssetMetadataSummary> results = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        // Two summaries are stored, one ACTIVE and one DELETED, each with its own asset id and
        // revision.
        for (AssetStatus status : Arrays.asList(AssetStatus.ACTIVE, AssetStatus.DELETED)) {
            AssetMetadataSummary result = new AssetMetadataSummary.Builder().revId(nextRev()).status(status)
                    .scopedassetId(ScopedAssetId.fromParts(customer, locality, AssetId.generate())).build();
            results.add(result);
            expected.add(summary(result));
        }
        repository.addAssetRestoreBrowseResult(browseId, results, 1234L);
        List<String> read = new ArrayList<>();
        for (AssetMetadataSummary result : repository.getAssetRestoreBrowseResults(browseId)) {
            read.add(summary(result));
        }
        // Both lists are sorted because the repository's order is not asserted.
        expected.sort(null);
        read.sort(null);
        assertEquals(expected, read);
        // The time passed when the results were added is kept under the same browse id.
        assertEquals(Long.valueOf(1234), repository.getAssetRestoreBrowseResultsTime(browseId));
        // An unknown browse id yields null rather than an empty list.
        assertNull(repository.getAssetRestoreBrowseResults("other-" + browseId));
    }

    @Test
    public void conflictCleanUpFallsBackToTheLatestEntryWhoseRevisionExists() throws Exception {
        AssetMetadata file = store(newAsset(root(), "draft.txt", "FILE"));
        AssetState stored = new AssetState.Builder().assetId(file.getScopedAssetId()).revId(file.getRevId())
                .status(AssetStatus.ACTIVE).build();
        // The first state entry holds the stored revision; the lease on it is then released.
        AssetLease lease = repository.leaseAsset(root, workspace, "draft.txt", null, stored, 60);
        // The pauses keep the three state entries at distinct times.
        Thread.sleep(2);
        repository.releaseAsset(root, workspace, "draft.txt", repository.getAssetState(root, workspace, "draft.txt"), lease);
        Thread.sleep(2);
        // The third entry names a revision that was never stored as metadata.
        AssetState unstored = new AssetState.Builder().assetId(file.getScopedAssetId()).revId(nextRev())
                .status(AssetStatus.ACTIVE).build();
        assertNotNull(repository.leaseAsset(root, workspace, "draft.txt",
                repository.getAssetState(root, workspace, "draft.txt"), unstored, 60));

        // Clean-up falls back past the entry whose revision does not exist to the released one,
        // whose revision is the file's and which has no lease, and makes it the current state.
        AssetState valid = repository.cleanConflictEntriesAndReturnValidAssetState(root, workspace, "draft.txt");
        assertEquals(file.getRevId(), valid.getRevId());
        assertNull(valid.getLease());
        assertEquals(valid, repository.getAssetState(root, workspace, "draft.txt"));
        // After deleteLeaseAsset no state is left, so both the read and the clean-up return null.
        repository.deleteLeaseAsset(root, workspace, "draft.txt");
        assertNull(repository.getAssetState(root, workspace, "draft.txt"));
        assertNull(repository.cleanConflictEntriesAndReturnValidAssetState(root, workspace, "draft.txt"));
    }

    @Test
    public void localityWalkerHandsBackEachAssetWithAllItsRevisions() {
        AssetMetadata busy = newAsset(root(), "busy.log", "FILE");
        // more revisions than one fetch of the walker (101) holds
        for (int i = 0; i < 102; i++) {
            // store gives each call a new revision, so busy ends with 102 revisions.
            store(busy);
        }
        AssetMetadata quiet = store(newAsset(root(), "quiet.txt", "FILE"));
        Map<ScopedAssetId, Integer> expected = new HashMap<>();
        // The workspace root counts as an asset with the one revision root() made.
        expected.put(root, 1);
        expected.put(busy.getScopedAssetId(), 102);
        expected.put(quiet.getScopedAssetId(), 1);

        Map<ScopedAssetId, Integer> walked = new HashMap<>();
        AssetMetadataLocalityWalker walker = repository.getAssetMetadataLocalityWalker(customer, locality);
        // getFirstAsset starts the walk and getNextAsset continues it; each call returns every
        // revision of a single asset, and an empty list ends the walk.
        for (List<AssetMetadata> revisions = walker.getFirstAsset(); !revisions.isEmpty(); revisions = walker.getNextAsset()) {
            for (AssetMetadata revision : revisions) {
                assertEquals(revisions.get(0).getScopedAssetId(), revision.getScopedAssetId());
            }
            // put returns null only for a new key, so no asset may be handed back twice.
            assertNull(walked.put(revisions.get(0).getScopedAssetId(), revisions.size()));
        }
        assertEquals(expected, walked);
    }

    @Test
    public void tagsImageAndIndexedInfoAreKeptPerRevision() {
        AssetMetadata photo = store(newAsset(root(), "photo.jpg", "FILE"));
        RevId first = photo.getRevId();
        // The second store gives photo a new, later revision without tags, image or indexing info.
        store(photo);
        ScopedAssetId thumbnail = ScopedAssetId.fromParts(customer, locality, AssetId.generate());
        repository.setAssetTags(photo.getScopedAssetId(), first, new AssetTags.Builder().sysTags(Arrays.asList("beach")).build());
        repository.setAssetImage(photo.getScopedAssetId(), first, thumbnail);
        repository.setIndexedInfo(photo.getScopedAssetId(), first,
                new IndexedInfo.Builder().indexingState(IndexingState.FAILED).retryCount(2).build());

        assertEquals(Arrays.asList("beach"), repository.getAssetTags(photo.getScopedAssetId(), first).getSysTags());
        // Tags belong to the revision they were set on, so the later revision has none.
        assertNull(repository.getAssetTags(photo.getScopedAssetId(), photo.getRevId()));
        // a revision with no image of its own shows the one of the nearest earlier revision
        assertEquals(thumbnail.toString(), repository.getAssetImage(photo.getScopedAssetId(), photo.getRevId()).toString());
        assertEquals(IndexingState.FAILED, repository.getIndexedInfo(photo.getScopedAssetId(), first).getIndexingState());
        // The first revision's metadata is still readable after tags, image and indexing info were
        // added to it.
        assertEquals("photo.jpg", repository.getAssetMetadata(photo.getScopedAssetId(), first).getName());
    }

    @Test
    public void blockIsPurgedOnlyWhileItsLocationAndTouchCountAreAsRead() {
        String raw = "raw-purge-" + customer;
        repository.storeBlockMetadata(customer, new BlockMetadata.Builder().rawSignature(raw).blockSignature("sig")
                .referenceLocation("store/a").build(), STORAGE);
        // Two touches bring the block's touch count to 2, the value the successful purge below
        // passes.
        repository.touchBlock(customer, raw, STORAGE);
        repository.touchBlock(customer, raw, STORAGE);
        // The right count with another location is refused with
        // BLOCK_NOT_PURGED_REF_LOCATION_CHANGED.
        assertEquals(PurgeBlockResult.BLOCK_NOT_PURGED_REF_LOCATION_CHANGED,
                repository.purgeBlock(customer, raw, "store/b", 2L, STORAGE));
        // "STORE/A" matches "store/a" here, so the location is compared without regard to case;
        // the refusal comes from the count of 1.
        assertEquals(PurgeBlockResult.BLOCK_NOT_PURGED_TOUCH_COUNT_CHANGED,
                repository.purgeBlock(customer, raw, "STORE/A", 1L, STORAGE));
        // With both values as read, the block is purged, and a later read fails with
        // UnableGetBlockTableData instead of returning null.
        assertEquals(PurgeBlockResult.BLOCK_PURGED, repository.purgeBlock(customer, raw, "STORE/A", 2L, STORAGE));
        try {
            repository.getBlockMetadata(customer, raw, STORAGE);
            fail("the purged block is gone");
        } catch (CoreException e) {
            assertEquals(CoreMessageCode.UnableGetBlockTableData, e.getMessageCode());
        }
    }

    /** The workspace root, made once per test. */
    private ScopedAssetId root() {
        // Created at most once per test instance; its revision comes from the same counter, so it
        // is the first revision of the test.
        if (root == null) {
            root = ScopedAssetId.fromParts(customer, locality, AssetId.generate());
            repository.createRootAssetMetadata(root, nextRev().value(), WorkspaceType.SYNC, workspace, STORAGE);
        }
        return root;
    }

    private AssetMetadata newAsset(ScopedAssetId parent, String name, String type) {
        // Builds an ACTIVE SYNC asset in memory only, with a fresh asset id and revision; store()
        // or startUpload() persists it.
        AssetMetadata asset = new AssetMetadata();
        asset.setScopedAssetId(ScopedAssetId.fromParts(customer, locality, AssetId.generate()));
        asset.setScopedParentId(parent);
        asset.setName(name);
        asset.setType(type);
        asset.setStatus(AssetStatus.ACTIVE);
        asset.setWorkspaceType(WorkspaceType.SYNC);
        asset.setWorkspaceId(workspace.value());
        asset.setRevId(nextRev());
        return asset;
    }

    /** Stores the asset as a new revision. */
    private AssetMetadata store(AssetMetadata asset) {
        // The revision is replaced on each call, so storing the same object twice yields two
        // revisions. newAsset's revision, such as T+2 for folderA, is never stored this way.
        asset.setRevId(nextRev());
        return repository.storeAssetMetadata(asset, DEVICE, STORAGE);
    }

    private RevId nextRev() {
        // Pre-increment: the first call returns the start plus one. Values stay in the past while
        // a test makes fewer than 100000 calls within the elapsed time.
        return new RevId(++rev);
    }

    private AssetMetadata compoundPart(ScopedAssetId parent, ScopedAssetId compoundRoot, CompoundAssetType type) {
        // The name is the lower-cased type, such as "root", "constituentroot" or "constituent".
        AssetMetadata asset = newAsset(parent, type.name().toLowerCase(), "FILE");
        asset.setCompoundType(type);
        asset.setScopedCompoundRootId(compoundRoot);
        return asset;
    }

    /** Starts the upload of the asset as revision r, as the upload service does. */
    private boolean startUpload(AssetMetadata asset, RevId r) {
        // The revision is set on the asset itself, so a later uploadId(asset) names this same
        // upload.
        asset.setRevId(r);
        return repository.storeUploadMetadata(new UploadAssetMetadata.Builder().assetMetadata(asset)
                .uploadAssetStatus(UploadAssetStatus.ACTIVE).build(), uploadId(asset), DEVICE, STORAGE);
    }

    private UploadId uploadId(AssetMetadata asset) {
        return UploadId.fromIds(locality, asset.getScopedAssetId().getAssetId(), asset.getRevId());
    }

    private UploadAssetStatus uploadStatus(AssetMetadata asset) {
        return repository.getUploadStatus(uploadId(asset), customer, STORAGE);
    }

    private Map<ScopedAssetId, ConstituentAssetStatus> constituents(AssetMetadata compoundRoot) {
        // Reduces each constituent entry to its status, so whole maps can be compared with
        // assertEquals.
        Map<ScopedAssetId, ConstituentAssetStatus> statuses = new HashMap<>();
        for (Map.Entry<ScopedAssetId, ConstituentAssetMetadata> entry : repository.getConstituentAssets(
                compoundRoot.getScopedAssetId(), DEVICE).entrySet()) {
            statuses.put(entry.getKey(), entry.getValue().getConstituentAssetStatus());
        }
        return statuses;
    }

    private static String summary(AssetMetadataSummary result) {
        // Joins asset id, revision and status, so the two lists compare on exactly those fields.
        return result.getScopedAssetId() + ":" + result.getRevId() + ":" + result.getStatus();
    }

    private List<String> names(AssetMetadata parent, AssetIncludeType include) {
        List<String> names = new ArrayList<>();
        // Children are read at the current time, which lies after every revision stored by the
        // test; the false argument is passed as it stands.
        for (AssetMetadataSummary child : repository.getAssetChildren(parent.getScopedAssetId(),
                System.currentTimeMillis(), include, false)) {
            names.add(child.getName());
        }
        // Sorted so the assertions do not depend on the repository's order.
        names.sort(null);
        return names;
    }

    private static List<Integer> blockNumbers(List<BlockManifestMetadata> blocks) {
        List<Integer> numbers = new ArrayList<>();
        for (BlockManifestMetadata block : blocks) {
            numbers.add(block.getBlockNumber());
        }
        return numbers;
    }

    private static List<Id> activityIds(List<DeviceBackupStatus> activities) {
        List<Id> ids = new ArrayList<>();
        for (DeviceBackupStatus activity : activities) {
            ids.add(activity.getActivityId());
        }
        return ids;
    }

    private static BlockRange range(int start, int end) {
        return new BlockRange.Builder().startRange(start).endRange(end).build();
    }
}
