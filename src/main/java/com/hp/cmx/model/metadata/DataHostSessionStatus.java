/*
 * Data host session health as GOOD, ATTENTION or ERROR, each with an integer code that fromValue
 * and getValue convert in both directions.
 */
package com.hp.cmx.model.metadata;

public enum DataHostSessionStatus {
    GOOD(0),
    ATTENTION(1),
    ERROR(2);

    private int value;

    DataHostSessionStatus(int value) {
        this.value = value;
    }

    /**
     * Codes 0, 1 and 2 map to GOOD, ATTENTION and ERROR; any other code throws
     * IllegalArgumentException.
     */
    public static DataHostSessionStatus fromValue(int value) {
        switch (value) {
            case 0:
                return GOOD;
            case 1:
                return ATTENTION;
            case 2:
                return ERROR;
            default:
                throw new IllegalArgumentException("Invalid value for DataHostSessionStatus: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
