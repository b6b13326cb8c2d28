/*
 * Collapses the per-asset change history given to the constructor into zero, one or two net
 * changes per asset, and returns them in timestamp order. dedupeAndIgnoreMine walks each asset's
 * list and drops entries made by the given device. It folds the rest pairwise through
 * getDedupedChangeEntry, keeping moves in a chain separate from creates, modifications and
 * deletes. Results pass through storeChangeEntry into changeMap, a TreeMap ordered by the
 * timestamp of each entry's ordered change id, which is then flattened into the returned list.
 * changeMap is never cleared, so entries stored by earlier calls remain in it.
 */
package com.hp.cmx.metadata.util;

import com.hp.cmx.model.metadata.AssetChangeInfo;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.ChangeEntry;
import com.hp.cmx.model.metadata.ChangeId;
import com.hp.cmx.model.metadata.ChangeType;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Deals with aggregating, consolidating and sorting changeEntries.
 */
public class ChangesOrganizer {

    static ISyncLogger LOGGER = LogManager.getLogger(ChangesOrganizer.class);

    // change entries recorded for each asset.
    private final Map<AssetId, List<ChangeEntry>> assetRevisionMap;

    // map keyed by OrderedChangeId, sorted by its timestamp.
    private final TreeMap<ChangeId, Set<ChangeEntry>> changeMap;

    /**
     * The map is kept by reference and only read. Folding treats each list's order as the order in
     * which the changes happened, with later entries counted as newer.
     */
    public ChangesOrganizer(Map<AssetId, List<ChangeEntry>> assetRevisionMap) {
        this.assetRevisionMap = assetRevisionMap;
        // Keys compare by timestamp alone. Two ChangeIds with equal timestamps therefore count as
        // one key, and their entries share one set.
        changeMap = new TreeMap<ChangeId, Set<ChangeEntry>>(new Comparator<ChangeId>() {
            @Override
            public int compare(final ChangeId o1, final ChangeId o2) {
                return o1.getTimestamp().compareTo(o2.getTimestamp());
            }
        });
    }

