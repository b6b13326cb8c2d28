/*
 * Persists device backup status records in the backup_activity table, one row per locality,
 * workspace and activity id. Each row holds the whole status serialized to JSON plus its
 * first-backup flag in a separate column. The two readers scan the same key range, from the key
 * built with a given timestamp through the key built with 0. getActivityList collects decoded
 * statuses up to a limit, and getLatestActivity returns only the first one.
 */
package com.hp.sync.metadata.connector.hbase;

import com.hp.cmx.model.metadata.DeviceBackupStatus;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.common.hbase.HBaseBackupActivityTable;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;

public final class HBaseBackupActivityDao {
    /**
     * Prevent creation of this utility class.
     */
    private HBaseBackupActivityDao() {
    }

    /**
     * Both required fields are checked before the table is opened, so an invalid status writes
     * nothing. The activity id's value fills the last part of the row key, the same slot the
     * readers fill with a timestamp.
     */
    public static Void addActivity(HConnection conn, LocalityId localityId, Id workspaceId, DeviceBackupStatus deviceBackupStatus) throws IOException {

        if (deviceBackupStatus.getActivityId() == null) {
            throw new IllegalArgumentException("Unable to persist device backup status: missing activity Id");
        }

        if (deviceBackupStatus.getFirstBackupActivity() == null) {
            throw new IllegalArgumentException("Unable to persist device backup status: missing first backup activity flag");
        }

        try (HTableInterface table = conn.getTable("backup_activity")) {
            byte[] rowKey = HBaseBackupActivityTable.createRowKey(localityId, workspaceId, deviceBackupStatus.getActivityId().value());
            Put putRequest = new Put(rowKey);
            putRequest.add(HBaseBackupActivityTable.FAMILY_BACKUP_ACTIVITY_BYTE, HBaseBackupActivityTable.COLUMN_ACTIVITY_METADATA_BYTE, JsonSerializer.serialize(deviceBackupStatus));
            // The flag goes into its own column next to the JSON; the readers here decode only the
            // JSON column.
            putRequest.add(HBaseBackupActivityTable.FAMILY_BACKUP_ACTIVITY_BYTE, HBaseBackupActivityTable.COLUMN_FIRST_BACKUP_BYTE, Bytes.toBytes(deviceBackupStatus.getFirstBackupActivity()));
            table.put(putRequest);
        }

        return null;
    }


    /**
     * Rows come back in row-key order, starting at the key built for timestampValue and running
     * through the key for 0. The range only covers rows when the key for timestampValue sorts
     * before the key for 0.
     */
    public static List<DeviceBackupStatus> getActivityList(HConnection conn, LocalityId localityId, Id workspaceId, long timestampValue, int limit) throws IOException {

        ArrayList<DeviceBackupStatus> activityList = new ArrayList<DeviceBackupStatus>();

        try (HTableInterface table = conn.getTable("backup_activity")) {

            byte[] startRowKey = HBaseBackupActivityTable.createRowKey(localityId, workspaceId, timestampValue);
            // stop just past the row key for timestamp 0 so that row is still included
            byte[] stopRowKey = Bytes.padTail(HBaseBackupActivityTable.createRowKey(localityId, workspaceId, 0l), 1);

            Scan scanRequest = new Scan();
            scanRequest.setStartRow(startRowKey);
            scanRequest.setStopRow(stopRowKey);
            scanRequest.addFamily(HBaseBackupActivityTable.FAMILY_BACKUP_ACTIVITY_BYTE);
            // Only the newest cell version of each column is read.
            scanRequest.setMaxVersions(1);


            try (ResultScanner scanner = table.getScanner(scanRequest)) {
                Result result = scanner.next();
                // An empty Result is treated the same as the end of the scan.
                while (result != null && !result.isEmpty()) {

                    DeviceBackupStatus deviceBackupStatus =
                            JsonSerializer.deserialize(result.getValue(HBaseBackupActivityTable.FAMILY_BACKUP_ACTIVITY_BYTE, HBaseBackupActivityTable.COLUMN_ACTIVITY_METADATA_BYTE), DeviceBackupStatus.class);

                    activityList.add(deviceBackupStatus);

                    // A limit of 0 or less returns every row in range; a positive limit caps the
                    // list, so limit 5 over 8 rows returns the first 5 in key order.
                    if (limit > 0 && activityList.size() == limit) {
                        break;
                    }

                    result = scanner.next();
                }
            }
        }
        return activityList;
    }

    /**
     * Uses the same range as getActivityList but stops at the first row in key order, which it
     * returns as the latest. Returns null when the range holds no rows.
     */
    public static DeviceBackupStatus getLatestActivity(HConnection conn, LocalityId localityId, Id workspaceId, long timestampValue) throws IOException {

        try (HTableInterface table = conn.getTable("backup_activity")) {

            byte[] startRowKey = HBaseBackupActivityTable.createRowKey(localityId, workspaceId, timestampValue);
            // stop just past the row key for timestamp 0 so that row is still included
            byte[] stopRowKey = Bytes.padTail(HBaseBackupActivityTable.createRowKey(localityId, workspaceId, 0l), 1);

            Scan scanRequest = new Scan();

            scanRequest.setStartRow(startRowKey);
            scanRequest.setStopRow(stopRowKey);
            scanRequest.setMaxVersions(1);
            scanRequest.addFamily(HBaseBackupActivityTable.FAMILY_BACKUP_ACTIVITY_BYTE);

            // restrict the scanner to the latest version.
            try (ResultScanner scanner = table.getScanner(scanRequest)) {
                Result result = scanner.next();
                if (result != null && !result.isEmpty()) {
                    DeviceBackupStatus deviceBackupStatus =
                            JsonSerializer.deserialize(result.getValue(HBaseBackupActivityTable.FAMILY_BACKUP_ACTIVITY_BYTE, HBaseBackupActivityTable.COLUMN_ACTIVITY_METADATA_BYTE), DeviceBackupStatus.class);
                    return deviceBackupStatus;
                }
            }
        }
        return null;
    }

}
