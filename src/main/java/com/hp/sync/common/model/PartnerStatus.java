/*
 * Lists partner states, each tied to a fixed integer code, and serializes them to JSON by constant
 * name rather than by code.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape=JsonFormat.Shape.STRING)
public enum PartnerStatus {
    UNKNOWN(0),
    ACTIVE(1),
    INACTIVE(2);

    private int value;

    private PartnerStatus(int value) {
        this.value = value;
    }
    
    /**
     * Maps a stored code back to its constant; any other code, such as 3 or -1, throws
     * IllegalArgumentException.
     */
    public static PartnerStatus fromValue(int value) {
        switch (value) {
        case 0:
            return UNKNOWN;
        case 1:
            return ACTIVE;
        case 2:
            return INACTIVE;
        default:
            throw new IllegalArgumentException("Invalid value for PartnerStatus: " + value);
        }
    }
    
    public int getValue() {
        return value;
    }
}
