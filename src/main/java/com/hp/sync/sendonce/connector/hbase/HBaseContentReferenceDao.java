/*
 * Maps a customer and content signature to a content ID, manifest ID and block size, all kept in
 * one HBase row. The add method writes the three columns only when no content ID is stored yet,
 * and the get method rebuilds the object from the row. Both build the row key with
 * createContentReferenceRowKey, so the key layout must stay the same on both paths. Each method
 * opens the table from the caller's connection and closes only that table.
 */
package com.hp.sync.sendonce.connector.hbase;

import com.hp.sync.common.model.ContentReferenceInfo;

import java.io.IOException;

import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Data Access Object (DAO) to retrieve signature-&gt;(contentId, manifestId) mapping
 *
 */
public final class HBaseContentReferenceDao {
    
    private HBaseContentReferenceDao() {}

    /**
     * Adds the record to HBase unless a record with the key already exists.
     * @throws IOException 
     */
    public static Boolean addContentReferenceInfo(HConnection conn, ContentReferenceInfo contentReferenceInfo) throws IOException {
        
        // The try-with-resources block closes the table even when the put throws; the connection
        // stays open for the caller.
        try(HTableInterface table = conn.getTable(ContentReferenceTable.TABLENAME);) {
            byte[] familyName = Bytes.toBytes(ContentReferenceTable.FAMILY_CONTENT);
            byte[] rowKey = createContentReferenceRowKey(contentReferenceInfo.getCustomerId(), 
                    contentReferenceInfo.getContentSignature());
            
            Put sendOncePut = new Put(rowKey);
            byte[] qualifier = Bytes.toBytes(ContentReferenceTable.COLUMN_CONTENT_ID);
            byte[] value = Bytes.toBytes(contentReferenceInfo.getContentId());
            
            sendOncePut.add(familyName, qualifier, value);
                        
            qualifier = Bytes.toBytes(ContentReferenceTable.COLUMN_MANIFEST_ID);
            value = Bytes.toBytes(contentReferenceInfo.getManifestId());
            sendOncePut.add(familyName, qualifier, value);
            
            qualifier = Bytes.toBytes(ContentReferenceTable.COLUMN_BLOCK_SIZE);
            value = Bytes.toBytes(contentReferenceInfo.getBlockSize());
            sendOncePut.add(familyName, qualifier, value);
            
            // checkAndPut tests and writes atomically. Because the expected value is null, the put
            // applies only when the row has no content ID cell, and the method then returns true.
            // Otherwise it returns false, and the stored values stay in place even if the manifest
            // or block size differ.
            return table.checkAndPut(rowKey, familyName, 
                    Bytes.toBytes(ContentReferenceTable.COLUMN_CONTENT_ID), // check for existence based on content ID
                    null, // value to check (null means there shouldn't be a value for the column specified)
                                // i.e. don't put if value is already set
                    sendOncePut); 
        }
    }
    
    /**
     * Will search ContentReference DB for the matching values. Will 
     * return null if no record is found
     * @throws IOException 
     */
    public static ContentReferenceInfo getContentReferenceInfo(HConnection conn, long customerId, String contentSignature) throws IOException {
        byte[] familyName = Bytes.toBytes(ContentReferenceTable.FAMILY_CONTENT);

        ContentReferenceInfo contentReferenceInfo = null;
        
        try (HTableInterface table = conn.getTable(ContentReferenceTable.TABLENAME); ) {
            Get referenceGet = new Get(createContentReferenceRowKey(customerId, contentSignature));
            // Limits the read to the content family.
            referenceGet.addFamily(familyName);
            
            Result result = table.get(referenceGet);

            // An empty result means no row matched this key, so the method returns null.
            if (!result.isEmpty()) {
                // The reader decodes the content ID as an 8-byte long and the block size as a
                // 4-byte int, so the writer must encode them with the same widths.
                contentReferenceInfo = new ContentReferenceInfo.Builder()
                        .contentSignature(contentSignature)
                        .customerId(customerId)
                        .contentId(Bytes.toLong(result.getValue(familyName, Bytes.toBytes(ContentReferenceTable.COLUMN_CONTENT_ID))))
                        .manifestId(Bytes.toString(result.getValue(familyName, Bytes.toBytes(ContentReferenceTable.COLUMN_MANIFEST_ID))))
                        .blockSize(Bytes.toInt(result.getValue(familyName, Bytes.toBytes(ContentReferenceTable.COLUMN_BLOCK_SIZE))))
                        .build();
            }
            return contentReferenceInfo;
        }
    }
    
    /**
     * The key is the 8-byte big-endian customer ID followed by the signature's UTF-8 bytes. For
     * example, customer 5 with signature "ab" gives 10 bytes, starting 00 00 00 00 00 00 00 05.
     */
    public static byte[] createContentReferenceRowKey(long customerId, String contentSignature) {
        return Bytes.add(
                Bytes.toBytes(customerId),
                Bytes.toBytes(contentSignature));
    }

}
