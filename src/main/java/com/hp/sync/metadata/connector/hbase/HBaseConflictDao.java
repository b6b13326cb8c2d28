package com.hp.sync.metadata.connector.hbase;

import com.google.common.base.Charsets;
import com.hp.cmx.metadata.model.HBaseConflictEntry;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.common.hbase.HBaseConflictTable;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;

/**
 * DAO for managing conflicts in HBase.
 * 
 */
public final class HBaseConflictDao {
    
    /**
     * Holds only static methods, so the class is never instantiated.
     */
    private HBaseConflictDao() { }

    /**
     * Stores conflict entry for parent.
     * Inserts new if none was passed and replaces if passed old one
     * 
     * @param conn HBaseConnection connection.
     * @param scopedParentAssetId ScopedAssetId Id of parent asset.
     * @param workspaceId Id The customer workspace Id.
     * @param childName String Child name.
     * @param previousConflictEntry HBaseConflictEntry to replace; null if this is new
     * @param newConflictEntry HBaseConflictEntry to store; this cannot be null
     * @return Boolean True if the table was successfully updated; false otherwise.
     * @exception IOException 
     */
    public static Boolean storeConflictEntry(final HConnection conn, 
                                             final ScopedAssetId scopedParentAssetId,
                                             final Id workspaceId,
                                             final String childName,
                                             final HBaseConflictEntry previousConflictEntry,
                                             final HBaseConflictEntry newConflictEntry) throws IOException {
        final LocalityId localityId = scopedParentAssetId.getLocalityId();
        final Id customerId = scopedParentAssetId.getCustomerId();
        final AssetId parentAssetId = scopedParentAssetId.getAssetId();
        
        // Each call opens its own handle on the "conflict" table and closes it on exit; the
        // connection belongs to the caller and stays open. A null scopedParentAssetId or childName
        // throws NullPointerException before any table access.
        try (HTableInterface table = conn.getTable("conflict")) {
            // There is one row per parent asset within a workspace. Each child of that parent is a
            // column in this row.
            byte[] rowKey = HBaseConflictTable.createRowKey(localityId, customerId, parentAssetId, workspaceId);
            Put requestPut = new Put(rowKey);
            // The qualifier is the lower-cased child name, so names that differ only in case share
            // one column. Every method here must lower-case the same way, or it will address a
            // different column.
            requestPut.add(HBaseConflictTable.FAMILY_CONFLICT_BYTE, 
                           childName.toLowerCase().getBytes(Charsets.UTF_8),
                           JsonSerializer.serialize(newConflictEntry));

            // This write is atomic: it succeeds only if the child's current value equals the
            // serialized previous entry. A null expected value means the column must not exist
            // yet. The comparison is on raw bytes, so previousConflictEntry must serialize to
            // exactly the bytes that were stored.
            boolean wasPut = table.checkAndPut(rowKey, 
                                               HBaseConflictTable.FAMILY_CONFLICT_BYTE, 
                                               childName.toLowerCase().getBytes(Charsets.UTF_8),
                                               previousConflictEntry == null ? null : 
                                               JsonSerializer.serialize(previousConflictEntry),
                                               requestPut);
            // False means another writer changed or created the entry first and nothing was
            // written. The caller must re-read before retrying.
            return wasPut;
        }
    }


    /**
     * Get the conflict entry for parent.
     * @param conn HBaseConnection connection.
     * @param scopedParentAssetId ScopedAssetId Id of parent asset.
     * @param workspaceId Id The customer workspace Id.
     * @param childName String Child name.
     * @return HBaseConflictEntry stored for the child on the parent, null if no conflict
     * @exception IOException exceptions
     */
    public static HBaseConflictEntry getConflictEntry(final HConnection conn, 
                                                      final ScopedAssetId scopedParentAssetId,
                                                      final Id workspaceId,
                                                      final String childName) throws IOException {
        final LocalityId localityId = scopedParentAssetId.getLocalityId();
        final Id customerId = scopedParentAssetId.getCustomerId();
        final AssetId parentAssetId = scopedParentAssetId.getAssetId();
        
        try (HTableInterface table = conn.getTable("conflict")) {
            byte[] rowKey = HBaseConflictTable.createRowKey(localityId, customerId, parentAssetId, workspaceId);
            Get requestGet = new Get(rowKey);
            // Only this child's column is fetched, not the rest of the parent's row.
            requestGet.addColumn(HBaseConflictTable.FAMILY_CONFLICT_BYTE,
                                 childName.toLowerCase().getBytes(Charsets.UTF_8));

            Result result = table.get(requestGet);

            HBaseConflictEntry conflictEntry = null;
            // An empty result means either the row or this child's column is absent, and null is
            // returned.
            if (!result.isEmpty()) {
                // getValue yields only the newest version of the cell.
                conflictEntry =
                    JsonSerializer.deserialize(result.getValue(HBaseConflictTable.FAMILY_CONFLICT_BYTE,
                                                               childName.toLowerCase()
                                                                   .getBytes(Charsets.UTF_8)),
                                               HBaseConflictEntry.class);
            } 
            
            return conflictEntry;
        }
    }

