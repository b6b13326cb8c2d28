/*
 * Lists rule lock states, each with a fixed integer code that getValue returns and fromValue maps
 * back to the constant.
 */
package com.hp.cmx.model.policy.rules;

public enum PolicyRuleLockStatus {
    UNKNOWN(0),
    UNLOCKED(1),
    LOCKED(2),
    SYSTEM(3);

    private int value;

    private PolicyRuleLockStatus(int value) {
        this.value = value;
    }

    /**
     * Reverses getValue for codes 0 through 3; any other integer throws IllegalArgumentException
     * rather than returning UNKNOWN.
     */
    public static PolicyRuleLockStatus fromValue(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return UNLOCKED;
            case 2:
                return LOCKED;
            case 3:
                return SYSTEM;
            default:
                throw new IllegalArgumentException("Invalid value for PolicyRuleLockStatus: " + value);
        }
    }

    public int getValue() {
        return this.value;
    }
}
