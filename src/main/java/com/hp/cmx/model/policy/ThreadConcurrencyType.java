package com.hp.cmx.model.policy;

/**
 * The thread concurrency types supported.
 */
public enum ThreadConcurrencyType {
    /**
     * Unknown type.
     */
    UNKNOWN(0),
    /**
     * Standard concurrency thread limit.
     */
    STANDARD(1),
    /**
     * Express concurrency thread limit.
     */
    EXPRESS(2);

    private int value;

    /**
     * There is no JsonFormat on this enum, unlike PolicyStatus and PolicyType.
     */
    private ThreadConcurrencyType(int value) {
        this.value = value;
    }

    /**
     * The integer value of this enumeration.
     *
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
    public static ThreadConcurrencyType fromValue(int value) {
        // Inverse of getValue. Any other number throws, so a new constant needs its own case here.
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return STANDARD;
            case 2:
                return EXPRESS;
            default:
                throw new IllegalArgumentException("Invalid value for ThreadConcurrencyType: " + value);
        }
    }
}
