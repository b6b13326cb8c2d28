/*
 * Lists what a backup rule does with the files it matches. Each constant has a fixed integer code,
 * and fromValue turns a code back into its constant.
 */
package com.hp.cmx.model.policy.backup;

public enum BackupAction {
    UNKNOWN(0),
    INCLUDE(1),
    EXCLUDE(2);

    private int value;

    BackupAction(int value) {
        this.value = value;
    }

    /**
     * Codes outside 0 to 2 throw IllegalArgumentException. For example, 3 is rejected rather than
     * mapped to UNKNOWN.
     */
    public static BackupAction fromValue(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return INCLUDE;
            case 2:
                return EXCLUDE;
            default:
                throw new IllegalArgumentException("Invalid value for BackupAction: " + value);
        }
    }

    public int getValue() {
        return this.value;
    }
}
