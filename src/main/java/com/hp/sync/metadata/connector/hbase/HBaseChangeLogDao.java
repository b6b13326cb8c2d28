package com.hp.sync.metadata.connector.hbase;

import com.hp.cmx.metadata.model.HBaseChangeEntry;
import com.hp.cmx.metadata.util.ChangesOrganizer;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.ChangeEntry;
import com.hp.cmx.model.metadata.ChangeId;
import com.hp.cmx.model.metadata.ChangeType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.common.hbase.HBaseChangeLogTable;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.util.JsonSerializer;
import com.hp.sync.util.MessageCodeManager;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;

/**
 * Static access to the "change_log" table. Each workspace is a single row, each asset is a column
 * in the change-info family, and each change is one version of that cell.
 */
public final class HBaseChangeLogDao {

    static final ISyncLogger LOGGER = LogManager.getLogger(HBaseChangeLogDao.class);


    private HBaseChangeLogDao() {
    }

    /*
     * This method saves a change entry in to HBase
     */
    public static Void addChange(HConnection conn, Id workspaceId, AssetMetadata metadata, ChangeType changeType, Id deviceId, ScopedAssetId moveFrom) throws IOException {

        try (HTableInterface table = conn.getTable("change_log")) {



            // HBase row key rowKey = workspaceId
            byte[] rowKey = HBaseChangeLogTable.createRowKey(workspaceId);



            // A null device is stored as Id.NONE, so every entry has a device id.
            deviceId = (deviceId == null) ? new Id(Id.NONE) : deviceId;
            // Generate changeEntry using changeType & assetMetadata
            final HBaseChangeEntry hbaseChangeEntry = HBaseChangeEntry.fromAssetMetadata(metadata, changeType, deviceId, moveFrom);

            // Create a request and add the relevant information
            // LastChangeTouch is a dummy value which gets updated every time a change is made.
            // We use this value to update the change TS
            Put putChange = new Put(rowKey);

            // Serialize the values to byte array to store them in HBase column
            putChange.add(HBaseChangeLogTable.FAMILY_LAST_CHANGE_BYTE, HBaseChangeLogTable.COLUMN_LAST_CHANGE_BYTE, HBaseChangeLogTable.VALUE_LAST_CHANGE_BYTE);

            // The column is named by the asset id, so repeated changes to one asset stack up as
            // versions of a single cell. Both cells in this Put get the same server-assigned
            // timestamp, which makes the last-change cell's timestamp equal the newest change id.
            putChange.add(HBaseChangeLogTable.FAMILY_CHANGE_INFO_BYTE, metadata.getScopedAssetId().getAssetId().toByteArray(), JsonSerializer.serialize(hbaseChangeEntry));


            // Finally push the changes in HBase to save it
            table.put(putChange);


            return null;
        }
    }

