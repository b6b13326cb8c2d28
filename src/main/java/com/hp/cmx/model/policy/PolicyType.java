package com.hp.cmx.model.policy;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Possible policy types.
 */
@JsonFormat(shape=JsonFormat.Shape.STRING)
public enum PolicyType {
    
    /**
     * The type-id resolver writes this name for a policy with no type. It also falls back to the
     * base Policy class for it.
     */
    UNKNOWN(0),
    /**
     * Indicates that this policy is a synchronization policy.
     */
    SYNC(1),
    /**
     * Indicates that this policy is a sharing scope policy.
     */
    SHARING_SCOPE(2),
    /**
     * Indicates that this policy is a sharing policy.
     */
    SHARING(3),
    /**
     * Indicates that this policy is a backup policy.
     */
    BACKUP(4),
    /**
     * Indicates that this policy is a retention policy.
     */
    RETENTION(5),
    /**
     * Indicates that this policy is a server backup policy.
     */
    SERVERBACKUP(6),
    /**
     * Indicates that this policy is a retention individual policy.
     */
    RETENTION_INDIVIDUAL(7),
    /**
     * Indicates that this policy is a retention session policy.
     */
    RETENTION_SESSION(8),
    /**
     * Indicates that this policy is a SYSTEM_RESOURCE policy.
     */
    SYSTEM_RESOURCE(9);

    private int value;

    /**
     * The constant names are the JSON values and the policy type ids, so renaming one changes the
     * serialized form and breaks the resolver's name matching.
     */
    private PolicyType(final int value) {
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
    public static PolicyType fromValue(final int value) {
        // Must stay in step with the constructor values; e.g. 7 maps to RETENTION_INDIVIDUAL. Any
        // number outside 0 to 9 throws.
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return SYNC;
            case 2:
                return SHARING_SCOPE;
            case 3:
                return SHARING;
            case 4:
                return BACKUP;
            case 5:
                return RETENTION;
            case 6:
                return SERVERBACKUP;
            case 7:
                return RETENTION_INDIVIDUAL;
            case 8:
                return RETENTION_SESSION;
            case 9:
                return SYSTEM_RESOURCE;
            default:
                throw new IllegalArgumentException("Invalid value for PolicyType: " + value);
        }
    }
}
