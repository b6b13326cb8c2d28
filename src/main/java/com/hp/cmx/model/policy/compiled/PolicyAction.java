package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * An enum defining the values for the "action" policy field.
 * 
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum PolicyAction {
    /**
     * UNKNOWN is what the rule builders use when no action is set. JSON uses the constant names
     * because of the STRING shape.
     */
    UNKNOWN(0), ACCEPT(1), REJECT(2), WARN(3), LIMIT(4);

    private int value;

    /**
     * Default Constructor.
     * 
     * @param value
     *            - The integer based value for this enum.
     */
    private PolicyAction(int value) {
        this.value = value;
    }

    /**
     * Get the {@link PolicyAction} instance corresponding to a given integer
     * value.
     * 
     * @param value
     *            - The integer based value for this enum.
     * @return The {@link PolicyAction} value which maps to the given integer
     *         value.
     */
    public static PolicyAction fromValue(int value) {
        // Any value outside 0..4 throws IllegalArgumentException rather than falling back to
        // UNKNOWN.
        switch (value) {
        case 0:
            return UNKNOWN;
        case 1:
            return ACCEPT;
        case 2:
            return REJECT;
        case 3:
            return WARN;
        case 4:
            return LIMIT;
        default:
            throw new IllegalArgumentException(
                    "Invalid value for PolicyAction: " + value);
        }
    }

    /**
     * @return the integer value for the {@link PolicyAction}.
     */
    public int getValue() {
        return value;
    }

}