    /*
     * This method returns the list of change entries between change ids
     */
    public static List<ChangeEntry> getChanges(HConnection conn, Id workspaceId, ChangeId startChangeId, ChangeId endChangeId, Id deviceId) throws IOException {


        try (HTableInterface table = conn.getTable("change_log")) {

            // HBase row key rowKey = workspaceId
            byte[] rowKey = HBaseChangeLogTable.createRowKey(workspaceId);

            // Construct a Get request and add the relevant information
            Get getChange = new Get(rowKey);

            long startChangeTimestamp = startChangeId.getTimestamp();
            // The upper bound of setTimeRange is exclusive, so 1 is added to include the end
            // change. For example, start 1000 and end 2000 query the range [1000, 2001). The start
            // bound is inclusive, so the start change itself must come back.
            long endChangeTimestamp = endChangeId.getTimestamp() + 1L;
            getChange.setTimeRange(startChangeTimestamp, endChangeTimestamp);

            getChange.addFamily(HBaseChangeLogTable.FAMILY_CHANGE_INFO_BYTE);

            // Without this, only the newest version of each asset column would be returned. Every
            // change in the range is needed.
            getChange.setMaxVersions(Integer.MAX_VALUE);

            // Make the Get request and store correct result
            final Result result = table.get(getChange);

            // If no result is returned throw a conflict exception
            if (result == null || result.isEmpty()) {
                // An empty row or range means even the start change is missing, so this is
                // reported as a conflict.
                LOGGER.error(MessageCodeManager.getString(CoreMessageCode.ChangeIdNotFound), startChangeId.toString());
                throw new CoreConflictException(CoreMessageCode.ChangeIdNotFound, new String[]{startChangeId.toString()}, startChangeId);
            }

            // The outer key is the asset id qualifier. The inner map goes from cell timestamp to
            // entry and is ordered newest first, so prepending with addFirst leaves each asset's
            // list ordered oldest first.
            final NavigableMap<byte[], NavigableMap<Long, byte[]>> columnMap = result.getMap().get(HBaseChangeLogTable.FAMILY_CHANGE_INFO_BYTE);

            // Insertion order keeps assets in the order their columns were returned.
            final Map<AssetId, List<ChangeEntry>> assetRevisionMap = new LinkedHashMap<>();

            boolean isStartChangeIdFound = false;

            /* This will store the CREATE actions changeEntry.
             This is used to re-order the assetRevisionMap list if there are any move operations */
            final Map<AssetId, ChangeEntry> createAssetMap = new HashMap<>();

            /* This will store the MOVE actions changeEntry.
             This is used to re-order the assetRevisionMap list if there are any move operations */
            final Map<ChangeId, ChangeEntry> moveAssetMap = new TreeMap<>(new Comparator<ChangeId>() {

                @Override
                public int compare(ChangeId o1, ChangeId o2) {
                    // Moves are processed in ascending timestamp order. Distinct moves sharing a
                    // timestamp are kept as separate keys.
                    final int byTimestamp = o1.getTimestamp().compareTo(o2.getTimestamp());
                    if (byTimestamp != 0 || o1 == o2) {
                        return byTimestamp;
                    }
                    return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
                }
            });


            for (final NavigableMap<Long, byte[]> valueMap : columnMap.values()) {

                for (final Long timestamp : valueMap.keySet()) {


                    final byte[] value = valueMap.get(timestamp);

                    // A change id is the workspace plus the HBase timestamp of the cell.
                    ChangeId changeId = ChangeId.fromIds(workspaceId, timestamp);

                    final HBaseChangeEntry hbaseChangeEntry = JsonSerializer.deserialize(value, HBaseChangeEntry.class);

                    // This is the deserialized HBase change entry stored in HBase Table entry
                    final ChangeEntry newChangeEntry = HBaseChangeEntry.toChangeEntry(hbaseChangeEntry, changeId);

                    final AssetId changeEntryAssetId = newChangeEntry.getAsset().getAssetId();

                    // Before we make any modifications we need to check if the change id is the startChangeId
                    if (changeId.equals(startChangeId)) {
                        // The start change is the caller's last seen position. It is not returned,
                        // but it must be present to show that the position still lies within the
                        // log.
                        isStartChangeIdFound = true;
                        continue;
                    }

                    // If the change was of type CREATE update the createAssetMap
                    if (hbaseChangeEntry.getChangeType().equals(ChangeType.ASSET_CREATED)) {

                        // Versions arrive newest first, so the create kept for each asset is the
                        // latest one in the range.
                        if (!createAssetMap.containsKey(changeEntryAssetId)) {

                            createAssetMap.put(changeEntryAssetId, newChangeEntry);
                        }

                    }



                    // If the change was of type MOVE update the moveAssetMap
                    if (hbaseChangeEntry.getChangeType().equals(ChangeType.ASSET_MOVED)) {

                        if (!moveAssetMap.containsKey(changeId)) {
                            moveAssetMap.put(changeId, newChangeEntry);

                        }
                    }

                    // Add new HBase change entry for the asset
                    if (assetRevisionMap.containsKey(changeEntryAssetId)) {

                        // If the entry is already present then add the new revision to the top of the list
                        // By prepending the new entry
                        ((LinkedList<ChangeEntry>) assetRevisionMap.get(changeEntryAssetId)).addFirst(newChangeEntry);

                    } else {

                        // If the asset is not present yet create a new LinkedList with the change entry
                        final LinkedList<ChangeEntry> newChangeListForAsset = new LinkedList<>();
                        newChangeListForAsset.addFirst(newChangeEntry);
                        // Each list must be a LinkedList, because later revisions are added
                        // through a LinkedList cast and the reorder step replaces elements in
                        // place.
                        assetRevisionMap.put(changeEntryAssetId, newChangeListForAsset);

                    }


                }

            }
            // throw conflict exception if the startChange is not present
            if (!isStartChangeIdFound) {
                // The start change was not among the returned cells, so the caller's position is
                // rejected in the same way as an empty result.
                LOGGER.error(MessageCodeManager.getString(CoreMessageCode.ChangeIdNotFound), startChangeId.toString());
                throw new CoreConflictException(CoreMessageCode.ChangeIdNotFound, new String[]{startChangeId.toString()}, startChangeId);
            }

            // Re-order the list using createAssetMap & moveAssetMap
            reOrderAssetRevisionMap(assetRevisionMap, createAssetMap, moveAssetMap);


            // Now since the revision list is generated for each asset its time to dedupe the list
            final ChangesOrganizer organizer = new ChangesOrganizer(assetRevisionMap);

            // Dedupe the items, ignoring the changes made by the given device
            return organizer.dedupeAndIgnoreMine(deviceId);








        }

    }

