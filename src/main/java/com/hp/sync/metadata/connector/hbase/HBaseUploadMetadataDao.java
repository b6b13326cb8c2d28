/*
 * Reads and writes upload records in the HBase table "upload_metadata_v2", with one row for each
 * locality, customer, asset, timestamp and storage device, keyed by
 * HBaseUploadMetadataTable.createRowKey. A row holds the whole UploadAssetMetadata as JSON in a
 * metadata column, plus the status as an int in a separate status column. Each method opens its
 * own table handle from the given connection and closes it through try-with-resources, so calls
 * share no state here. storeUpload inserts only into an empty metadata cell, updateUpload and
 * updateStatus overwrite, and the two readers return null when nothing matches.
 */
package com.hp.sync.metadata.connector.hbase;

import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.StorageDeviceId;
import com.hp.cmx.model.metadata.UploadAssetMetadata;
import com.hp.cmx.model.metadata.UploadAssetStatus;
import com.hp.sync.common.hbase.HBaseUploadMetadataTable;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Only static helpers; the private constructor keeps the class from being instantiated.
 */
public final class HBaseUploadMetadataDao {
    private HBaseUploadMetadataDao() {
    }

    /**
     * Fetches the whole row, decodes the JSON, lets the status column override the status found in
     * the JSON, and then builds a new object from the assetMetadata, previousAssetMetadata,
     * uploadAssetStatus, clientContext and eaStatus values.
     */
    public static UploadAssetMetadata getUploadMetadata(HConnection conn, ScopedAssetId scopedAssetId, long timestamp,
            StorageDeviceId storageDeviceId) throws IOException {
        try (HTableInterface table =
                     conn.getTable("upload_metadata_v2")) {
            LocalityId localityId = scopedAssetId.getLocalityId();
            Id customerId = scopedAssetId.getCustomerId();
            AssetId assetId = scopedAssetId.getAssetId();
            byte[] rowKey = HBaseUploadMetadataTable.createRowKey(localityId, customerId, assetId, timestamp, storageDeviceId);
            Get requestGet = new Get(rowKey);
            Result result = table.get(requestGet);
            // Stays null when no row or no metadata cell matches the key, and null is what the caller receives.
            UploadAssetMetadata uploadMetadata = null;
            UploadAssetMetadata returnUploadAssetMetadata = null;
            // The metadata cell is required because updateStatus can create a row that holds only
            // a status cell. Such a row yields null here, while getUploadStatus still reports its
            // status.
            if (!result.isEmpty() && result.getValue(HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE, HBaseUploadMetadataTable.COLUMN_METADATA_BYTE) != null) {
                uploadMetadata = JsonSerializer.deserialize(result.getValue(HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE, HBaseUploadMetadataTable.COLUMN_METADATA_BYTE),UploadAssetMetadata.class);

                byte[] statusBytes = result.getValue(HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE, HBaseUploadMetadataTable.COLUMN_STATUS_BYTE);
                // updateStatus changes only the status column, so the status stored inside the
                // JSON can be older. The status cell wins whenever it exists.
                if(statusBytes != null) {
                    uploadMetadata.setUploadAssetStatus(UploadAssetStatus.fromValue(Bytes.toInt(statusBytes)));
                }
                AssetMetadata assetMetadata = uploadMetadata.getAssetMetadata();
                returnUploadAssetMetadata = new UploadAssetMetadata.Builder()
                        .assetMetadata(assetMetadata)
                        .previousAssetMetadata(uploadMetadata.getPreviousAssetMetadata())
                        .uploadAssetStatus(uploadMetadata.getUploadAssetStatus())
                        .clientContext(uploadMetadata.getClientContext())
                        .eaStatus(uploadMetadata.getEaStatus())
                        .build();
            }
            return returnUploadAssetMetadata;
        }
    }

