-- Phoenix objects the metadata search (com.hp.cmx.metadata.connector.phoenix.PhoenixSearchDao)
-- reads, to run once against the HBase cluster of hbase.url (e.g. with Phoenix sqlline).
-- Re-runnable.

-- The HBase table asset_metadata as the asset metadata repository writes it
-- (com.hp.sync.common.hbase.HBaseAssetMetadataTable): row key locality id (16 bytes), realm id
-- (long), asset id (16 bytes), Long.MAX_VALUE - revision (long); family s holds the search
-- columns, numbers as HBase Bytes.toBytes of a long (status of an int), text as UTF-8.
CREATE VIEW IF NOT EXISTS "asset_metadata" (
    L BINARY(16) NOT NULL,
    C UNSIGNED_LONG NOT NULL,
    A BINARY(16) NOT NULL,
    INVERTED_REV UNSIGNED_LONG NOT NULL,
    "s".W UNSIGNED_LONG,
    "s".R UNSIGNED_LONG,
    "s".P BINARY(16),
    "s".N VARCHAR,
    "s".E VARCHAR,
    "s".S UNSIGNED_LONG,
    "s".M UNSIGNED_LONG,
    "s".CW UNSIGNED_LONG,
    "s".T UNSIGNED_INT,
    "s".Y VARCHAR,
    "s".U UNSIGNED_LONG,
    CONSTRAINT PK PRIMARY KEY (L, C, A, INVERTED_REV));

-- The users the users-and-groups search joins, one row per user of a realm: C the MD5 of the
-- realm id (Guava Hashing.md5().hashLong), R the realm id, U the user id, G the user's group,
-- E the email address, P the user's locality id.
CREATE TABLE IF NOT EXISTS "user" (
    C BINARY(16) NOT NULL,
    R UNSIGNED_LONG NOT NULL,
    U UNSIGNED_LONG NOT NULL,
    G UNSIGNED_LONG,
    E VARCHAR,
    P BINARY(16),
    CONSTRAINT PK PRIMARY KEY (C, R, U));