    /**
     *  Get the all the conflict entry for parent.
     * 
     * @param conn HBaseConnection connection.
     * @param scopedParentAssetId ScopedAssetId Id of parent asset.
     * @param workspaceId Id The customer workspace Id.
     * @param childName String Child name.
     * @return HBaseConflictEntry all the conflicts on the parent, empty list if no conflict.
     * @throws IOException exception
     */
    public static List<HBaseConflictEntry> getConflictEntries(final HConnection conn,
                                                              final ScopedAssetId scopedParentAssetId,
                                                              final Id workspaceId,
                                                              final String childName)
        throws IOException {
        final LocalityId localityId = scopedParentAssetId.getLocalityId();
        final Id customerId = scopedParentAssetId.getCustomerId();
        final AssetId parentAssetId = scopedParentAssetId.getAssetId();
        // If nothing is stored, the caller receives this empty list, never null.
        List<HBaseConflictEntry> conflictList = new LinkedList<HBaseConflictEntry>();
        
        try (HTableInterface table = conn.getTable("conflict")) {
            byte[] rowKey = HBaseConflictTable.createRowKey(localityId, customerId, parentAssetId, workspaceId);
            Get requestGet = new Get(rowKey);
            requestGet.addColumn(HBaseConflictTable.FAMILY_CONFLICT_BYTE,
                                 childName.toLowerCase().getBytes(Charsets.UTF_8));
            // This asks for at most 10 versions. Fewer come back if the column family keeps fewer
            // versions.
            requestGet.setMaxVersions(10);
            
            Result result = table.get(requestGet);

            HBaseConflictEntry conflictEntry = null;
            if (!result.isEmpty()) {
                // HBase returns the cells of one column newest first, so the list is in that
                // order.
                List<Cell> cells = result.getColumnCells(HBaseConflictTable.FAMILY_CONFLICT_BYTE, 
                    childName.toLowerCase().getBytes(Charsets.UTF_8));
                for ( Cell cell : cells ) {
                    conflictEntry =
                        JsonSerializer.deserialize(CellUtil.cloneValue(cell),
                                                   HBaseConflictEntry.class);
                    conflictList.add(conflictEntry);                    
                }
            } 
            
            return conflictList;
        }
    }


    /**
     * Deletes conflict entry for a child if the old value is the one passed in the parameter
     * @param conn HBaseConnection connection.
     * @param scopedParentAssetId ScopedAssetId Id of parent asset.
     * @param workspaceId Id The customer workspace Id.
     * @param childName String Child name.
     * @param previousConflictEntry HBaseConflictEntry expected to be stored; null if none is expected
     * @return Boolean True if the table was successfully updated; false otherwise.
     * @exception IOException 
     */
    public static Boolean deleteConflictEntry(final HConnection conn,
                                              final ScopedAssetId scopedParentAssetId,
                                              final Id workspaceId,
                                              final String childName,
                                              final HBaseConflictEntry previousConflictEntry)
        throws IOException  {
        final LocalityId localityId = scopedParentAssetId.getLocalityId();
        final Id customerId = scopedParentAssetId.getCustomerId();
        final AssetId parentAssetId = scopedParentAssetId.getAssetId();

        try (HTableInterface table = conn.getTable("conflict")) {
            byte[] rowKey = HBaseConflictTable.createRowKey(localityId, customerId, parentAssetId, workspaceId);
            Delete requestDelete = new Delete(rowKey);  
                
            requestDelete.deleteColumns(
                HBaseConflictTable.FAMILY_CONFLICT_BYTE, 
                childName.toLowerCase().getBytes(Charsets.UTF_8));

            // The delete runs only if the child's current value equals the serialized previous
            // entry. With a null previous entry it runs only when the column is absent. It returns
            // false and leaves the row untouched when the check fails.
            return table.checkAndDelete(rowKey, HBaseConflictTable.FAMILY_CONFLICT_BYTE,
                                        childName.toLowerCase().getBytes(Charsets.UTF_8),
                                        previousConflictEntry == null ? 
                                        null : JsonSerializer.serialize(previousConflictEntry),
                                        requestDelete);
        }
    }