    /*
     * This method dedups the previous change entry for an asset with the current change entry. The method returns null when the two changes cancel out or cannot be combined.
     */
    private static ChangeEntry getDedupedChangeEntry(ChangeEntry previous, ChangeEntry current) {

        // The caller relies on this to seed each chain, so the first folded entry passes through
        // unchanged.
        if (previous == null) {
            // This is the only event for this asset.
            return current;
        }

        ChangeEntry result = null;
        result = previous;

        // Ensure that each case is covered accurately.
        if (previous.getChangeType().equals(ChangeType.ASSET_CREATED)) {
            // Ensure for each current case, that there is a result.
            if (current.getChangeType().equals(ChangeType.ASSET_CREATED)) {
                // NO OP is the result of this case.
                return null;
            }
            // A creation followed by a modification stays a creation with the newer asset state.
            // It keeps the creation's ordered change id, so it sorts where the asset first
            // appeared.
            if (current.getChangeType().equals(ChangeType.ASSET_MODIFIED)) {
                AssetChangeInfo newAssetChangeInfo =
                    new AssetChangeInfo.Builder(current.getAsset())
                        .build();
                result = new ChangeEntry.Builder().changeType(ChangeType.ASSET_CREATED)
                    .changeId(current.getChangeId()).asset(newAssetChangeInfo).deviceId(current.getDeviceId())
                    .orderedChangeId(previous.getOrderedChangeId()).build();
                return result;
            }
            // dedupeAndIgnoreMine discards a create followed by a delete itself, so it never
            // passes this pair here.
            if (current.getChangeType().equals(ChangeType.ASSET_DELETED)) {
                AssetChangeInfo newAssetChangeInfo = new AssetChangeInfo.Builder(current.getAsset()).build();
                result = new ChangeEntry.Builder().changeType(ChangeType.ASSET_DELETED)
                    .changeId(current.getChangeId()).asset(newAssetChangeInfo).deviceId(current.getDeviceId())
                    .orderedChangeId(previous.getOrderedChangeId()).build();
                return result;
            }
            if (current.getChangeType().equals(ChangeType.ASSET_MOVED)) {
                // a moved new asset is still a creation, at its new location
                AssetChangeInfo newAssetChangeInfo = new AssetChangeInfo.Builder(current.getAsset())
                    .movedFrom(null).build();
                result = new ChangeEntry.Builder().changeType(ChangeType.ASSET_CREATED)
                    .changeId(current.getChangeId()).asset(newAssetChangeInfo).deviceId(current.getDeviceId())
                    .orderedChangeId(previous.getOrderedChangeId()).build();
                return result;
            }
            return null;
        } else if (previous.getChangeType().equals(ChangeType.ASSET_MODIFIED)) {
            // Ensure for each current case, that there is a result.
            if (current.getChangeType().equals(ChangeType.ASSET_CREATED)) {
                // NO OP is the result of this case.
                return null;
            }
            // Two modifications keep only the newer one, including its ordered change id, so the
            // result sorts by the latest edit.
            if (current.getChangeType().equals(ChangeType.ASSET_MODIFIED)) {
                AssetChangeInfo newAssetChangeInfo =
                    new AssetChangeInfo.Builder(current.getAsset()).build();
                result = new ChangeEntry.Builder().changeType(ChangeType.ASSET_MODIFIED)
                    .changeId(current.getChangeId()).asset(newAssetChangeInfo).deviceId(current.getDeviceId())
                    .orderedChangeId(current.getOrderedChangeId()).build();
                return result;
            }
            if (current.getChangeType().equals(ChangeType.ASSET_DELETED)) {
                // replace modified by deleted asset
                AssetChangeInfo newAssetChangeInfo = new AssetChangeInfo.Builder(current.getAsset()).build();

                result = new ChangeEntry.Builder().changeType(ChangeType.ASSET_DELETED)
                    .changeId(current.getChangeId()).asset(newAssetChangeInfo).deviceId(current.getDeviceId())
                    .orderedChangeId(current.getOrderedChangeId()).build();
                return result;
            }
            // dedupeAndIgnoreMine keeps moves in their own chain and never sends a move against a
            // modification here.
            if (current.getChangeType().equals(ChangeType.ASSET_MOVED)) {
                return null;
            }
            return null;
        } else if (previous.getChangeType().equals(ChangeType.ASSET_DELETED)) {
            // Ensure for each current case, that there is a result.
            if (current.getChangeType().equals(ChangeType.ASSET_CREATED)) {
                // A delete followed by a re-creation nets out to a modification, ordered by the
                // re-creation.
                AssetChangeInfo newAssetChangeInfo =
                    new AssetChangeInfo.Builder(current.getAsset())
                        .build();
                result = new ChangeEntry.Builder().changeType(ChangeType.ASSET_MODIFIED)
                    .changeId(current.getChangeId()).asset(newAssetChangeInfo).deviceId(current.getDeviceId())
                    .orderedChangeId(current.getOrderedChangeId()).build();
                return result;
            }
            if (current.getChangeType().equals(ChangeType.ASSET_MODIFIED)) {
                // NO OP is the result of this case.
                return null;
            }
            if (current.getChangeType().equals(ChangeType.ASSET_DELETED)) {
                // NO OP is the result of this case.
                return null;
            }
            if (current.getChangeType().equals(ChangeType.ASSET_MOVED)) {
                // NO OP is the result of this case.
                return null;
            }
            return null;
        } else if (previous.getChangeType().equals(ChangeType.ASSET_MOVED)) {
            // Ensure for each current case, that there is a result.
            if (current.getChangeType().equals(ChangeType.ASSET_CREATED)) {
                // NO OP is the result of this case.
                return null;
            }
            if (current.getChangeType().equals(ChangeType.ASSET_MODIFIED)) {
                // NO OP is the result of this case.
                return null;
            }
            if (current.getChangeType().equals(ChangeType.ASSET_DELETED)) {
                // A move followed by a delete is reported as a delete from the original parent:
                // the first move's movedFrom becomes parentId and movedFrom is cleared. Example:
                // moved from A to B, then deleted, gives DELETED with parentId A.
                AssetChangeInfo newAssetChangeInfo =
                    new AssetChangeInfo.Builder(current.getAsset())
                        .parentId(previous.getAsset().getMovedFrom())
                        .movedFrom(null).build();
                result = new ChangeEntry.Builder().changeType(ChangeType.ASSET_DELETED)
                    .changeId(current.getChangeId()).asset(newAssetChangeInfo).deviceId(current.getDeviceId())
                    .orderedChangeId(current.getOrderedChangeId()).build();
                return result;
            }
            if (current.getChangeType().equals(ChangeType.ASSET_MOVED)) {
                // keep the original parent of the first move
                AssetChangeInfo newAssetChangeInfo =
                    new AssetChangeInfo.Builder(current.getAsset())
                        .movedFrom(previous.getAsset().getMovedFrom())
                        .build();
                result = new ChangeEntry.Builder().changeType(ChangeType.ASSET_MOVED)
                    .changeId(current.getChangeId()).asset(newAssetChangeInfo).deviceId(current.getDeviceId())
                    .orderedChangeId(current.getOrderedChangeId()).build();
                return result;
            }
            // Types outside the four handled ones give null, which the caller treats as an
            // unmergeable pair.
            return null;
        } else {
           return null;
        }
    }

