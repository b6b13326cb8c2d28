package com.hp.cmx.metadata.util;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Row key helpers: HBase's Bytes.add() taking any number of arrays.
 */
public final class HBaseBytesUtil {

    private HBaseBytesUtil() {
    }

    /**
     * Joins the arrays in order, e.g. {1, 2} and {3} give {1, 2, 3}.
     */
    public static byte[] add(byte[]... arrays) {
        return Bytes.add(arrays);
    }
}
