/*
 * Names the upload_compound_constituent table with two families, c and a, and builds the keys and
 * status qualifiers for a compound upload's constituents. createRowKey keys by locality, customer,
 * root asset and device, and createRowKeyCommittedConstituents inserts a revision before the
 * device. Within a row, each constituent gets its own status column, named by its asset id bytes
 * plus _S, while R names a revision id column.
 */
package com.hp.sync.common.hbase;

import com.hp.cmx.metadata.util.HBaseBytesUtil;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Represents the status of all the constituents for a given compound assetId and revId 
 */
public final class HBaseUploadCompoundConstituentTable
{
    public static final String TABLENAME = "upload_compound_constituent";
    
    public static final String FAMILY_COMPOUND_CONSTITUENT = "c";
    public static final byte[] FAMILY_COMPOUND_CONSTITUENT_BYTE = Bytes.toBytes(FAMILY_COMPOUND_CONSTITUENT);
    
    public static final String FAMILY_STATIC_COLUMN = "a";
    public static final byte[] FAMILY_STATIC_COLUMN_BYTE = Bytes.toBytes(FAMILY_STATIC_COLUMN);
   
    public static final String COLUMN_SUFFIX_CONSTITUENT_STATUS = "_S";
    public static final byte[] COLUMN_SUFFIX_CONSTITUENT_STATUS_BYTE = Bytes.toBytes(COLUMN_SUFFIX_CONSTITUENT_STATUS);
    
    public static final String COLUMN_REV_ID = "R";
    public static final byte[] COLUMN_REV_ID_BYTE = Bytes.toBytes(COLUMN_REV_ID);
    

    private HBaseUploadCompoundConstituentTable()
    {
        // hide
    }
    
    /**
     * Copies the id bytes first and the two suffix bytes after, so a 16-byte id yields an 18-byte
     * qualifier ending in _S. An empty array yields just _S, and null throws on its length. A new
     * array is returned, so the input is left untouched.
     */
    public static byte[] createStatusColumnQualifier(byte[] constituentAssetId)
    {
        byte[] columnQualifier = new byte[constituentAssetId.length + COLUMN_SUFFIX_CONSTITUENT_STATUS_BYTE.length];
        System.arraycopy(constituentAssetId, 0, columnQualifier, 0, constituentAssetId.length);
        System.arraycopy(COLUMN_SUFFIX_CONSTITUENT_STATUS_BYTE, 0, columnQualifier, constituentAssetId.length, COLUMN_SUFFIX_CONSTITUENT_STATUS_BYTE.length);
        
        return columnQualifier;
    }

    /**
     * Parts go to HBaseBytesUtil.add as locality, customer, root asset, device, with no revision,
     * so one row serves a root asset and device whatever revision is uploading.
     */
    public static byte[] createRowKey(LocalityId localityId, Id customerId, AssetId rootAssetId, Id deviceId)
    {    
        byte[][] byteArrays = new byte[4][];
        
        byteArrays[0] = localityId.toByteArray();    
        byteArrays[1] = Bytes.toBytes(customerId.value());
        byteArrays[2] = rootAssetId.toByteArray();
        byteArrays[3] = Bytes.toBytes(deviceId.value());
  
        return HBaseBytesUtil.add(byteArrays);  
    }    
    
    /**
     * Takes the same parts as createRowKey with revId placed between the root asset and the
     * device, so the two keys share their first three parts and differ from the fourth on.
     */
    public static byte[] createRowKeyCommittedConstituents(LocalityId localityId, Id customerId, AssetId rootAssetId, RevId revId, Id deviceId)
    {    
        byte[][] byteArrays = new byte[5][];
        
        byteArrays[0] = localityId.toByteArray();    
        byteArrays[1] = Bytes.toBytes(customerId.value());
        byteArrays[2] = rootAssetId.toByteArray();
        byteArrays[3] = Bytes.toBytes(revId.value());
        byteArrays[4] = Bytes.toBytes(deviceId.value());
  
        return HBaseBytesUtil.add(byteArrays);  
    }    
}
