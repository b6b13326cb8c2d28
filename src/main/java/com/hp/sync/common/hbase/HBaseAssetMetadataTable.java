package com.hp.sync.common.hbase;

import com.hp.cmx.metadata.util.HBaseBytesUtil;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.StorageDeviceId;
import com.hp.sync.util.Holder;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * The AssetMetadata table is used for storing / retrieving metadata of the specified revision of a file.
 */
public final class HBaseAssetMetadataTable {
	/**
	 * Table name
	 */
	public static final String TABLENAME = "asset_metadata";

	/**
	 * The column family
	 */
	public static final String FAMILY_ASSET_METADATA = "b";
	public static final byte[] FAMILY_ASSET_METADATA_BYTE = Bytes.toBytes(FAMILY_ASSET_METADATA);

	/**
	 * The asset metadata column
	 */
	public static final String COLUMN_ASSET_METADATA = "M";
	public static final byte[] COLUMN_ASSET_METADATA_BYTE = Bytes.toBytes(COLUMN_ASSET_METADATA);

	/**
	 * The asset metadata column for tags
	 */
	public static final String COLUMN_ASSET_TAGS = "T";
	public static final byte[] COLUMN_ASSET_TAGS_BYTE = Bytes.toBytes(COLUMN_ASSET_TAGS);

	/**
	 * The asset metadata column for key
	 */
	public static final String COLUMN_ASSET_KEY = "K";
	public static final byte[] COLUMN_ASSET_KEY_BYTE = Bytes.toBytes(COLUMN_ASSET_KEY);

	/**
	 * The asset metadata column for extended attributes
	 */
	public static final String COLUMN_ASSET_EA_KEY = "X";
	public static final byte[] COLUMN_ASSET_EA_KEY_BYTE = Bytes.toBytes(COLUMN_ASSET_EA_KEY);

	/**
	 * The asset metadata column for full text indexing info
	 */
	public static final String COLUMN_FULL_TEXT_INDEXING_INFO = "F";
	public static final byte[] COLUMN_FULL_TEXT_INDEXING_INFO_BYTE = Bytes.toBytes(COLUMN_FULL_TEXT_INDEXING_INFO);

	/**
	 * The asset volume blob reference column, which is prefixed by L and followed by storage device Id.
	 */
	public static final String COLUMN_STORAGE_LOCATION = "L";

	/**
	 * The asset image column
	 */
	public static final String COLUMN_ASSET_IMAGE = "I";
	public static final byte[] COLUMN_ASSET_IMAGE_BYTE = Bytes.toBytes(COLUMN_ASSET_IMAGE);

	/**
	 * The search metadata column family
	 */
	public static final String FAMILY_SEARCH_METADATA = "s";
	public static final byte[] FAMILY_SEARCH_METADATA_BYTE = Bytes.toBytes(FAMILY_SEARCH_METADATA);

	/**
	 * The search metadata column for workspace id
	 */
	public static final String COLUMN_SEARCH_WORKSPACE = "W";
	public static final byte[] COLUMN_SEARCH_WORKSPACE_BYTE = Bytes.toBytes(COLUMN_SEARCH_WORKSPACE);

	/**
	 * The search metadata column for rev id
	 */
	public static final String COLUMN_SEARCH_REV = "R";
	public static final byte[] COLUMN_SEARCH_REV_BYTE = Bytes.toBytes(COLUMN_SEARCH_REV);

	/**
	 * The search metadata column for parent id
	 */
	public static final String COLUMN_SEARCH_PARENT = "P";
	public static final byte[] COLUMN_SEARCH_PARENT_BYTE = Bytes.toBytes(COLUMN_SEARCH_PARENT);

	/**
	 * The search metadata column for name
	 */
	public static final String COLUMN_SEARCH_NAME = "N";
	public static final byte[] COLUMN_SEARCH_NAME_BYTE = Bytes.toBytes(COLUMN_SEARCH_NAME);

	/**
	 * The search metadata column for extension
	 */
	public static final String COLUMN_SEARCH_EXTENSION = "E";
	public static final byte[] COLUMN_SEARCH_EXTENSION_BYTE = Bytes.toBytes(COLUMN_SEARCH_EXTENSION);

	/**
	 * The search metadata column for size
	 */
	public static final String COLUMN_SEARCH_SIZE = "S";
	public static final byte[] COLUMN_SEARCH_SIZE_BYTE = Bytes.toBytes(COLUMN_SEARCH_SIZE);

	/**
	 * The search metadata column for modified date
	 */
	public static final String COLUMN_SEARCH_MODIFIED_WHEN = "M";
	/**
	 * Shares the qualifier "M" with COLUMN_ASSET_METADATA, and COLUMN_SEARCH_STATUS shares "T"
	 * with COLUMN_ASSET_TAGS. They are kept apart only by their families, so always pair each one
	 * with its own family.
	 */
	public static final byte[] COLUMN_SEARCH_MODIFIED_WHEN_BYTE = Bytes.toBytes(COLUMN_SEARCH_MODIFIED_WHEN);