    /**
     * Removes all versions of the conflict entry of a child for parent.
     * 
     * @param conn HBaseConnection connection.
     * @param scopedParentAssetId ScopedAssetId Id of parent asset.
     * @param workspaceId Id The customer workspace Id.
     * @param childName String Child name.
     * @exception IOException exception
     */

    public static void deleteConflictEntryName(final HConnection conn,
                                               final ScopedAssetId scopedParentAssetId,
                                               final Id workspaceId,
                                               final String childName)
        throws IOException  {
        final LocalityId localityId = scopedParentAssetId.getLocalityId();
        final Id customerId = scopedParentAssetId.getCustomerId();
        final AssetId parentAssetId = scopedParentAssetId.getAssetId();

        try (HTableInterface table = conn.getTable("conflict")) {
            byte[] rowKey = HBaseConflictTable.createRowKey(localityId, customerId, parentAssetId, workspaceId);
            Delete requestDelete = new Delete(rowKey);

            // removes every version of the child's column
            requestDelete.deleteColumns(
                HBaseConflictTable.FAMILY_CONFLICT_BYTE, 
                childName.toLowerCase().getBytes(Charsets.UTF_8));
            
            // This delete is unconditional and ignores the current value. Deleting a column that
            // does not exist is not an error.
            table.delete(requestDelete);
        }
    }

    /**
     * Removes the latest version of the conflict entry of a child for parent.
     * 
     * @param conn HBaseConnection connection.
     * @param scopedParentAssetId ScopedAssetId Id of parent asset.
     * @param workspaceId Id The customer workspace Id.
     * @param childName String Child name.
     * @exception IOException exception
     */
    public static void deleteConflictEntryNameCell(final HConnection conn,
                                                   final ScopedAssetId scopedParentAssetId,
                                                   final Id workspaceId,
                                                   final String childName)
        throws IOException  {
        final LocalityId localityId = scopedParentAssetId.getLocalityId();
        final Id customerId = scopedParentAssetId.getCustomerId();
        final AssetId parentAssetId = scopedParentAssetId.getAssetId();

        try (HTableInterface table = conn.getTable("conflict")) {
            byte[] rowKey = HBaseConflictTable.createRowKey(localityId, customerId, parentAssetId, workspaceId);
            Delete requestDelete = new Delete(rowKey);
            
            // removes only the latest version of the child's column
            requestDelete.deleteColumn(
                HBaseConflictTable.FAMILY_CONFLICT_BYTE, 
                childName.toLowerCase().getBytes(Charsets.UTF_8));
            
            // If the column family keeps several versions, the next older one becomes the value
            // that getConflictEntry returns.
            table.delete(requestDelete);
        }
    }

    /**
     * Purges the whole parent row of the table
     * @param conn HBaseConnection.
     * @param scopedParentAssetId ScopedAssetId Id of parent asset.
     * @param workspaceId Id The customer workspace Id.
     * @exception IOException exception
     */
    public static void purgeParentRow(final HConnection conn, 
                                      final ScopedAssetId scopedParentAssetId,
                                      final Id workspaceId) throws IOException {
        final LocalityId localityId = scopedParentAssetId.getLocalityId();
        final Id customerId = scopedParentAssetId.getCustomerId();
        final AssetId parentAssetId = scopedParentAssetId.getAssetId();

        try (HTableInterface table = conn.getTable("conflict")) {
            byte[] rowKey = HBaseConflictTable.createRowKey(localityId, customerId, parentAssetId, workspaceId);
            // A Delete that names no column removes every child column of this parent in this
            // workspace, with all their versions.
            Delete requestDelete = new Delete(rowKey);                
            table.delete(requestDelete);
        }        
    }
}
