/*
 * Names the task_queue table, its family t and seven task columns, and builds row keys that group
 * tasks by queue, then tenant, then task id. Callers read and write the tenant, queue name,
 * message, state, kind, expiry and attribute cells under one row per task.
 */
package com.hp.sync.common.hbase;

import com.google.common.base.Charsets;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.hp.cmx.model.metadata.Id;

import org.apache.hadoop.hbase.util.Bytes;

public final class HBaseTaskQueueTable
{
    public static final String TABLE_NAME = "task_queue";
    public static final String FAMILY_TASK = "t";

    public static final byte[] FAMILY_TASK_BYTE = Bytes.toBytes(FAMILY_TASK);
    public static final String COLUMN_TENANT = "T";
    public static final byte[] COLUMN_TENANT_BYTE = Bytes.toBytes(COLUMN_TENANT);
    public static final String COLUMN_QUEUE_NAME = "Q";
    public static final byte[] COLUMN_QUEUE_NAME_BYTE = Bytes.toBytes(COLUMN_QUEUE_NAME);
    public static final String COLUMN_MSG = "M";
    public static final byte[] COLUMN_MSG_BYTE = Bytes.toBytes(COLUMN_MSG);
    public static final String COLUMN_STATE = "S";
    public static final byte[] COLUMN_STATE_BYTE = Bytes.toBytes(COLUMN_STATE);
    public static final String COLUMN_KIND = "K";
    public static final byte[] COLUMN_KIND_BYTE = Bytes.toBytes(COLUMN_KIND);
    public static final String COLUMN_EXPIRES = "E";
    public static final byte[] COLUMN_EXPIRES_BYTE = Bytes.toBytes(COLUMN_EXPIRES);
    public static final String COLUMN_ATTRS = "A";
    public static final byte[] COLUMN_ATTRS_BYTE = Bytes.toBytes(COLUMN_ATTRS);

    private HBaseTaskQueueTable()
    {
        // hide
    }

    // The row key starts with the MD5 hash of the queue name, followed by the tenant id and task id.
    public static byte[] createRowKey(Id tenantId, String queueName, Id taskId)
    {
        // MD5 gives a fixed 16-byte prefix whatever the queue name's length, so the tenant id
        // always starts at the same offset and names such as "a" and "ab" cannot run into each
        // other. Similar names hash to unrelated prefixes, which spreads queues across the key
        // space.
        HashCode queueNameHash = Hashing.md5().hashString(queueName, Charsets.UTF_8);        
        // All rows of one queue share one digest, so a scan on the digest plus the tenant bytes
        // returns that tenant's tasks in the queue, ordered by task id bytes.
        return Bytes.add(queueNameHash.asBytes(), Bytes.toBytes(tenantId.value()), Bytes.toBytes(taskId.value()));  
    }
}
