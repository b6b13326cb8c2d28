/*
 * Names the sharing_override table, its family a and its detail, group, user and date columns, and
 * builds one key per customer, asset and lowercased email, so each address has at most one
 * override row per asset.
 */
package com.hp.sync.common.hbase;

import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Record the details of the sharing override.
 */
public final class HBaseSharingOverrideTable
{
    public static final String TABLENAME = "sharing_override";

    public static final String FAMILY_SHARING_OVERRIDE= "a";
    public static final byte[] FAMILY_SHARING_OVERRIDE_BYTE = Bytes.toBytes(FAMILY_SHARING_OVERRIDE);
 
    public static final String COLUMN_SHARING_OVERRIDE_DETAIL = "M";
    public static final byte[] COLUMN_SHARING_OVERRIDE_DETAIL_BYTE = Bytes.toBytes(COLUMN_SHARING_OVERRIDE_DETAIL);    

    public static final String COLUMN_GROUP_NAME = "G";
    public static final byte[] COLUMN_GROUP_NAME_BYTE = Bytes.toBytes(COLUMN_GROUP_NAME);
    
    public static final String COLUMN_USER_NAME = "U";
    public static final byte[] COLUMN_USER_NAME_BYTE = Bytes.toBytes(COLUMN_USER_NAME);

    public static final String COLUMN_START_DATE = "S";
    public static final byte[] COLUMN_START_DATE_BYTE = Bytes.toBytes(COLUMN_START_DATE);    
    
    public static final String COLUMN_END_DATE = "E";
    public static final byte[] COLUMN_END_DATE_BYTE = Bytes.toBytes(COLUMN_END_DATE);     

    private HBaseSharingOverrideTable()
    {
        // hide
    }

    public static byte[] createRowKey(Id customerId, AssetId assetId, String email)
    {
        byte[] delimiter = new byte[] { 1 };  
        byte[] rowKey = Bytes.add(Bytes.toBytes(customerId.value()), assetId.toByteArray());
        rowKey = Bytes.add(rowKey, Bytes.toBytes(email.toLowerCase()), delimiter);
        return rowKey;
    }   
}
