package com.hp.cmx.common.lease;

import com.google.common.base.Objects;
import com.hp.cmx.metadata.model.AssetLease;
import com.hp.cmx.metadata.model.AssetState;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.hbase.HBaseDataAccessor;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.metadata.connector.MetadataRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Asset Lease Manager keeps a record of leases acquired on assets. It also contains methods to add lease to the record
 * and check for expired lease.
 */
public final class AssetLeaseManager implements LeaseManager {
    // 10 mili-seconds buffer for lease expiry
    private static final int LEASE_BUFFER = 10;
    /**
     * Each thread has its own manager, so leases recorded during a request are seen only on that
     * thread. This is why the plain HashMap needs no locking.
     */
    private static ThreadLocal<AssetLeaseManager> THREAD_INSTANCE = new ThreadLocal<AssetLeaseManager>();
    /**
     * Leases are keyed by asset, workspace and field. Adding the same triple again replaces the
     * earlier lease.
     */
    private final HashMap<LeaseKey, LeaseValue> leaseMap = new HashMap<LeaseKey, LeaseValue>();
    private boolean checkingForExpiredLease = false;

    /**
     * Private constructor to prevent instantiation
     */
    private AssetLeaseManager() {
    }

    /**
     * One time initialization of Lease Manager at the beginning of each request.
     */
    public static void set() {
        // if the object is already initialized then just call reset()
        if (THREAD_INSTANCE.get() == null) {
            // The same instance is passed to both data accessors, so they see the leases this
            // thread records.
            THREAD_INSTANCE.set(new AssetLeaseManager());
            HBaseDataAccessor.setLeaseManager(THREAD_INSTANCE.get());
            DataAccessor.setLeaseManager(THREAD_INSTANCE.get());
        } else {
            // A thread reused for a new request keeps its instance but drops the previous
            // request's leases.
            THREAD_INSTANCE.get().reset();
        }
    }

    /**
     * Get instance of AssetLeaseManager.
     * 
     * @return Instance of AssetLeaseManager
     */
    public static AssetLeaseManager getInstance() {
        return THREAD_INSTANCE.get();
    }

    /**
     * Unset instance of AssetLeaseManager at the end of each request.
     */
    public static void remove() {
        if (THREAD_INSTANCE.get() != null) {
            // The map is cleared before the instance is unregistered, so any reference still held
            // sees no stale leases.
            THREAD_INSTANCE.get().reset();
            THREAD_INSTANCE.remove();
            HBaseDataAccessor.removeLeaseManager();
            DataAccessor.removeLeaseManager();
        }
    }

    /**
     * Add the lease information to the leases map.
     * 
     * @param parentId
     *            Asset's PID
     * @param workspaceId
     *            Workspace's PID
     * @param fieldName
     *            Field name on the asset for which lease is acquired
     * @param assetState
     * @param assetLease
     *            Information about the lease (timestamp, hold time, owner)
     * @param metadataRepository
     *            Metadata repository object
     */
    public void addLease(ScopedAssetId parentId, Id workspaceId, String fieldName, AssetState assetState,
            AssetLease assetLease, MetadataRepository metadataRepository) {
        leaseMap.put(new LeaseKey(parentId, workspaceId, fieldName),
                new LeaseValue(assetState, assetLease, metadataRepository));
    }

    /**
     * Get lease information for the field for the asset from the leases map.
     * 
     * @param parentId
     *            Asset's PID
     * @param workspaceId
     *            Workspace's PID
     * @param fieldName
     *            Field name on the asset for which lease is acquired
     * @return The lease information corresponding to the field name for the asset
     */
    public AssetLease getLease(ScopedAssetId parentId, Id workspaceId, String fieldName) {
        LeaseValue leaseValue = leaseMap.get(new LeaseKey(parentId, workspaceId, fieldName));
        if (leaseValue != null) {
            return leaseValue.getLease();
        }
        // Returns null when no lease is recorded for this asset, workspace and field.
        return null;
    }

    /**
     * Remove previous lease information from leases map.
     */
    private void reset() {
        leaseMap.clear();
    }

    /**
     * Remove the lease information for given field from leases map.
     * 
     * @param parentId
     *            Asset's PID
     * @param workspaceId
     *            Workspace's PID
     * @param fieldName
     *            Field name on the asset for which lease is acquired
     */
    public void removeLease(ScopedAssetId parentId, Id workspaceId, String fieldName) {
        leaseMap.remove(new LeaseKey(parentId, workspaceId, fieldName));
    }

    /**
     * Check all the active leases to see if at least one of them has expired.
     */
    @Override
    public void checkForExpiredLease() {
        // Avoid infinite loop of checks
        if (checkingForExpiredLease) {
            // This is a re-entry guard. A nested call on the same thread during a check returns at
            // once.
            return;
        }

        checkingForExpiredLease = true;
        // Both timestamps must be epoch milliseconds, since they are compared directly.
        long currentTimestamp = new Date().getTime();
        for (Map.Entry<LeaseKey, LeaseValue> entry : leaseMap.entrySet()) {
            AssetLease lease = entry.getValue().getLease();
            // Example: a timestamp of 1000 and a hold time of 500 expire at 1500. With the 10 ms
            // buffer, a check at 1491 or later throws. The first expired lease ends the check.
            if (currentTimestamp + LEASE_BUFFER > lease.getTimestamp() + lease.getHoldTime().intValue()) {
                checkingForExpiredLease = false;
                throw new CoreException(CoreMessageCode.OperationTimedOut);
            }
        }
        checkingForExpiredLease = false;
    }

    /**
     * Key of lease map in Lease Manager
     */
    private final class LeaseKey {
        private ScopedAssetId parentId;
        private Id workspaceId;
        private String name;

        public LeaseKey(ScopedAssetId parentId, Id workspaceId, String name) {
            this.parentId = parentId;
            this.workspaceId = workspaceId;
            this.name = name;
        }

        public ScopedAssetId getParentId() {
            return parentId;
        }

        public Id getWorkspaceId() {
            return workspaceId;
        }

        public String getName() {
            return name;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Hash and equality use the same three fields, and null fields are tolerated. Keep the
            // two methods in step.
            return Objects.hashCode(parentId, workspaceId, name);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }
            // This compares exact classes, so only another LeaseKey can be equal.
            if (getClass() != other.getClass()) {
                return false;
            }

            LeaseKey otherLeaseKey = (LeaseKey) other;

            return Objects.equal(parentId, otherLeaseKey.parentId)
                    && Objects.equal(workspaceId, otherLeaseKey.workspaceId)
                    && Objects.equal(name, otherLeaseKey.name);
        }
    }

    /**
     * Value of lease map in Lease Manager
     */
    private final class LeaseValue {
        private AssetState assetState;
        private AssetLease lease;
        private MetadataRepository metadataRepository;

        public LeaseValue(AssetState assetState, AssetLease lease,
                MetadataRepository metadataRepository) {
            this.assetState = assetState;
            this.lease = lease;
            this.metadataRepository = metadataRepository;
        }

        public MetadataRepository getMetadataRepository() {
            return metadataRepository;
        }

        public AssetLease getLease() {
            return lease;
        }

        public AssetState getAssetState() {
            return assetState;
        }
    }
}
