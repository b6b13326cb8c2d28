package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Enum defining the types of connections for which Sync & Sync Upload Rules can
 * be defined.
 * 
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
@Deprecated
public enum ConnectionType {
    /**
     * The integer codes are what fromValue and getValue translate between. JSON uses the constant
     * names because of the STRING shape.
     */
    UNKNOWN(0), METERED(1), NONMETERED(2);

    private int value;

    /**
     * Default Constructor.
     * 
     * @param value
     *            - The integer based value for this enum.
     */
    private ConnectionType(int value) {
        this.value = value;
    }

    /**
     * Get the {@link ConnectionType} instance corresponding to a given integer
     * value.
     * 
     * @param value
     *            - The integer based value for this enum.
     * @return The Enum value which maps to the given integer value.
     */
    public static ConnectionType fromValue(int value) {
        // Any value other than 0, 1 or 2 throws IllegalArgumentException.
        switch (value) {
        case 0:
            return UNKNOWN;
        case 1:
            return METERED;
        case 2:
            return NONMETERED;
        default:
            throw new IllegalArgumentException(
                    "Invalid value for ConnectionType: " + value);
        }
    }

    /**
     * @return the integer value corresponding to the given enum value.
     */
    public int getValue() {
        return value;
    }

}
