/*
 * Numeric codes 0 to 5 for how a restriction applies; fromValue and getValue convert between a
 * code and its constant.
 */
package com.hp.cmx.model.policy.restrictions;

public enum RestrictionType {
    UNKNOWN(0),
    ALLOW(1),
    PREVENT(2),
    WHITELIST(3),
    BLACKLIST(4),
    LIMIT(5);

    private int value;

    RestrictionType(final int value) {
        this.value = value;
    }

    /**
     * Any code outside 0 to 5, such as 6 or -1, throws IllegalArgumentException rather than
     * mapping to UNKNOWN.
     */
    public static RestrictionType fromValue(final int value) {
        switch (value) {
        case 0:
            return UNKNOWN;
        case 1:
            return ALLOW;
        case 2:
            return PREVENT;
        case 3:
            return WHITELIST;
        case 4:
            return BLACKLIST;
        case 5:
            return LIMIT;
        }

        throw new IllegalArgumentException("Invalid value for RestrictionType: " + value);
    }

    public int getValue() {

        return this.value;
    }
};
