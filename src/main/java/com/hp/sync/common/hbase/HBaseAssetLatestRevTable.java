package com.hp.sync.common.hbase;

import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * The AssetLastRevTable is a table used for storing / retrieving the latest version.
 */
public final class HBaseAssetLatestRevTable {
	/**
	 * Table name
	 */
	public static final String TABLE_NAME = "asset_latest_rev";

	/**
	 * The column family
	 */
	public static final String FAMILY_LATEST_REV = "a";
	public static final byte[] FAMILY_LATEST_REV_BYTE = Bytes.toBytes(FAMILY_LATEST_REV);
	/**
	 * The rev id column
	 */
	public static final String COLUMN_LATEST_REV_ID = "R";
	public static final byte[] COLUMN_LAST_REV_ID_BYTE = Bytes.toBytes(COLUMN_LATEST_REV_ID);

	private HBaseAssetLatestRevTable() {
	}

	/**
	 * Creates row key for asset table using localityId, customerId, and assetId.
	 * 
	 * @param localityId
	 * @param customerId
	 * @param assetId
	 * @return byte array of rowKey
	 */
	public static byte[] createRowKey(LocalityId localityId, Id customerId, AssetId assetId) {
		// The key has no revision part, so there is one row per locality, customer and asset. Its
		// bytes match the leading fields of the child and metadata keys.
		return Bytes.add(localityId.toByteArray(), Bytes.toBytes(customerId.value()), assetId.toByteArray());
	}

}
