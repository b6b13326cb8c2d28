/*
 * Names the upload_metadata_v2 table with metadata and status columns under family a, and builds
 * one key per upload of an asset: locality, customer, asset, then an inverted time and the storage
 * device.
 */
package com.hp.sync.common.hbase;

import com.hp.cmx.metadata.util.HBaseBytesUtil;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.StorageDeviceId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Represents the Asset Metadata
 */
public final class HBaseUploadMetadataTable
{
    public static final String TABLENAME = "upload_metadata_v2";
    
    public static final String FAMILY_UPLOAD_METADATA = "a";
    public static final byte[] FAMILY_UPLOAD_METADATA_BYTE = Bytes.toBytes(FAMILY_UPLOAD_METADATA);
   
    public static final String COLUMN_METADATA = "M";
    public static final byte[] COLUMN_METADATA_BYTE = Bytes.toBytes(COLUMN_METADATA);
    
    public static final String COLUMN_STATUS = "S";
    public static final byte[] COLUMN_STATUS_BYTE = Bytes.toBytes(COLUMN_STATUS);
    

    private HBaseUploadMetadataTable()
    {
        // hide
    }

    public static byte[] createRowKey(LocalityId localityId, Id customerId, AssetId assetId, long timestamp, StorageDeviceId storageDeviceId)
    {
        // The timestamp is inverted so that rows sort in reverse chronological order.
        long invertedTimestamp = Long.MAX_VALUE - timestamp;
        // Five parts in a fixed order, with the storage device last, so rows for one asset group
        // by time before device.
        byte[][] byteArrays = new byte[5][];
        
        byteArrays[0] = localityId.toByteArray();        
        byteArrays[1] = Bytes.toBytes(customerId.value());
        byteArrays[2] = assetId.toByteArray();     
        // At timestamp 0 this is Long.MAX_VALUE; larger times give smaller values and sort first.
        // Negative times overflow past Long.MIN_VALUE and sort after all others.
        byteArrays[3] = Bytes.toBytes(invertedTimestamp);
        // The device id enters as the UTF-8 bytes of its toString text, so the key depends on that
        // text form; any change to it would address different rows for the same device.
        byteArrays[4] = Bytes.toBytes(storageDeviceId.toString());
        
        return HBaseBytesUtil.add(byteArrays); 
    }    
}
