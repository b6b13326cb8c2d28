package com.hp.sync.common.hbase;

import com.hp.cmx.metadata.util.HBaseBytesUtil;
import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * The ConflictTable is a table used for artifacts created after a failure to merge a sandboxed file to the trunk.
 */
public final class HBaseConflictTable {
	/**
	 * Table name
	 */
	public static final String TABLENAME = "conflict";

	/**
	 * The column family
	 */
	public static final String FAMILY_CONFLICT = "a";
	public static final byte[] FAMILY_CONFLICT_BYTE = Bytes.toBytes(FAMILY_CONFLICT);

	private HBaseConflictTable() {
	}

	/**
	 * Creates row key for conflict table using localityId, customerId, assetId, and workspace id.
	 * 
	 * @param localityId
	 * @param customerId
	 * @param assetId
	 * @param workspaceId
	 * @return byte array of rowKey
	 */
	public static byte[] createRowKey(LocalityId localityId, Id customerId, AssetId assetId, Id workspaceId) {
		// The key starts with the same locality, customer and asset bytes as the other asset
		// tables. A prefix scan on those returns that asset's conflicts across every workspace,
		// one row per workspace.
		return HBaseBytesUtil.add(
				localityId.toByteArray(),
				Bytes.toBytes(customerId.value()),
				assetId.toByteArray(),
				Bytes.toBytes(workspaceId.value()));
	}

}
