/*
 * Enumerates three upload block states, each paired with a fixed int code, with static conversions
 * in both directions.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Serialized as the constant's name, such as "AVAILABLE", not as its int code.
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum UploadBlockStatus {
    UNKNOWN(0),
    AVAILABLE(1),
    NOTAVAILABLE(2);

    private int value;

    private UploadBlockStatus(int value) {
        this.value = value;
    }

    /**
     * Maps 0, 1 and 2 to constants; any other value, such as 3, throws IllegalArgumentException.
     */
    public static UploadBlockStatus fromValue(int value) {
        switch (value) {
            case 0: return UNKNOWN;
            case 1: return AVAILABLE;
            case 2: return NOTAVAILABLE;
        }
        throw new IllegalArgumentException("No enum constant for value " + value);
    }

    /**
     * A null argument throws NullPointerException at the switch.
     */
    public static int toValue(UploadBlockStatus value) {
        switch (value) {
            case UNKNOWN: return 0;
            case AVAILABLE: return 1;
            case NOTAVAILABLE: return 2;
        }
        throw new IllegalArgumentException("No enum constant for value " + value);
    }

    public int getValue() {
        return value;
    }
}
