package com.hp.cmx.model.indexer;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * State of a customer's text index (INDEX_STATE in the text index table). JSON carries the
 * constant name.
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum TextIndexStatus {
    UNKNOWN(0),
    ACTIVE(1),
    INACTIVE(2);

    private final int value;

    TextIndexStatus(final int value) {
        this.value = value;
    }

    /**
     * Any code outside 0 to 2 throws IllegalArgumentException.
     */
    public static TextIndexStatus fromValue(final int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return ACTIVE;
            case 2:
                return INACTIVE;
            default:
                throw new IllegalArgumentException("Invalid value for TextIndexStatus: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
