package com.hp.sync.common.hbase;

import com.hp.cmx.model.metadata.Id;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * The ChangeLogTable is a table used for storing information describing change targeting a particular workspace.
 */
public final class HBaseChangeLogTable {
	/**
	 * Table name
	 */
	public static final String TABLENAME = "change_log";

	/**
	 * The column family for change log info
	 */
	public static final String FAMILY_CHANGE_INFO = "i";
	public static final byte[] FAMILY_CHANGE_INFO_BYTE = Bytes.toBytes(FAMILY_CHANGE_INFO);

	/**
	 * The column family for last change marker holding column
	 */
	public static final String FAMILY_LAST_CHANGE = "l";
	public static final byte[] FAMILY_LAST_CHANGE_BYTE = Bytes.toBytes(FAMILY_LAST_CHANGE);

	/**
	 * The change info column
	 */
	public static final String COLUMN_CHANGE_INFO = "I";
	public static final byte[] COLUMN_CHANGE_INFO_BYTE = Bytes.toBytes(COLUMN_CHANGE_INFO);

	/**
	 * The last change column in the last change marker row
	 */
	public static final String COLUMN_LAST_CHANGE = "L";
	public static final byte[] COLUMN_LAST_CHANGE_BYTE = Bytes.toBytes(COLUMN_LAST_CHANGE);

	/**
	 * The last change value to give the last change column a meaningful value
	 */
	public static final String VALUE_LAST_CHANGE = "L";
	public static final byte[] VALUE_LAST_CHANGE_BYTE = Bytes.toBytes(VALUE_LAST_CHANGE);

	private HBaseChangeLogTable() {
	}

	/**
	 * Creates row key for changelog table using workspaceId.
	 * 
	 * @param workspaceId
	 * @return byte array of rowKey
	 */
	public static byte[] createRowKey(Id workspaceId) {
		// The key is only the 8-byte big-endian workspace id, so everything keyed here for a
		// workspace, in either family, lands in one row.
		return Bytes.toBytes(workspaceId.value());
	}
}