	/**
	 * The search metadata column for created date
	 */
	public static final String COLUMN_SEARCH_CREATED_WHEN = "CW";
	public static final byte[] COLUMN_SEARCH_CREATED_WHEN_BYTE = Bytes.toBytes(COLUMN_SEARCH_CREATED_WHEN);

	/**
	 * The search metadata column for asset type
	 */
	public static final String COLUMN_SEARCH_ASSET_TYPE = "Y";
	public static final byte[] COLUMN_SEARCH_ASSET_TYPE_BYTE = Bytes.toBytes(COLUMN_SEARCH_ASSET_TYPE);

	/**
	 * The search metadata column for asset status
	 */
	public static final String COLUMN_SEARCH_STATUS = "T";
	public static final byte[] COLUMN_SEARCH_STATUS_BYTE = Bytes.toBytes(COLUMN_SEARCH_STATUS);

	/**
	 * The search metadata column for the user
	 */
	public static final String COLUMN_SEARCH_USER = "U";
	public static final byte[] COLUMN_SEARCH_USER_BYTE = Bytes.toBytes(COLUMN_SEARCH_USER);

	private HBaseAssetMetadataTable() {
	}

	/**
	 * Builds the storage location column qualifier in the format L<storage_device_id>.
	 * 
	 * @param storageDeviceId
	 * @return column qualifier bytes
	 */
	public static byte[] columnStorageLocationToByte(StorageDeviceId storageDeviceId) {
		// The qualifier is "L" followed by storageDeviceId.toString(). It reads back through
		// bytesToStorageLocation only if that text is a plain decimal long.
		return Bytes.toBytes(COLUMN_STORAGE_LOCATION + storageDeviceId.toString());
	}

	/**
	 * Parse the given byteArray which contains the column qualifier that possibly contains the storage device Id.
	 * 
	 * @param storageLocationColumnBytes
	 *            The bytes that was returned from column qualifier
	 * @return Storage device id or null if the column is not a storage device id
	 */
	public static StorageDeviceId bytesToStorageLocation(byte[] storageLocationColumnBytes) {
		// An empty array gives an empty string, and substring(0, 1) then throws
		// StringIndexOutOfBoundsException.
		String columnQulifier = new String(storageLocationColumnBytes);

		// Any qualifier in this family that starts with "L" is taken as a storage location, so no
		// other column here may begin with "L". If the text after the L is not a decimal long,
		// Long.parseLong throws NumberFormatException.
		if (!COLUMN_STORAGE_LOCATION.equals(columnQulifier.substring(0, 1))) {
			// This column is not a storage device location column
			return null;
		}

		// The col qual is L<storage_device_id>, so parse everything after the L as the device id
		return new StorageDeviceId(Long.parseLong(columnQulifier.substring(1)));
	}

	/**
	 * Creates row key for asset metadata table using localityId, customerId, assetId, and version number
	 * 
	 * @param localityId
	 * @param customerId
	 * @param assetId
	 * @param revision
	 * @return byte array of rowKey
	 */
	public static byte[] createRowKey(LocalityId localityId, Id customerId, AssetId assetId, long revision) {
		// This is 48 bytes in the layout fromRowKey reads: locality 0-15, customer 16-23, asset
		// 24-39, inverted revision 40-47.
		return HBaseBytesUtil.add(
				localityId.toByteArray(),
				Bytes.toBytes(customerId.value()),
				assetId.toByteArray(),
				Bytes.toBytes(Long.MAX_VALUE - revision));
	}

	/**
	 * Unwraps a row key into field values.
	 * 
	 * @param rowKey
	 * @param localityId
	 * @param customerId
	 * @param assetId
	 * @param revision
	 */
	public static void fromRowKey(byte[] rowKey, Holder<LocalityId> localityId, Holder<Id> customerId,
			Holder<AssetId> assetId, Holder<Long> revision) {
		// These offsets must stay in step with createRowKey. A key shorter than 48 bytes makes
		// these reads fail.
		localityId.setValue(LocalityId.fromByteArray(Bytes.copy(rowKey, 0, 16)));
		customerId.setValue(new Id(Bytes.toLong(rowKey, 16, Bytes.SIZEOF_LONG)));
		assetId.setValue(AssetId.fromByteArray(Bytes.copy(rowKey, 24, 16)));
		// The holder receives the stored value, Long.MAX_VALUE - revision, not the revision
		// itself. Subtract it from Long.MAX_VALUE to recover the revision: a stored MAX-7 gives
		// revision 7.
		revision.setValue(Bytes.toLong(rowKey, 40, Bytes.SIZEOF_LONG));
	}

}
