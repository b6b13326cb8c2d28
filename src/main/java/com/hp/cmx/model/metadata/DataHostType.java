/*
 * Data host kinds with integer codes, resolved by fromValue through a map filled once when the
 * enum class initializes.
 */
package com.hp.cmx.model.metadata;

import java.util.EnumSet;
import java.util.HashMap;

public enum DataHostType {
    UNKNOWN(0),
    FILESERVER(1);

    /**
     * Keyed by code; the static block runs after all constants exist, so every constant's value is
     * present.
     */
    private static final HashMap<Integer, DataHostType> STATIC_LOOKUP_TABLE = new HashMap<>();
    static {
        for (final DataHostType dataHostType : EnumSet.allOf(DataHostType.class)) {
            STATIC_LOOKUP_TABLE.put(dataHostType.value, dataHostType);
        }
    }

    private int value;

    DataHostType(int value) {
        this.value = value;
    }

    public static DataHostType fromValue(int value) {
        // Example: 1 yields FILESERVER; an unmapped code such as 5 gets null from the map and
        // throws IllegalArgumentException.
        DataHostType returnType = STATIC_LOOKUP_TABLE.get(value);
        if (returnType == null) {
            throw new IllegalArgumentException("Invalid value for DataHostType: " + value);
        } else {
            return returnType;
        }
    }

    public int getValue() {
        return value;
    }
}
