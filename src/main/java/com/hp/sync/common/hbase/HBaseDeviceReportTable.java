/*
 * Names the device_report table, its single family s and three columns, and builds row keys from a
 * customer id followed by a workspace id; callers pair createRowKey with these byte constants for
 * each get or put.
 */
package com.hp.sync.common.hbase;

import com.hp.cmx.model.metadata.Id;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Represents the device report Table
 */
public final class HBaseDeviceReportTable
{
    public static final String TABLENAME = "device_report";

    public static final String FAMILY_DEVICE_DETAIL = "s";
    public static final byte[] FAMILY_DEVICE_DETAIL_BYTE = Bytes.toBytes(FAMILY_DEVICE_DETAIL);

    public static final String COLUMN_DEVICE_DATA = "D";
    public static final byte[] COLUMN_DEVICE_DATA_BYTE = Bytes.toBytes(COLUMN_DEVICE_DATA);

    public static final String COLUMN_GROUP_NAME = "G";
    public static final byte[] COLUMN_GROUP_NAME_BYTE = Bytes.toBytes(COLUMN_GROUP_NAME);

    public static final String COLUMN_USER_NAME = "U";
    public static final byte[] COLUMN_USER_NAME_BYTE = Bytes.toBytes(COLUMN_USER_NAME);
    
 
    private HBaseDeviceReportTable()
    {
        // hide
    }

    /**
     * The key is the bytes of customerId.value() followed directly by those of
     * workspaceId.value(), with no separator. All workspaces of one customer therefore sit
     * together, and a scan on the customer bytes alone finds them.
     */
    public static byte[] createRowKey(Id customerId, Id workspaceId)
    {    
        return Bytes.add(Bytes.toBytes(customerId.value()), Bytes.toBytes(workspaceId.value()));
    }   
}
