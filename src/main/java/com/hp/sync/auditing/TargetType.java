/*
 * Enumerates the kinds of target, each paired with a fixed integer code from 0 to 16. getValue
 * returns the code and fromValue maps it back to the constant.
 */
package com.hp.sync.auditing;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Jackson serializes each constant as its name, for example FILE, rather than its integer code.
 * The codes therefore matter only to callers of getValue and fromValue.
 */
@JsonFormat(shape=JsonFormat.Shape.STRING)
public enum TargetType {
    UNKNOWN(0),
    NONE(1),
    CUSTOMER(2),
    GROUP(3),
    USER(4),
    DEVICE(5),
    FOLDER(6),
    FILE(7),
    UPLOAD(8),
    POLICY(9),
    POLICY_RULE(10),
    SHARE(11),
    SHARED_FILE(12),
    SHARE_RECIPIENT(13),
    PARTNER(14),
    PROFILE(15),
    ASSET(16);

    private int value;

    /**
     * Codes are set explicitly instead of coming from ordinal(), so reordering the constants does
     * not change them.
     */
    TargetType(final int value) {
        this.value = value;
    }

    public static TargetType fromValue(final int value) {
        // fromValue(16) returns ASSET, while 17 or -1 throws IllegalArgumentException. The cases
        // mirror the constructor codes, so any new constant needs a matching case here.
        switch(value) {
            case 0:
                return TargetType.UNKNOWN;
            case 1:
                return TargetType.NONE;
            case 2:
                return TargetType.CUSTOMER;
            case 3:
                return TargetType.GROUP;
            case 4:
                return TargetType.USER;
            case 5:
                return TargetType.DEVICE;
            case 6:
                return TargetType.FOLDER;
            case 7:
                return TargetType.FILE;
            case 8:
                return TargetType.UPLOAD;
            case 9:
                return TargetType.POLICY;
            case 10:
                return TargetType.POLICY_RULE;
            case 11:
                return TargetType.SHARE;
            case 12:
                return TargetType.SHARED_FILE;
            case 13:
                return TargetType.SHARE_RECIPIENT;
            case 14:
                return TargetType.PARTNER;
            case 15:
                return TargetType.PROFILE;
            case 16:
            	return TargetType.ASSET;
            default:
                throw new IllegalArgumentException("Invalid value for TargetType: " + value);
        }
    }

    public int getValue() {
        return this.value;
    }
}
