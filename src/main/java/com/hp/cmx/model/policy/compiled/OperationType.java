package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Enum to define the operations supported by the compiled policy engine.
 * 
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum OperationType {
    /**
     * These codes form the first part of EffectivePolicyId strings, so renumbering changes
     * existing ids. Declaration order also drives EffectivePolicyId.compareTo.
     */
    UNKNOWN(0), SYNC_UPLOAD(1), SYNC_DOWNLOAD(2), SYNC_VIEW(3), SHARE(4), BACKUP(
            5), BACKUP_VIEW(6), BACKUP_DOWNLOAD(7), RESOURCE_USAGE(8);

    private int value;

    /**
     * Default Constructor.
     * 
     * @param value
     *            - The integer based value for this enum.
     */
    private OperationType(int value) {
        this.value = value;
    }

    /**
     * Get the {@link OperationType} instance corresponding to a given integer
     * value.
     * 
     * @param value
     *            - The integer based value for this enum.
     * @return The Enum value which maps to the given integer value.
     */
    public static OperationType fromValue(int value) {
        // Any value outside 0..8 throws IllegalArgumentException, which EffectivePolicyId.isValid
        // relies on to reject unknown codes.
        switch (value) {
        case 0:
            return UNKNOWN;
        case 1:
            return SYNC_UPLOAD;
        case 2:
            return SYNC_DOWNLOAD;
        case 3:
            return SYNC_VIEW;
        case 4:
            return SHARE;
        case 5:
            return BACKUP;
        case 6:
            return BACKUP_VIEW;
        case 7:
            return BACKUP_DOWNLOAD;
        case 8:
            return RESOURCE_USAGE;
        default:
            throw new IllegalArgumentException(
                    "Invalid value for OperationType: " + value);
        }
    }

    /**
     * @return the integer value corresponding to the given enum value.
     */
    public int getValue() {
        return value;
    }
}