    /*
     * Creates a set of ChangeEntry after de-duping.
     */
    public List<ChangeEntry> dedupeAndIgnoreMine(final Id deviceId) {
        // Assets are visited in the map's own iteration order; ordering across assets comes only
        // from changeMap at the end.
        for (List<ChangeEntry> changeList : assetRevisionMap.values()) {
            // An empty list makes end -1, and get then throws IndexOutOfBoundsException.
            int end = changeList.size() - 1;
            ChangeEntry entry = changeList.get(end);
            Id entryDeviceId = entry.getDeviceId();
            // If this device made the latest change to the asset, the whole asset is skipped,
            // including earlier entries from other devices.
            if (entryDeviceId != null && entryDeviceId.equals(deviceId)) {
                continue;
            }
            if (changeList.size() == 1) {
                // There is only one change entry for this asset and it is a valid change to be applied on the device.
                storeChangeEntry(changeList.get(0));
                continue;
            }
            // mergedMoveAction folds successive moves. mergedCommonAction folds creates,
            // modifications and deletes, and also absorbs moves once it holds a creation.
            ChangeEntry mergedMoveAction = null, mergedCommonAction = null;
            boolean isInconsistent = false;
            Iterator<ChangeEntry> itr = changeList.iterator();
            ChangeEntry currentChangeEntry = null;
            while (itr.hasNext()) {
                ChangeEntry tempEntry = null;
                currentChangeEntry = itr.next();
                Id currentEntryDeviceId = currentChangeEntry.getDeviceId();
                // This device's entries in the middle of the list are skipped, so the chains fold
                // across them as if they were absent.
                if (currentEntryDeviceId != null && currentEntryDeviceId.equals(deviceId)) {
                    continue;
                }
                if (currentChangeEntry.getChangeType().equals(ChangeType.ASSET_MOVED)) {
                    // Example: CREATED then MOVED folds into one CREATED at the new location,
                    // keeping the creation's ordered id.
                    if (mergedCommonAction != null
                        && mergedCommonAction.getChangeType().equals(ChangeType.ASSET_CREATED)) {
                        mergedCommonAction = getDedupedChangeEntry(mergedCommonAction, currentChangeEntry);
                        continue;
                    } else {
                        mergedMoveAction = getDedupedChangeEntry(mergedMoveAction, currentChangeEntry);
                        continue;
                    }
                } else if (mergedCommonAction != null
                    && mergedCommonAction.getChangeType().equals(ChangeType.ASSET_CREATED)
                    && currentChangeEntry.getChangeType().equals(ChangeType.ASSET_DELETED)) {
                    // A create followed by a delete cancels out entirely, including any moves seen
                    // before it. Folding restarts from the next entry. Example: MOVED, CREATED,
                    // DELETED leaves both chains null, and nothing is stored unless more entries
                    // follow.
                    mergedMoveAction = null;
                    mergedCommonAction = null;
                    continue;
                } else {
                    // While mergedCommonAction is null this only seeds it with the current entry,
                    // so a null result needs a non-null previous entry.
                    tempEntry = getDedupedChangeEntry(mergedCommonAction, currentChangeEntry);
                    if (tempEntry != null) {
                        mergedCommonAction = tempEntry;
                        continue;
                    } else {
                        try {
                            // On an unmergeable pair, the asset falls back to the last entry of
                            // its list, which the check at the top already showed is not from this
                            // device. Folding then stops for this asset.
                            LOGGER.error("Invalid change log combination for de-duping change {0} and change {1} for asset {2}. There could be a bug, please check the consistency of the data.",
                                currentChangeEntry.getAsset().getAssetId(),
                                mergedCommonAction.getChangeType(), currentChangeEntry.getChangeType());
                            // Fall back to the last change in the list.
                            storeChangeEntry(changeList.get(changeList.size() - 1));
                            isInconsistent = true;
                            break;
                        } catch (NullPointerException exception) {
                            // Any NullPointerException raised while logging or storing is replaced
                            // by a new one with a fixed message and no cause attached.
                            throw new NullPointerException("changeType for mergedCommonAction cannot be null.");
                        }
                    }
                }
            }

            // Add all the changes for the current asset to the sorted by sequence numbers list.
            // This list will be used by the user of this cache.
            if (!isInconsistent) {
                // When both chains are null, as after a create then delete, nothing is stored,
                // because storeChangeEntry ignores null.
                if (mergedMoveAction == null) {
                    // No Move event on this asset.
                    storeChangeEntry(mergedCommonAction);
                    continue;
                } else if (mergedCommonAction == null) {
                    // Only Move Events on this asset.
                    storeChangeEntry(mergedMoveAction);
                    continue;
                } else {
                    // A creation here means the move chain started before the creation, since
                    // later moves fold into it. Only one of the two is kept, chosen by change id
                    // timestamp rather than ordered id.
                    if (mergedCommonAction.getChangeType().equals(ChangeType.ASSET_CREATED)) {
                        if (mergedCommonAction.getChangeId().getTimestamp()
                                .compareTo(mergedMoveAction.getChangeId().getTimestamp()) > 0) {
                            storeChangeEntry(mergedCommonAction);
                            LOGGER.error("Invalid change log combination for de-duping change {0} and change {1} for asset {2}. There could be a bug, please check the consistency of the data.",
                                        mergedCommonAction.getAsset().getAssetId(),
                                        mergedMoveAction.getChangeType(), 
                                        mergedCommonAction.getChangeType());
                            continue;
                        } else {
                            storeChangeEntry(mergedMoveAction);
                            LOGGER.error("Invalid change log combination for de-duping change {0} and change {1} for asset {2}. There could be a bug, please check the consistency of the data.",
                                        mergedCommonAction.getAsset().getAssetId(),
                                        mergedCommonAction.getChangeType(), 
                                        mergedMoveAction.getChangeType());
                            continue;
                        }
                    } else if (mergedCommonAction.getChangeType().equals(ChangeType.ASSET_DELETED)) {
                        // Example: MOVED from A to B at t1, MODIFIED at t2, DELETED at t3. The
                        // common chain ends as DELETED, and t1 is before t3, so the two fold into
                        // one DELETED with parentId A.
                        if (mergedMoveAction.getChangeId().getTimestamp()
                                .compareTo(mergedCommonAction.getChangeId().getTimestamp()) < 0) {
                            ChangeEntry mergedFinalChangeEntry =
                                getDedupedChangeEntry(mergedMoveAction, mergedCommonAction);
                            storeChangeEntry(mergedFinalChangeEntry);
                            continue;
                        } else {
                            // When the move is at or after the delete, only the move is kept.
                            LOGGER.error("Invalid change log combination for de-duping change {0} and change {1} for asset {2}. There could be a bug, please check the consistency of the data.",
                                        mergedCommonAction.getAsset().getAssetId(),
                                        mergedCommonAction.getChangeType(), 
                                        mergedMoveAction.getChangeType());
                            storeChangeEntry(mergedMoveAction);
                            continue;
                        }
                    } else {
                        // Otherwise the common chain holds a modification, and it and the move are
                        // stored as two separate entries.
                        storeChangeEntry(mergedCommonAction);
                        storeChangeEntry(mergedMoveAction);
                    }
                }
            }
        }
        // Collect in increasing order of the ordered change id.
        List<ChangeEntry> changes = new ArrayList<ChangeEntry>();
        // Keys come out in ascending timestamp order. Entries that share a key are added in
        // HashSet order, which is unspecified.
        for (ChangeId key : changeMap.keySet()) {
            Set<ChangeEntry> changeEntrySet = changeMap.get(key);
            if (changeEntrySet.size() > 0) {
                changes.addAll(changeEntrySet);
            }
        }
        return changes;
    }

    private void storeChangeEntry(ChangeEntry changeEntry) {
        // Null entries come from changes that cancelled out or could not be folded, and are
        // dropped.
        if (changeEntry == null) {
            return;
        }
        // containsKey uses the timestamp comparator, so an ordered id with the same timestamp as
        // an existing key joins that key's set, and the first id stored stays as the key.
        if (changeMap.containsKey(changeEntry.getOrderedChangeId())) {
            changeMap.get(changeEntry.getOrderedChangeId()).add(changeEntry);
        } else {
            HashSet<ChangeEntry> newSet = new HashSet<>();
            newSet.add(changeEntry);
            changeMap.put(changeEntry.getOrderedChangeId(), newSet);
        }
    }

}
