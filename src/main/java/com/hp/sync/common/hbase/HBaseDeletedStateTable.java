/*
 * Builds the row key and holds the family and qualifier names for a table with one deleted-state
 * cell per asset. A caller writes or reads column S of family d at the key createRowKey returns
 * for a locality, customer and asset.
 */
package com.hp.sync.common.hbase;

import com.hp.cmx.metadata.util.HBaseBytesUtil;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Records the deleted state of an asset.
 */

public final class HBaseDeletedStateTable
{
    public static final String TABLENAME = "deleted_state";

    public static final String FAMILY_DELETE_STATE = "d";
    public static final byte[] FAMILY_DELETE_STATE_BYTE = Bytes.toBytes(FAMILY_DELETE_STATE);
   
    /** The value represents the deleted state */
    public static final String COLUMN_DELETED_STATE = "S";
    public static final byte[] COLUMN_DELETED_STATE_BYTE = Bytes.toBytes(COLUMN_DELETED_STATE);

    private HBaseDeletedStateTable()
    {
        // hide
    }

    /**
     * Hands the three parts to HBaseBytesUtil.add in locality, customer, asset order; any code
     * that builds these keys elsewhere must keep this order or it addresses other rows. A null
     * argument throws at its accessor call.
     */
    public static byte[] createRowKey(LocalityId localityId, Id customerId, AssetId assetId)
    {
        byte[][] byteArrays = new byte[3][];
      
        byteArrays[0] = localityId.toByteArray();       
        byteArrays[1] = Bytes.toBytes(customerId.value());        
        byteArrays[2] = assetId.toByteArray(); 
       
        return HBaseBytesUtil.add(byteArrays); 
    }
}
