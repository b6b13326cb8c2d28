package com.hp.cmx.model.policy;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Possible policy statuses.
 */
@JsonFormat(shape=JsonFormat.Shape.STRING)
public enum PolicyStatus {
    
    /**
     * Unknown status.
     */
    UNKNOWN(0),
    /**
     * Indicates that the policy is in draft status.
     */
    DRAFT(1),
    /**
     * Indicates that the policy is published.
     */
    PUBLISHED(2),
    /**
     * Indicates that the policy is deleted.
     */
    DELETED(3);

    private int value;

    /**
     * With the STRING format, JSON carries the names, e.g. "DRAFT", not these integers.
     */
    private PolicyStatus(final int value) {
        this.value = value;
    }

    /**
     * The integer value of this enumeration.

     * @return the integer value of the enumeration.
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the enumeration value that matches the integer value provided.
     *
     * @param value the integer value.
     * @return the enumeration that matches that value.
     */
    public static PolicyStatus fromValue(final int value) {
        // Inverse of getValue. Any other number throws, so a new constant needs its own case here.
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return DRAFT;
            case 2:
                return PUBLISHED;
            case 3:
                return DELETED;
            default:
                throw new IllegalArgumentException("Invalid value for PolicyStatus: " + value);
        }
    }
}
