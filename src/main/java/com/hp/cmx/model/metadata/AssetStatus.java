/*
 * Lists asset states, each with a fixed integer code, and is written to JSON as its name.
 * fromValue maps codes 1 to 5 back to their states and any other int, including 0, to UNKNOWN. As
 * a result, fromValue(s.getValue()) returns s for every constant.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum AssetStatus {
    UNKNOWN(0),
    ACTIVE(1),
    DELETED(2),
    MOVED(3),
    RENAMED(4),
    EXPIRED(5);

    private int value;

    private AssetStatus(int value) {
        this.value = value;
    }

    public static AssetStatus fromValue(int value) {
        switch (value) {
            case 1:
                return ACTIVE;
            case 2:
                return DELETED;
            case 3:
                return MOVED;
            case 4:
                return RENAMED;
            case 5:
                return EXPIRED;
            default:
                return UNKNOWN;
        }
    }

    public int getValue() {
        return value;
    }
}
