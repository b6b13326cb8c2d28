/*
 * Names the device_stats table and its columns under family s, and builds row keys exactly as
 * HBaseDeviceReportTable does, so one customer and workspace pair yields the same key bytes in
 * both tables.
 */
package com.hp.sync.common.hbase;

import com.hp.cmx.model.metadata.Id;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Represents the device stats Table
 */
public final class HBaseDeviceReportUpdateTable
{
    public static final String TABLENAME = "device_stats";
    public static final String FAMILY_DEVICE_DETAIL = "s";
    public static final byte[] FAMILY_DEVICE_DETAIL_BYTE = Bytes.toBytes(FAMILY_DEVICE_DETAIL);
    public static final String COLUMN_DEVICE_DATA = "D";
    public static final byte[] COLUMN_DEVICE_DATA_BYTE = Bytes.toBytes(COLUMN_DEVICE_DATA);
    /**
     * The qualifier letters G and U are reused from HBaseDeviceReportTable with other meanings
     * here; they cannot collide because the two tables are separate.
     */
    public static final String LAST_ACCESS_TIME = "G";
    public static final byte[] COLUMN_LAST_ACCESS_TIME_BYTE = Bytes.toBytes(LAST_ACCESS_TIME);
    public static final String COLUMN_ASSET_COUNT = "U";
    public static final byte[] COLUMN_ASSET_COUNT_BYTE = Bytes.toBytes(COLUMN_ASSET_COUNT);
    public static final String COLUMN_ASSET_SIZE = "S";
    public static final byte[] COLUMN_ASSET_SIZE_BYTE = Bytes.toBytes(COLUMN_ASSET_SIZE);
    
 
    private HBaseDeviceReportUpdateTable()
    {
        // hide
    }

    /**
     * Customer id bytes then workspace id bytes, with no separator; a change here must be mirrored
     * in HBaseDeviceReportTable if the two tables are to keep sharing keys.
     */
    public static byte[] createRowKey(Id customerId, Id workspaceId)
    {    
        return Bytes.add(Bytes.toBytes(customerId.value()), Bytes.toBytes(workspaceId.value()));
    }   
}
