/*
 * Status of a share recipient, with each constant paired with an integer code. fromValue maps
 * codes 1 to 3 back to their constants and any other int, 0 included, to UNKNOWN, so
 * fromValue(s.getValue()) returns s for every constant.
 */
package com.hp.cmx.model.sharing;

/**
 * The current status of the share recipient.
 */
public enum ShareRecipientStatus {
    UNKNOWN(0),
    ACTIVE(1),
    DELETED(2),
    RESTRICTED(3);

    private int value;

    ShareRecipientStatus(int i) {
        this.value = i;
    }

    public static ShareRecipientStatus fromValue(int i) {
        switch (i) {
            case 1:
                return ACTIVE;
            case 2:
                return DELETED;
            case 3:
                return RESTRICTED;
            default:
                return UNKNOWN;
        }
    }

    public int getValue() {
        return value;
    }
}
