/*
 * Maps a group's status code to a constant and back: fromValue turns 0, 1 or 2 into UNKNOWN,
 * ACTIVE or INACTIVE, getValue returns the code, and JSON carries the constant name.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum GroupStatus {
    UNKNOWN(0),
    ACTIVE(1),
    INACTIVE(2);

    private int value;

    GroupStatus(int value) {
        this.value = value;
    }

    public static GroupStatus fromValue(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return ACTIVE;
            case 2:
                return INACTIVE;
            default:
                // Codes outside 0 to 2, such as 3 or -1, throw here instead of becoming UNKNOWN.
                throw new IllegalArgumentException("Invalid value for GroupStatus: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
