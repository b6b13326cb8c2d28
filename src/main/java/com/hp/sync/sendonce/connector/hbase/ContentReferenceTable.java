/*
 * Names the HBase table, its column family and its three qualifiers, which the DAO uses both to
 * write and to read rows.
 */
package com.hp.sync.sendonce.connector.hbase;

public final class ContentReferenceTable {
    
    private ContentReferenceTable() {}
    
    public static final String TABLENAME = "contentReference";
    
    public static final String FAMILY_CONTENT = "c";
    
    public static final String COLUMN_CONTENT_ID = "ci";
    public static final String COLUMN_MANIFEST_ID = "mn";
    public static final String COLUMN_BLOCK_SIZE = "bs";
}