    /**
     * Returns only the status cell, or null when the row has no status cell.
     */
    public static UploadAssetStatus getUploadStatus(HConnection conn, ScopedAssetId scopedAssetId, long timestamp,
            StorageDeviceId storageDeviceId) throws IOException {
        LocalityId localityId = scopedAssetId.getLocalityId();
        Id customerId = scopedAssetId.getCustomerId();
        AssetId assetId = scopedAssetId.getAssetId();
        try (HTableInterface table =
                     conn.getTable("upload_metadata_v2")) {
            byte[] rowKey = HBaseUploadMetadataTable.createRowKey(localityId, customerId, assetId, timestamp, storageDeviceId);
            Get requestGet = new Get(rowKey);
            // With the Get limited to the status column, a non-empty result means that cell
            // exists, so the getValue call below cannot return null.
            requestGet.addColumn(HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE, HBaseUploadMetadataTable.COLUMN_STATUS_BYTE);
            Result result = table.get(requestGet);
            UploadAssetStatus uploadStatus = null;
            if (!result.isEmpty()) {
                // Decodes with Bytes.toInt, matching the Bytes.toBytes encoding used by the write
                // methods.
                uploadStatus = UploadAssetStatus.fromValue(Bytes.toInt(result.getValue(HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE, HBaseUploadMetadataTable.COLUMN_STATUS_BYTE)));
            }
            return uploadStatus;
        }
    }

    /**
     * Removes every column of the row at the given key. It always returns null.
     */
    public static Void deleteUploadMetadata(HConnection conn, ScopedAssetId scopedAssetId, long timestamp,
            StorageDeviceId storageDeviceId) throws IOException {
        LocalityId localityId = scopedAssetId.getLocalityId();
        Id customerId = scopedAssetId.getCustomerId();
        AssetId assetId = scopedAssetId.getAssetId();
        try (HTableInterface table =
                     conn.getTable("upload_metadata_v2")) {
            byte[] rowKey = HBaseUploadMetadataTable.createRowKey(localityId, customerId, assetId, timestamp, storageDeviceId);
            Delete requestDelete = new Delete(rowKey);
            table.delete(requestDelete);
        }
        return null;
    }

    /**
     * Inserts a new row only when the metadata cell at the key is still empty. Returns true when
     * the put was applied and false when metadata already exists at that key.
     */
    public static Boolean storeUpload(HConnection conn, UploadAssetMetadata uploadMetadata, long timestamp, StorageDeviceId storageDeviceId) throws IOException {
        LocalityId localityId = uploadMetadata.getAssetMetadata().getScopedAssetId().getLocalityId();
        Id customerId = uploadMetadata.getAssetMetadata().getScopedAssetId().getCustomerId();
        AssetId assetId = uploadMetadata.getAssetMetadata().getScopedAssetId().getAssetId();
        try (HTableInterface table =
                     conn.getTable("upload_metadata_v2")) {
            byte[] rowKey = HBaseUploadMetadataTable.createRowKey(localityId, customerId, assetId, timestamp, storageDeviceId);
            Put requestPut = new Put(rowKey);
            requestPut.add(
                    HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE,
                    HBaseUploadMetadataTable.COLUMN_METADATA_BYTE,
                    JsonSerializer.serialize(uploadMetadata));
            // With no status, no status cell is written, and readers fall back to the status
            // inside the JSON.
            if(uploadMetadata.getUploadAssetStatus() != null) {
                requestPut.add(
                        HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE,
                        HBaseUploadMetadataTable.COLUMN_STATUS_BYTE,
                        Bytes.toBytes(uploadMetadata.getUploadAssetStatus().getValue()));
            }
            // Expecting null makes HBase apply the put atomically, and only if the metadata column
            // is absent. A repeated store of the same key and timestamp therefore returns false
            // and leaves the first record untouched.
            return table.checkAndPut(rowKey, HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE, HBaseUploadMetadataTable.COLUMN_METADATA_BYTE,
                    null, requestPut);
        }
    }

