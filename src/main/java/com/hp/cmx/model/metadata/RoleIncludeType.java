/*
 * Maps role include types to fixed integer codes and to lowercase strings, and back again.
 * fromValue and fromString throw IllegalArgumentException for anything that does not match.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Include type for roles, serialized as a string.
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum RoleIncludeType {
    UNKNOWN(0),
    ALL(1),
    CAN_ASSIGN(2);

    private static final String UNKNOWN_STRING      = "unknown";
    private static final String ALL_STRING          = "all";
    private static final String CANASSIGN_STRING    = "can_assign";

    /**
     * Numeric code returned by getValue and read back by fromValue; each constant sets it
     * explicitly rather than taking it from the ordinal.
     */
    private final int value;

    // Private constructor
    private RoleIncludeType(int value) {
        this.value = value;
    }

    public static RoleIncludeType fromValue(final int value) {
        switch (value) {
            case 0:
                return UNKNOWN;

            case 1:
                return ALL;

            case 2:
                return CAN_ASSIGN;

            default:
                throw new IllegalArgumentException("Invalid value for RoleIncludeType: " + value);
        }
    }

    public static RoleIncludeType fromString(final String value) {
        // Lowercasing makes matching case-insensitive, so "ALL" and "All" both give ALL. A null
        // argument throws NullPointerException here.
        String lowerCaseString = value.toLowerCase();

        switch (lowerCaseString) {
            case UNKNOWN_STRING:
                return UNKNOWN;

            case ALL_STRING:
                return ALL;

            case CANASSIGN_STRING:
                return CAN_ASSIGN;

            default:
                throw new IllegalArgumentException("Invalid value for RoleIncludeType: " + value);
        }
    }

    public static boolean isValid(String value) {
        // Only "all" and "can_assign" pass, in any case. "unknown" is rejected here even though
        // fromString accepts it, and null throws NullPointerException.
        return value.equalsIgnoreCase(ALL_STRING)
                || value.equalsIgnoreCase(CANASSIGN_STRING);
    }

    public int getValue() {
        return this.value;
    }
}
