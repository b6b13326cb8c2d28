package com.hp.sync.common.hbase;

import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Records each restore request's child asset objects
 */
public final class HBaseRestoreAssetChildTable
{
    public static final String TABLENAME = "restore_asset_child";

    public static final String FAMILY_CHILD_ASSET = "a";
    
    public static final byte[] FAMILY_CHILD_ASSET_BYTE = Bytes.toBytes(FAMILY_CHILD_ASSET);

    private HBaseRestoreAssetChildTable()
    {
        // hide
    }

    /**
     * Row key: restore id + asset id + rev id.
     */
    public static byte[] createRowKey(Id restoreId, AssetId assetId, RevId revId)
    {
        // All children of one restore share the restore id prefix, so a prefix scan on it lists
        // them.
        return Bytes.add(
                Bytes.toBytes(restoreId.value()),
                assetId.toByteArray(),
                Bytes.toBytes(revId.value()));
    }

    /**
     * The column qualifier is the asset and its revId (AssetId + RevId).
     */
    public static byte[] createChildColumnQualifier(AssetId assetId, RevId revId)
    {
        // These bytes equal the row key with the restore id prefix removed, so the qualifier names
        // the same asset revision as the row.
        return Bytes.add(assetId.toByteArray(), Bytes.toBytes(revId.value()));
    }
}
