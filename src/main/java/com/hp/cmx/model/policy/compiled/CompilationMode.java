/*
 * Maps each compilation mode to a fixed integer code and back, while Jackson writes and reads the
 * mode by its constant name rather than its number.
 */
package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum CompilationMode {
    UNKNOWN(0),
    FULL(1),
    CORPORATE(2),
    GROUP(3),
    INHERITED(4);

    private int value;

    CompilationMode(final int value) {
        this.value = value;
    }

    /**
     * Example: fromValue(3) returns GROUP, and any code outside 0 to 4, such as 5 or -1, throws
     * IllegalArgumentException.
     */
    public static CompilationMode fromValue(final int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return FULL;
            case 2:
                return CORPORATE;
            case 3:
                return GROUP;
            case 4:
                return INHERITED;
            default:
                throw new IllegalArgumentException("Invalid value for CompilationMode: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
