/*
 * Names the restore_request table, its family r and fixed columns, and builds a row key per
 * restore id plus qualifiers for staged operations, which carry a prefixed time string so many can
 * share one row.
 */
package com.hp.sync.common.hbase;

import com.hp.cmx.model.metadata.Id;

import java.util.Date;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Records each restore request 
 */
public final class HBaseRestoreRequestTable
{
    public static final String TABLENAME = "restore_request";

    public static final String FAMILY_RESTORE_REQUEST = "r";
    public static final byte[] FAMILY_RESTORE_REQUEST_BYTE = Bytes.toBytes(FAMILY_RESTORE_REQUEST);

    public static final String COLUMN_RESTORE_METADATA = "M";
    public static final byte[] COLUMN_RESTORE_METADATA_BYTE = Bytes.toBytes(COLUMN_RESTORE_METADATA);

    public static final String COLUMN_RESTORE_PROGRESS = "P";
    public static final byte[] COLUMN_RESTORE_PROGRESS_BYTE = Bytes.toBytes(COLUMN_RESTORE_PROGRESS);

    public static final String COLUMN_LEASE_EXPIRATION = "L";
    public static final byte[] COLUMN_LEASE_EXPIRATION_BYTE = Bytes.toBytes(COLUMN_LEASE_EXPIRATION);

    public static final String COLUMN_STAGED_OPERATION_PREFIX = "S_";

    private HBaseRestoreRequestTable()
    {
        // hide
    }

    public static byte[] createRowKey(Id restoreId)
    {
        // Inverting the id makes higher restore ids sort first: id 10 gives Long.MAX_VALUE - 10,
        // which is below Long.MAX_VALUE - 9 for id 9. The result is always a long, so the key is
        // eight bytes.
        return Bytes.toBytes(Long.MAX_VALUE - restoreId.value());
    }

    /**
     * Builds S_ followed by the decimal milliseconds, e.g. a Date at 1500 ms gives "S_1500". Being
     * text, qualifiers sort by characters, so "S_1000" comes before "S_999"; only times of equal
     * digit count sort in time order. A null date throws.
     */
    public static byte[] createStagedColumnQualifier(Date timestamp)
    {
        StringBuilder sb = new StringBuilder(COLUMN_STAGED_OPERATION_PREFIX);
        sb.append(Long.toString(timestamp.getTime())); 
        return Bytes.toBytes(sb.toString());
    }
}
