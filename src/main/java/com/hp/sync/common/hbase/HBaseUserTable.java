/*
 * Names the user table, its family u and eight profile columns, and builds a key from an MD5 hash
 * of the customer id followed by the user id, so one customer's users stay contiguous while
 * customers are spread by hash.
 */
package com.hp.sync.common.hbase;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.hp.cmx.model.metadata.Id;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * User entity table.  Each row represents a single unique user of the system.
 */

public final class HBaseUserTable
{
    public static final String TABLENAME = "user";

    public static final String FAMILY_USER = "u";
    public static final byte[] FAMILY_USER_BYTE = Bytes.toBytes(FAMILY_USER);

    public static final String COLUMN_USER_REALM_ID = "R";
    public static final byte[] COLUMN_USER_REALM_ID_BYTE = Bytes.toBytes(COLUMN_USER_REALM_ID);
    public static final String COLUMN_USER_FIRST_NAME = "F";
    public static final byte[] COLUMN_USER_FIRST_NAME_BYTE = Bytes.toBytes(COLUMN_USER_FIRST_NAME);
    public static final String COLUMN_USER_MIDDLE_NAME = "M";
    public static final byte[] COLUMN_USER_MIDDLE_NAME_BYTE = Bytes.toBytes(COLUMN_USER_MIDDLE_NAME);
    public static final String COLUMN_USER_LAST_NAME = "L";
    public static final byte[] COLUMN_USER_LAST_NAME_BYTE = Bytes.toBytes(COLUMN_USER_LAST_NAME);
    public static final String COLUMN_USER_EMAIL_ADDRESS = "E";
    public static final byte[] COLUMN_USER_EMAIL_ADDRESS_BYTE = Bytes.toBytes(COLUMN_USER_EMAIL_ADDRESS);
    public static final String COLUMN_USER_GROUP_ID = "G";
    public static final byte[] COLUMN_USER_GROUP_ID_BYTE = Bytes.toBytes(COLUMN_USER_GROUP_ID);
    public static final String COLUMN_USER_STATUS = "S";
    public static final byte[] COLUMN_USER_STATUS_BYTE = Bytes.toBytes(COLUMN_USER_STATUS);
    public static final String COLUMN_USER_PRIVATE_LOCALITY_ID = "P";
    public static final byte[] COLUMN_USER_PRIVATE_LOCALITY_ID_BYTE = Bytes.toBytes(COLUMN_USER_PRIVATE_LOCALITY_ID);

    private HBaseUserTable()
    {
        // hide
    }

    public static byte[] createRowKey(Id customerId, Id userId)
    {
        // hashLong digests the eight bytes of the long, not its text as HBaseGroupTable does, so
        // the same customer gets an unrelated prefix in each table, and neither prefix can be
        // derived from the other.
        HashCode customerIdHash = Hashing.md5().hashLong(customerId.value());
        // The 16-byte digest comes first, then the user id bytes; scanning on the digest alone
        // yields every user of the customer. A repeated customer and user pair yields the same key
        // and so addresses the same row, which keeps one row per user.
        return Bytes.add(customerIdHash.asBytes(), Bytes.toBytes(userId.value()));
    }
}
