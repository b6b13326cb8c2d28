/*
 * Maps locality status codes to constants and back: getValue gives the code and fromValue reverses
 * it, e.g. fromValue(2) returns INACTIVE while fromValue(3) throws IllegalArgumentException.
 */
package com.hp.sync.common.model;

/**
 * The status of a locality, with its integer value.
 *
 */
public enum LocalityStatus {
    UNKNOWN(0), ACTIVE(1), INACTIVE(2);

    private int value;

    LocalityStatus(final int value) {
        this.value = value;
    }

    public static LocalityStatus fromValue(final int value) {
        switch (value) {
        case 0:
            return UNKNOWN;
        case 1:
            return ACTIVE;
        case 2:
            return INACTIVE;
        default:
            throw new IllegalArgumentException("Invalid value for LocalityStatus: " + value);
        }
    }

    public int getValue() {
        return this.value;
    }
}
