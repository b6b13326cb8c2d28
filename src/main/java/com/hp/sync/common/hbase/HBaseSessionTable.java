/*
 * Names the session table with one metadata column under family s, and builds a key per locality,
 * workspace and moment, so each session of a workspace gets its own row.
 */
package com.hp.sync.common.hbase;

import com.hp.cmx.metadata.util.HBaseBytesUtil;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Sessions entity table
 */
public final class HBaseSessionTable
{
    public static final String TABLENAME = "session";
   
    public static final String FAMILY_SESSION_METADATA = "s";
    public static final byte[] FAMILY_SESSION_METADATA_BYTE = Bytes.toBytes(FAMILY_SESSION_METADATA);

    public static final String COLUMN_SESSION_METADATA = "M";
    public static final byte[] COLUMN_SESSION_METADATA_BYTE = Bytes.toBytes(COLUMN_SESSION_METADATA);    
  
    private HBaseSessionTable()
    {
        // hide
    }

    /**
     * Parts go to HBaseBytesUtil.add as locality, workspace, time. Unlike the inverted times in
     * the audit and upload tables, the timestamp is stored as is, as eight big-endian bytes, so
     * non-negative values order oldest first.
     */
    public static byte[] createRowKey(LocalityId localityId, Id workspaceId, long timestamp)
    {    
        byte[][] byteArrays = new byte[3][];
        
        byteArrays[0] = localityId.toByteArray();    
        byteArrays[1] = Bytes.toBytes(workspaceId.value());
        byteArrays[2] = Bytes.toBytes(timestamp);
        
        return HBaseBytesUtil.add(byteArrays); 
    }    
}
