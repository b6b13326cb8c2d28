package com.hp.sync.common.hbase;

import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * This table only has a single column family and contains results for restore browse from a particular range in point
 * in time.
 * 
 * The row key is comprised of the id for the browse results
 */
public final class HBaseAssetRestoreBrowseResultTable {
	/**
	 * Table name
	 */
	public static final String TABLENAME = "asset_restore_browse_result";

	/**
	 * The column family
	 */
	public static final String FAMILY_ASSET_RESTORE_BROWSE_RESULT = "b";
	public static final byte[] FAMILY_ASSET_RESTORE_BROWSE_RESULT_BYTE = Bytes.toBytes(FAMILY_ASSET_RESTORE_BROWSE_RESULT);

	/**
	 * The timestamp column
	 */
	public static final String COLUMN_TIMESTAMP = "t";
	public static final byte[] COLUMN_TIMESTAMP_BYTE = Bytes.toBytes(COLUMN_TIMESTAMP);

	private HBaseAssetRestoreBrowseResultTable() {
	}

	/**
	 * Creates the row key for this specific table.
	 * 
	 * @param browseResultId
	 *            - id for the browse result
	 * @return byte array of the row key
	 */
	public static byte[] createRowKey(String browseResultId) {
		// The row key is the UTF-8 bytes of the id text, so rows sort by that text.
		return Bytes.toBytes(browseResultId);
	}

	/**
	 * Creates the column identifier
	 * 
	 * @param localityId
	 * @param assetId
	 * @param customerId
	 * @param revId
	 * @return - byte array of the column identifier
	 */
	public static byte[] createColumnIdentifier(LocalityId localityId, AssetId assetId, Id customerId, long revId) {
		// The parameters arrive as locality, asset, customer, but fromParts takes customer,
		// locality, asset. The qualifier is text with revId in decimal and not inverted, so
		// revisions sort as strings: ":10" comes before ":9".
		ScopedAssetId scopedAssetId = ScopedAssetId.fromParts(customerId, localityId, assetId);

		// Column identifier is of the following format:
		// <scopedAssetId>:<revId>
		return Bytes.toBytes(scopedAssetId.toString() + ":" + revId);
	}

}