    /**
     * Overwrites the row with no existence check. The timestamp comes from the metadata's revision
     * id and is not passed in, so this reaches the row written by storeUpload only if that call
     * used the same revId value.
     */
    public static Void updateUpload(HConnection conn, UploadAssetMetadata uploadMetadata, StorageDeviceId storageDeviceId) throws IOException {
        LocalityId localityId = uploadMetadata.getAssetMetadata().getScopedAssetId().getLocalityId();
        Id customerId = uploadMetadata.getAssetMetadata().getScopedAssetId().getCustomerId();
        AssetId assetId = uploadMetadata.getAssetMetadata().getScopedAssetId().getAssetId();
        long timestamp = uploadMetadata.getAssetMetadata().getRevId().value();
        try (HTableInterface table =
                     conn.getTable("upload_metadata_v2")) {
            byte[] rowKey = HBaseUploadMetadataTable.createRowKey(localityId, customerId, assetId, timestamp, storageDeviceId);
            Put requestPut = new Put(rowKey);
            requestPut.add(
                    HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE,
                    HBaseUploadMetadataTable.COLUMN_METADATA_BYTE,
                    JsonSerializer.serialize(uploadMetadata));
            // When the new status is null the old status cell stays in place, and
            // getUploadMetadata will then report that old status and not the one serialized here.
            if(uploadMetadata.getUploadAssetStatus() != null) {
                requestPut.add(
                        HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE,
                        HBaseUploadMetadataTable.COLUMN_STATUS_BYTE,
                        Bytes.toBytes(uploadMetadata.getUploadAssetStatus().getValue()));
            }
            table.put(requestPut);
        }
        return null;
    }

    /**
     * Writes only the status column, leaving any metadata cell unchanged. If the row does not
     * exist yet, this creates a row that holds only a status.
     */
    public static Void updateStatus(HConnection conn, UploadAssetStatus uploadAssetStatus,
            ScopedAssetId scopedAssetId, long timestamp, StorageDeviceId storageDeviceId) throws IOException {
        LocalityId localityId = scopedAssetId.getLocalityId();
        Id customerId = scopedAssetId.getCustomerId();
        AssetId assetId = scopedAssetId.getAssetId();
        try (HTableInterface table =
                     conn.getTable("upload_metadata_v2")) {
            byte[] rowKey = HBaseUploadMetadataTable.createRowKey(localityId, customerId, assetId, timestamp, storageDeviceId);
            Put requestPut = new Put(rowKey);
            requestPut.add(
                    HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE,
                    HBaseUploadMetadataTable.COLUMN_STATUS_BYTE,
                    Bytes.toBytes(uploadAssetStatus.getValue()));
            table.put(requestPut);
        }
        return null;
    }

    /**
     * Compares the HBase write timestamps of the latest metadata cells in two rows that share one
     * revId and storage device. It does not compare revision numbers. It returns true when the
     * first row was written at the same time or later, so cell times 1000 and 900 give true, 1000
     * and 1000 give true, and 900 and 1000 give false.
     */
    public static boolean isLaterRevision(HConnection conn, RevId revId, ScopedAssetId assetId1, ScopedAssetId assetId2,
            StorageDeviceId storageDeviceId) throws IOException {
        long time1 = 0;
        long time2 = 0;

        try (HTableInterface table =
                     conn.getTable("upload_metadata_v2")) {
            LocalityId localityId = assetId1.getLocalityId();
            Id customerId = assetId1.getCustomerId();
            byte[] rowKey = HBaseUploadMetadataTable.createRowKey(localityId, customerId, assetId1.getAssetId(), revId.value(), storageDeviceId);
            Get requestGet = new Get(rowKey);
            Result result = table.get(requestGet);
            // This row must hold a metadata cell, because getColumnLatestCell returns null when it
            // has none.
            Cell cell = result.getColumnLatestCell(HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE, HBaseUploadMetadataTable.COLUMN_METADATA_BYTE);
            time1 = cell.getTimestamp();

            // The second key reuses the locality and customer of assetId1, so only the asset id of
            // assetId2 is used.
            rowKey = HBaseUploadMetadataTable.createRowKey(localityId, customerId, assetId2.getAssetId(), revId.value(), storageDeviceId);
            requestGet = new Get(rowKey);
            result = table.get(requestGet);
            cell = result.getColumnLatestCell(HBaseUploadMetadataTable.FAMILY_UPLOAD_METADATA_BYTE, HBaseUploadMetadataTable.COLUMN_METADATA_BYTE);
            time2 = cell.getTimestamp();
        }
        // The ">=" comparison makes equal write times count as later.
        return (time1 >= time2);
    }
}
