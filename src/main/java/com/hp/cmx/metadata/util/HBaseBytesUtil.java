package com.hp.cmx.metadata.util;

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
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
