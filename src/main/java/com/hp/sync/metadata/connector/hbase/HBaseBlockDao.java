package com.hp.sync.metadata.connector.hbase;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.primitives.Longs;
import com.hp.cmx.model.metadata.BlockManifestMetadata;
import com.hp.cmx.model.metadata.BlockMetadata;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.StorageDeviceId;
import com.hp.sync.common.hbase.HBaseBlockTable;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Row;

/**
 * Static access to the "block_v2" table. Rows are keyed by customer, raw signature and storage
 * device, so the same block on two devices has two rows with separate reference counts. Each call
 * opens its own table handle and closes it through try-with-resources.
 */
public final class HBaseBlockDao {

    private HBaseBlockDao() {
    }



    /*
     * This method increments the reference count of a block
     */
    public static Void touchBlock(HConnection conn, Id customerId, String rawSignature, StorageDeviceId storageDeviceId) throws IOException {

        // incrementColumnValue is an atomic server-side increment. A missing row or column starts
        // from zero, so the first touch of a block leaves a count of 1.
        try (HTableInterface table = conn.getTable("block_v2")) {

            // HBase row key built from customerId, rawSignature and storageDeviceId
            byte[] rowKey = HBaseBlockTable.createRowKey(customerId, rawSignature, storageDeviceId);

            // Increment the value by 1
            table.incrementColumnValue(rowKey, HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_REFERENCE_COUNT_BYTE, 1L);


        }
        return null;


    }

    /*
     * This method returns the metadata of a block of the provided storage location
     */
    public static BlockMetadata getBlockMetadata(HConnection conn, Id customerId, String rawSignature, StorageDeviceId storageDeviceId) throws IOException {
        try (HTableInterface table = conn.getTable("block_v2")) {

            // HBase row key built from customerId, rawSignature and storageDeviceId
            byte[] rowKey = HBaseBlockTable.createRowKey(customerId, rawSignature, storageDeviceId);

            // Construct a Get request and add the relevant information
            Get getLoc = new Get(rowKey);
            // Both columns are requested so that a row created only by touchBlock still produces a
            // non-empty result.
            getLoc.addColumn(HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_REFERENCE_COUNT_BYTE);
            getLoc.addColumn(HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_BLOCK_METADATA_BYTE);

            // Only the newest cell of each requested column is read.
            getLoc.setMaxVersions(1);

            // Make the Get request and store correct result
            Result result = table.get(getLoc);

            // If no result is returned return null to the caller
            if (result == null || result.isEmpty()) {
                return null;
            }

            // Get the result in byte array
            byte[] val = result.getValue(HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_BLOCK_METADATA_BYTE);
            // A row that has a reference count but no metadata yields an empty BlockMetadata, not
            // null. Null means the row does not exist at all.
            if (val == null) {
                return new BlockMetadata.Builder().build();
            }
            // Return the result after de-serialization
            return JsonSerializer.deserialize(val, BlockMetadata.class);

        }

    }

    /*
     * This method returns the reference count of a block of the provided storage location
     */
    public static Long getTouchCount(HConnection conn, Id customerId, String rawSignature, StorageDeviceId storageDeviceId) throws IOException {

        try (HTableInterface table = conn.getTable("block_v2")) {

            // HBase row key built from customerId, rawSignature and storageDeviceId
            byte[] rowKey = HBaseBlockTable.createRowKey(customerId, rawSignature, storageDeviceId);

            // Construct a Get request and add the relevant information
            Get getLoc = new Get(rowKey);
            getLoc.addColumn(HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_REFERENCE_COUNT_BYTE);

            getLoc.setMaxVersions(1);

            // Make the Get request and store correct result
            Result result = table.get(getLoc);

            // If no result is returned return 0 to the caller
            if (result == null || result.isEmpty()) {
                return 0L;
            }
            // The counter cell holds the 8-byte big-endian long written by incrementColumnValue.
            // ByteBuffer reads big-endian by default.
            byte[] retValue = result.getValue(HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_REFERENCE_COUNT_BYTE);

            // Convert byte to Long
            return ByteBuffer.wrap(retValue).getLong();

        }

    }



    /**
     * This method returns the location of the block of provided signature and customer id
     * @param  HConnection conn, Id customerId, String rawSignature, StorageDeviceId storageDeviceId
     * @return BlockMetadata
     * @throws JsonMappingException
     * @throws JsonParseException
     */
    public static BlockMetadata getStorageLocation(HConnection conn, Id customerId, String rawSignature, StorageDeviceId storageDeviceId) throws JsonParseException, JsonMappingException, IOException {

        try (HTableInterface table = conn.getTable("block_v2")) {

            // HBase row key built from customerId, rawSignature and storageDeviceId
            byte[] rowKey = HBaseBlockTable.createRowKey(customerId, rawSignature, storageDeviceId);

            // Construct a Get request and add the relevant information
            Get getLoc = new Get(rowKey);
            // Only the metadata column is requested, so a row holding just a reference count comes
            // back empty here and returns null, unlike getBlockMetadata.
            getLoc.addColumn(HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_BLOCK_METADATA_BYTE);

            getLoc.setMaxVersions(1);

            // Make the Get request and store correct result
            Result result = table.get(getLoc);

            // If no result is returned return null to the caller
            if (result == null || result.isEmpty()) {
                return null;
            }

            // Convert result to original java object format using Jackson mapper
            return JsonSerializer.deserialize(result.getValue(HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_BLOCK_METADATA_BYTE), BlockMetadata.class);

        }


    }