    public static ChangeId getLatestChangeId(HConnection conn, Id workspaceId) throws IOException {

        // ChangeId.NONE is returned when the workspace has no row yet.
        ChangeId changeId = ChangeId.NONE;
        try (HTableInterface table = conn.getTable("change_log")) {

            // HBase row key rowKey = workspaceId
            byte[] rowKey = HBaseChangeLogTable.createRowKey(workspaceId);

            // Construct a Get request and add the relevant information
            Get getChange = new Get(rowKey);

            getChange.addColumn(HBaseChangeLogTable.FAMILY_LAST_CHANGE_BYTE, HBaseChangeLogTable.COLUMN_LAST_CHANGE_BYTE);

            // Make the Get request and store correct result
            final Result result = table.get(getChange);

            // If no result is returned return ChangeId.NONE to the caller
            if (result == null || result.isEmpty()) {
                return changeId;
            }

            // Extract the last change id from the HBase table
            long timestamp = result.getColumnLatestCell(HBaseChangeLogTable.FAMILY_LAST_CHANGE_BYTE, HBaseChangeLogTable.COLUMN_LAST_CHANGE_BYTE).getTimestamp();

            changeId = ChangeId.fromIds(workspaceId, timestamp);


            return changeId;
        }
    }

    /**
     * Move operations on assets pose a challenge in the implementation of changes feed.
     * It is possible that multiple asset move operations of asset tree can timestamped
     * at the same time, local sync and sync server might reconstruct the asset by either creating
     * the parent before child or the other way round depending on the how HBase returns the results.
     * To solve this problem we use the information in asset create and asset move operations
     * and adjust the ordered change id of the parent create so that it comes before the child create.
     * @param assetRevisionMap
     * @param createAssetMap
     * @param moveAssetMap
     */
    private static void reOrderAssetRevisionMap(Map<AssetId, List<ChangeEntry>> assetRevisionMap, Map<AssetId, ChangeEntry> createAssetMap, Map<ChangeId, ChangeEntry> moveAssetMap) {

        // Iterate through all the move items
        for (ChangeId changeId : moveAssetMap.keySet()) {

            final ChangeEntry movedChangeEntry = moveAssetMap.get(changeId);

            // Determine the parent and child asset of the move operation
            final AssetId childAssetId = movedChangeEntry.getAsset().getAssetId();
            // The parent is the asset's parent after the move.
            final AssetId parentAssetId = movedChangeEntry.getAsset().getParentId();

            // Check if both the child and parent asset are created in the createAssetMap
            // if only one of them is created or none of them is created we don't need
            // to do an re-ordering of the list
            if (createAssetMap.containsKey(childAssetId) && createAssetMap.containsKey(parentAssetId)) {

                // Reordering applies only when both parent and child were created inside the
                // queried range.
                final ChangeEntry parentChangeEntry = createAssetMap.get(parentAssetId);
                final ChangeEntry childChangeEntry = createAssetMap.get(childAssetId);

                // Compare the order of the child and parent time stamp
                // if they are already in order then create( parent) -> moveAsset -> create(child)
                // we do not do anything to the revision list
                if (parentChangeEntry.getOrderedChangeId().getTimestamp() > childChangeEntry.getOrderedChangeId().getTimestamp()) {

                    // If we reach this point we know that parent create change entry comes after the child
                    // so calculate a new timestamp which is 1 timestamp before the child create
                    // with this timestamp the parent create will always come first in the list

                    ChangeId modifiedChangeId = ChangeId.fromIds(parentChangeEntry.getChangeId().getWorkspaceId(), childChangeEntry.getOrderedChangeId().getTimestamp() - 1L);


                    // Every field is copied except the ordered change id, so the real change id is
                    // kept and only the sort position moves. For example, a child created at 100
                    // and a parent at 105 give the parent an ordered timestamp of 99.
                    ChangeEntry modifiedChangeEntry = new ChangeEntry.Builder().changeId(parentChangeEntry.getChangeId()).changeType(parentChangeEntry.getChangeType()).asset(parentChangeEntry.getAsset()).deviceId(parentChangeEntry.getDeviceId()).orderedChangeId(modifiedChangeId).build();

                    // Fetch the revision list of the parent asset
                    final List<ChangeEntry> changeList = assetRevisionMap.get(parentAssetId);

                    // Find the index of the create entry and replace in the changeList item
                    final int index = changeList.indexOf(parentChangeEntry);

                    // indexOf finds the entry because createAssetMap holds the same object that
                    // was put into this list.
                    changeList.set(index, modifiedChangeEntry);

                    // Put the new Entry in to the assetRevisionMap and createAssetMap
                    assetRevisionMap.put(parentAssetId, changeList);
                    // The map is updated so that later moves compare against the adjusted
                    // timestamp rather than the original one.
                    createAssetMap.put(parentAssetId, modifiedChangeEntry);

                }

            }

        }


    }
}
