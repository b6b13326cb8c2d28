/*
 * Lists the upload states, each paired with the integer stored for it. fromValue maps a stored
 * integer back to its constant, and JSON carries the constant's name.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * The state an upload has.
 *
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum UploadStatus {
    UNKNOWN(0),
    IN_PROGRESS(1),
    TERMINATED(2);

    private int value;

    UploadStatus(final int value) {
        this.value = value;
    }

    public static UploadStatus fromValue(final int value) {
        switch(value) {
            case 0: return UNKNOWN;
            case 1: return IN_PROGRESS;
            case 2: return TERMINATED;
            // An unknown number throws rather than falling back to UNKNOWN.
            default: throw new IllegalArgumentException("No enum constant for value " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
