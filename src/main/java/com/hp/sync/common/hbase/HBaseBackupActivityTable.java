package com.hp.sync.common.hbase;

import com.hp.cmx.metadata.util.HBaseBytesUtil;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * The BackupActivityTable is a table used for storing back up activities.
 */
public final class HBaseBackupActivityTable {
	/**
	 * Table name
	 */
	public static final String TABLENAME = "backup_activity";

	/**
	 * The column family
	 */
	public static final String FAMILY_BACKUP_ACTIVITY = "b";
	public static final byte[] FAMILY_BACKUP_ACTIVITY_BYTE = Bytes.toBytes(FAMILY_BACKUP_ACTIVITY);

	/**
	 * The backup activity metadata column
	 */
	public static final String COLUMN_ACTIVITY_METADATA = "M";
	public static final byte[] COLUMN_ACTIVITY_METADATA_BYTE = Bytes.toBytes(COLUMN_ACTIVITY_METADATA);

	/**
	 * The backup activity first backup column
	 */
	public static final String COLUMN_FIRST_BACKUP = "F";
	public static final byte[] COLUMN_FIRST_BACKUP_BYTE = Bytes.toBytes(COLUMN_FIRST_BACKUP);

	private HBaseBackupActivityTable() {
	}

	/**
	 * Creates row key for backup activity table using localityId, workspaceId, and the timestamp
	 * 
	 * @param localityId
	 * @param workspaceId
	 * @param timestamp
	 * @return byte array of rowKey
	 */
	public static byte[] createRowKey(LocalityId localityId, Id workspaceId, long timestamp) {
		// The inverted timestamp lists a workspace's newest activity first: timestamps 1000 and
		// 2000 store MAX-1000 and MAX-2000, so 2000 sorts first. Two activities with the same
		// workspace and timestamp produce the same key.
		return HBaseBytesUtil.add(
				localityId.toByteArray(),
				Bytes.toBytes(workspaceId.value()),
				Bytes.toBytes(Long.MAX_VALUE - timestamp));
	}

}