    /**
     * This method returns the treeSet of blockMetadata for the provided manifest.
     * @param HConnection conn
     * @param List<BlockManifestMetadata> blockManifestMetadataList
     * @return TreeSet<BlockMetadata>
     */
    public static TreeSet<BlockMetadata> getBlockMetadataListByManifestList(HConnection conn, Id customerId, List<BlockManifestMetadata> blockManifestMetadataList, StorageDeviceId storageDeviceId) throws IOException {

        List<Row> batch = new ArrayList<>();
        // TreeSet needs BlockMetadata to be Comparable and keeps one element per equal value, so
        // repeated signatures in the manifest list collapse into one entry.
        final TreeSet<BlockMetadata> blockMetadataTreeSet = new TreeSet<>();

        try (HTableInterface table = conn.getTable("block_v2")) {

            for (BlockManifestMetadata blockManifestMetadata : blockManifestMetadataList) {

                byte[] rowKey = HBaseBlockTable.createRowKey(customerId, blockManifestMetadata.getRawSignature(), storageDeviceId);

                // Construct a Get request and add the relevant information
                Get getLoc = new Get(rowKey);
                getLoc.addColumn(HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_BLOCK_METADATA_BYTE);

                getLoc.setMaxVersions(1);
                batch.add(getLoc);
            }

            // Slot i of results belongs to Get i of batch, which was built from manifest entry i.
            Object[] results = new Object[batch.size()];
            try {
                table.batch(batch, results);
            } catch (Exception batchException) {
                System.err.println("Error: " + batchException);
                // partial result not supported, a failed batch returns null
                return null;
            }
            // partial result not supported, if number of result is less than number of manifestMetadata, then return null
            if (results.length < blockManifestMetadataList.size()) {
                return null;
            }

            // Iterate through all  results
            for (int i = 0; i < results.length; i++) {
                /* Deserialize the byte array to object */
                BlockMetadata blockMetadata = JsonSerializer.deserialize(((Result) results[i]).getValue(HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_BLOCK_METADATA_BYTE), BlockMetadata.class);
                blockMetadataTreeSet.add(blockMetadata);
            }



            return blockMetadataTreeSet;

        }


    }

    /**
     * Only the metadata column is written, so storing metadata never changes the reference count
     * kept in the same row.
     */
    public static String setBlockMetadata(HConnection conn, Id customerId, BlockMetadata blockMetadata, StorageDeviceId storageDeviceId) throws IOException {

        try (HTableInterface table = conn.getTable("block_v2")) {
            // Create the row key
            byte[] rowKey = HBaseBlockTable.createRowKey(customerId, blockMetadata.getRawSignature(), storageDeviceId);
            Put requestPut = new Put(rowKey);

            requestPut.add(HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_BLOCK_METADATA_BYTE, JsonSerializer.serialize(blockMetadata));

            table.put(requestPut);


            return null;
        }


    }

    /**
     * Existence here means the metadata column is present. A row holding only a reference count
     * counts as absent.
     */
    public static boolean checkReferenceLocationExists(HConnection conn, Id customerId, String blockSignature, StorageDeviceId storageDeviceId) throws IOException {
        try (HTableInterface table = conn.getTable("block_v2")) {

            byte[] rowKey = HBaseBlockTable.createRowKey(customerId, blockSignature, storageDeviceId);

            // Construct a Get request and add the relevant information
            Get getLoc = new Get(rowKey);
            getLoc.addColumn(HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_BLOCK_METADATA_BYTE);
            getLoc.setMaxVersions(1);

            // Make the Get request and store correct result
            Result result = table.get(getLoc);

            // If no result is returned return false to the caller
            if (result == null || result.isEmpty()) {
                return false;
            }

            return true;
        }

    }

    /**
     * This method checks for the touch count of the block and then delete the row implementing a checkAndDelete method
     * @param HConnection conn
     * @param Id customerId
     * @param String rawSignature
     * @param Long touchCount
     * @param StorageDeviceId storageDeviceId
     * @return Boolean value corresponding to the result of the operation
     * @throws IOException
     */
    public static boolean purgeBlock(HConnection conn, Id customerId, String rawSignature, Long touchCount, StorageDeviceId storageDeviceId) throws IOException {

        // checkAndDelete compares the stored reference count with touchCount and removes the row
        // in one atomic step. If a touchBlock has run since the caller read the count, the bytes
        // differ, nothing is deleted and false is returned. A Delete holding only the row key
        // removes every column of the row.
        try (HTableInterface table = conn.getTable("block_v2")) {

            // HBase row key built from customerId, rawSignature and storageDeviceId
            byte[] rowKey = HBaseBlockTable.createRowKey(customerId, rawSignature, storageDeviceId);

            // Construct a Delete object and add the row key only
            Delete requestDelete = new Delete(rowKey);

            // Construct the value the delete needs to match to succeed
            byte[] touchCountToBe = Longs.toByteArray(touchCount);

            // Invoke checkAndDelete method passing the row key, CF, column qualifier, value to check, delete request
            return table.checkAndDelete(rowKey, HBaseBlockTable.FAMILY_METADATA_BYTE, HBaseBlockTable.COLUMN_REFERENCE_COUNT_BYTE, touchCountToBe, requestDelete);

        }
    }

}
