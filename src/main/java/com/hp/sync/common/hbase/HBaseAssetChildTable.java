package com.hp.sync.common.hbase;

import com.hp.cmx.metadata.util.HBaseBytesUtil;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * The AssetChildTable is a table used for storing / retrieving child version relationship based on child asset
 * id.
 */
public final class HBaseAssetChildTable {
	/**
	 * Table name
	 */
	public static final String TABLENAME = "asset_child";

	/**
	 * The column family
	 */
	public static final String FAMILY_CHILD_ASSET = "a";
	public static final byte[] FAMILY_CHILD_ASSET_BYTE = Bytes.toBytes(FAMILY_CHILD_ASSET);

	/**
	 * The child asset column
	 */
	public static final String COLUMN_CHILD_ASSET_ID = "L";
	public static final byte[] COLUMN_CHILD_ASSET_ID_BYTE = Bytes.toBytes(COLUMN_CHILD_ASSET_ID);

	private HBaseAssetChildTable() {
	}

	/**
	 * Creates row key for asset child table using localityId, customerId, assetId, and version number
	 * 
	 * @param localityId
	 * @param customerId
	 * @param assetId
	 * @param revision
	 * @return byte array of rowKey
	 */
	public static byte[] createRowKey(LocalityId localityId, Id customerId, AssetId assetId, long revision) {
		// Revision is stored as Long.MAX_VALUE - revision so that, under HBase's byte ordering,
		// newer revisions of an asset sort first: revision 5 stores MAX-5, which sorts before
		// MAX-4 for revision 4. This holds only for revisions of zero or more.
		return HBaseBytesUtil.add(
				localityId.toByteArray(),
				Bytes.toBytes(customerId.value()),
				assetId.toByteArray(),
				Bytes.toBytes(Long.MAX_VALUE - revision));
	}

}
