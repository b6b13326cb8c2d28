/*
 * Data host states with integer codes 0 to 4; fromValue turns a code into its constant and
 * getValue gives the code back.
 */
package com.hp.cmx.model.metadata;

public enum DataHostStatus {
    UNKNOWN(0),
    ACTIVE(1),
    INACTIVE(2),
    DELETED(3),
    ALL(4);

    private int value;

    DataHostStatus(int value) {
        this.value = value;
    }

    /**
     * Example: 3 returns DELETED; codes outside 0 to 4 throw IllegalArgumentException instead of
     * falling back to UNKNOWN.
     */
    public static DataHostStatus fromValue(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return ACTIVE;
            case 2:
                return INACTIVE;
            case 3:
                return DELETED;
            case 4:
                return ALL;
            default:
                throw new IllegalArgumentException("Invalid value for DataHostStatus: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
