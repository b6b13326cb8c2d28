/*
 * Status of a share as an integer-coded enum: getValue gives each constant's code, and fromValue
 * reverses it for codes 1 to 5. Any other int, such as 0, -1 or 6, yields UNKNOWN instead of
 * throwing, and fromValue(s.getValue()) returns s for every constant.
 */
package com.hp.cmx.model.sharing;

/**
 * The current status of the share.
 */
public enum ShareStatus {
    UNKNOWN(0),
    ACTIVE(1),
    DELETED(2),
    RESTRICTED(3),
    DELETED_AND_RESTRICTED(4),
    PENDING(5);

    private int value;

    ShareStatus(int i) {
        this.value = i;
    }

    public static ShareStatus fromValue(int i) {
        switch (i) {
            case 1:
                return ACTIVE;
            case 2:
                return DELETED;
            case 3:
                return RESTRICTED;
            case 4:
                return DELETED_AND_RESTRICTED;
            case 5:
                return PENDING;
            default:
                return UNKNOWN;
        }
    }

    public int getValue() {
        return value;
    }
}
