package com.hp.sync.metadata.connector.hbase;

import com.hp.cmx.metadata.model.DeletedState;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.common.hbase.HBaseDeletedStateTable;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;

import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;

/**
 * DAO for HBase deleted state.
 * 
 */
public final class HBaseDeletedStateDao {
    
    /**
     * Holds only static methods, so the class is never instantiated.
     */
    private HBaseDeletedStateDao() { }

    
    /**
     * Stores deleted state for asset.
     * 
     * @param conn HBaseConnection.
     * @param scopedAssetId ScopedAssetId id of the deleted asset.
     * @param state DeletedState The deleted state to be stored.
     * @return Boolean True if the state was successfully stored; false otherwise.
     * @exception IOException 
     */
    public static Boolean storeDeleteState(final HConnection conn, 
                                           final ScopedAssetId scopedAssetId, 
                                           final DeletedState state) throws IOException {
        final LocalityId localityId = scopedAssetId.getLocalityId();
        final Id customerId = scopedAssetId.getCustomerId();
        final AssetId assetId = scopedAssetId.getAssetId();

        // The row key holds locality, customer and asset only, so an asset has one deleted state,
        // shared across workspaces.
        try (HTableInterface table = conn.getTable("deleted_state")) {
            byte[] rowKey = HBaseDeletedStateTable.createRowKey(localityId, customerId, assetId);
            Put requestPut = new Put(rowKey);
            requestPut.add(HBaseDeletedStateTable.FAMILY_DELETE_STATE_BYTE, 
                    HBaseDeletedStateTable.COLUMN_DELETED_STATE_BYTE, 
                    JsonSerializer.serialize(state));
            // Passing null as the expected value makes this succeed only when no state is stored
            // yet. A second call returns false and keeps the first state. To replace a state, call
            // removeDeletedState first.
            return table.checkAndPut(rowKey, HBaseDeletedStateTable.FAMILY_DELETE_STATE_BYTE,
                    HBaseDeletedStateTable.COLUMN_DELETED_STATE_BYTE, null, requestPut);
        }
    }
    
    
    /**
     * Get the deleted state for the given asset.
     * 
     * @param conn HBaseConnection connection
     * @param scopedAssetId ScopedAssetId asset for which the deleted state is requested
     * @return DeletedState for the asset or null if none present
     * @throws IOException exception
     */
    public static DeletedState getDeletedState(final HConnection conn, 
                                               final ScopedAssetId scopedAssetId) throws IOException {
        final LocalityId localityId = scopedAssetId.getLocalityId();
        final Id customerId = scopedAssetId.getCustomerId();
        final AssetId assetId = scopedAssetId.getAssetId(); 
        
        try (HTableInterface table = conn.getTable("deleted_state")) {
            byte[] rowKey = HBaseDeletedStateTable.createRowKey(localityId, customerId, assetId);
            Get requestGet = new Get(rowKey);
            // This reads the whole row. storeDeleteState writes only the single deleted-state
            // column into it.
            Result result = table.get(requestGet);
            
            DeletedState deletedState = null;
            
            // An absent row gives an empty result, so null is returned.
            if (!result.isEmpty()) {
                deletedState =
                    JsonSerializer.deserialize(result.getValue(HBaseDeletedStateTable.FAMILY_DELETE_STATE_BYTE,
                                               HBaseDeletedStateTable.COLUMN_DELETED_STATE_BYTE), DeletedState.class);
            }
            
            return deletedState;
        }
    }
    
    
    /**
     * Removes the deleted state for the given asset.
     * 
     * @param conn HBaseConnection connection
     * @param scopedAssetId id of the asset for which the deleted state should be removed
     * @throws IOException exception
     */
    public static void removeDeletedState(final HConnection conn, 
                                          final ScopedAssetId scopedAssetId) throws IOException  {
        final LocalityId localityId = scopedAssetId.getLocalityId();
        final Id customerId = scopedAssetId.getCustomerId();
        final AssetId assetId = scopedAssetId.getAssetId(); 

        try (HTableInterface table = conn.getTable("deleted_state")) {
            byte[] rowKey = HBaseDeletedStateTable.createRowKey(localityId, customerId, assetId);
            Delete delete = new Delete(rowKey);
            // Removes the whole row. Nothing fails if no state was stored.
            table.delete(delete);
        }
    }
}
