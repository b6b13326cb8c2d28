/*
 * Names the group table, family g and its name and status columns, and builds keys that put an MD5
 * hash of the customer before the group id, so one customer's groups stay together while customers
 * are spread by hash.
 */
package com.hp.sync.common.hbase;

import com.google.common.base.Charsets;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.hp.cmx.model.metadata.Id;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Group entity table.  Each row represents the group attributes.
 */

public final class HBaseGroupTable
{
    public static final String TABLENAME = "group";

    public static final String FAMILY_GROUP = "g";
    public static final byte[] FAMILY_GROUP_BYTE = Bytes.toBytes(FAMILY_GROUP);

    public static final String COLUMN_GROUP_NAME = "G";
    public static final byte[] COLUMN_GROUP_NAME_BYTE = Bytes.toBytes(COLUMN_GROUP_NAME);

    public static final String COLUMN_GROUP_STATUS = "S";
    public static final byte[] COLUMN_GROUP_STATUS_BYTE = Bytes.toBytes(COLUMN_GROUP_STATUS);

    private HBaseGroupTable()
    {
        // hide
    }

    public static byte[] createRowKey(Id customerId, Id groupId)
    {
        // Hashes the decimal text of the id, not its binary form, so customer 42 is hashed as the
        // UTF-8 string "42"; HBaseUserTable hashes the long itself, so the two tables derive a
        // customer's prefix from different inputs.
        HashCode customerIdHash = Hashing.md5().hashString(Long.toString(customerId.value()), Charsets.UTF_8);
        // The 16-byte MD5 digest comes first and the group id bytes follow, so a scan on the
        // digest alone lists a customer's groups.
        return Bytes.add(customerIdHash.asBytes(), Bytes.toBytes(groupId.value()));
    }
}
