package com.hp.sync.common.hbase;

import com.hp.cmx.metadata.util.HBaseBytesUtil;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.StorageDeviceId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * The AssetManifest table is a table used for storing / retrieving block signatures for all blocks that
 * make up the specified revision of a file.
 */
public final class HBaseAssetManifestTable {
	/**
	 * Table name
	 */
	public static final String TABLENAME = "asset_manifest_v2";

	/**
	 * The column family
	 */
	public static final String FAMILY_ASSET_MANIFEST = "a";
	public static final byte[] FAMILY_ASSET_MANIFEST_BYTE = Bytes.toBytes(FAMILY_ASSET_MANIFEST);

	/**
	 * The column for each block.
	 */
	public static final String COLUMN_ASSET_BLOCK = "C";
	public static final byte[] COLUMN_ASSET_BLOCK_BYTE = Bytes.toBytes(COLUMN_ASSET_BLOCK);

	private HBaseAssetManifestTable() {
	}

	/**
	 * Creates row key for the block in asset manifest table
	 * 
	 * @param localityId
	 * @param customerId
	 * @param assetId
	 * @param deviceId
	 * @param blockNo
	 * @param revision
	 * @return byte array of the row key.(A re-implemented Bytes.add() with var args)
	 */
	public static byte[] createRowKey(LocalityId localityId, Id customerId, AssetId assetId, StorageDeviceId deviceId,
			int blockNo, long revision) {
		// Byte layout, which the fixed offsets in the getters below depend on: locality 0-15,
		// customer 16-23, asset 24-39, device 40-47, block number 48-51 (an int, 4 bytes),
		// inverted revision 52-59. Storing Long.MAX_VALUE - revision lists the newest revision of
		// a block first. Revision 0 stores exactly Long.MAX_VALUE, so the max boundary key uses
		// that value and adds one zero byte, letting the exclusive end row still include revision
		// 0.
		return HBaseBytesUtil.add(
				localityId.toByteArray(),
				Bytes.toBytes(customerId.value()),
				assetId.toByteArray(),
				Bytes.toBytes(deviceId.value()),
				Bytes.toBytes(blockNo),
				Bytes.toBytes(Long.MAX_VALUE - revision));
	}

	/**
	 * Creates the max boundary row key that will be used as the end row when scanning the table. This sets the rev id
	 * part of the row key to Long.MAX_VALUE and pads the row key with a low value byte since the end key is exclusive
	 * when scanning.
	 * 
	 * @param localityId
	 * @param customerId
	 * @param assetId
	 * @param deviceId
	 * @param blockNo
	 * @return byte array of the row key.(A re-implemented Bytes.add() with var args)
	 */
	public static byte[] createMaxBoundaryRowKey(LocalityId localityId, Id customerId, AssetId assetId,
			StorageDeviceId deviceId, int blockNo) {
		// Row key for the max boundary uses the Long.MAX_VALUE for the revision value
		byte[] maxBoundaryKey = HBaseBytesUtil.add(
				localityId.toByteArray(),
				Bytes.toBytes(customerId.value()),
				assetId.toByteArray(),
				Bytes.toBytes(deviceId.value()),
				Bytes.toBytes(blockNo),
				Bytes.toBytes(Long.MAX_VALUE));

		// Pad the tail of the row key with a low byte value
		return Bytes.padTail(maxBoundaryKey, 1);
	}

	/**
	 * Extract the customer id from a row key.
	 * 
	 * @param rowKey
	 * @return Customer id.
	 */
	public static Id getCustomerIdFromRowKey(byte[] rowKey) {
		// Offset of customer id is after the 16 byte locality id.
		return new Id(Bytes.toLong(rowKey, 16, Bytes.SIZEOF_LONG));
	}

	/**
	 * Extract the device id from a row key
	 * 
	 * @param rowKey
	 * @return Storage device id.
	 */
	public static StorageDeviceId getStorageDeviceIdFromRowKey(byte[] rowKey) {
		// Offset of localityId + customerId + assetId
		return new StorageDeviceId(Bytes.toLong(rowKey, 40, Bytes.SIZEOF_LONG));
	}
}
