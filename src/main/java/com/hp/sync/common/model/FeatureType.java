package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * An enumeration of all possible FeatureTypes
 *
 */

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum FeatureType {
    /**
     * Numeric values are sparse (0-3, 11-13, 21-23) and unrelated to ordinal(). JSON uses the
     * constant name, e.g. "SYNC_SHARE", not the number or the description.
     */
    UNKNOWN(0, "Unknown"),
    BACKUP(1, "Backup"),
    SERVER_PROTECTION(2, "Server Protection Backup"),
    COLLABORATION(3, "Collaboration"),
    SYNC_SHARE(11, "Sync and Share"),
    CUSTOMER_IDENTITY_PROVIDER(12, "Customer Identity Provider"),
    CUSTOMER_MANAGED_KEYS(13, "Customer Managed Keys"),
    CONTENT_AWARE_SHARING(21, "Content-Aware Sharing"),
    FULL_TEXT_SEARCH(22, "Full Text Search"),
    CONTENT_AWARE_SEARCH(23, "Content-Aware Search");

    private final int value;
    private final String description;

    private static final HashMap<Integer, FeatureType> STATIC_LOOKUP_TABLE = new HashMap<Integer, FeatureType>();

    static {
        for (FeatureType featureType : EnumSet.allOf(FeatureType.class)) {
            STATIC_LOOKUP_TABLE.put(featureType.value, featureType);
        }
    }

    FeatureType(final int value, final String description) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
    
    /**
     * Maps only the listed numbers. Any other value, such as 4 or 14, throws
     * IllegalArgumentException. A new constant needs its own case here, or its value will be
     * rejected.
     */
    public static FeatureType fromValue(final int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return BACKUP;
            case 2:
                return SERVER_PROTECTION;
            case 3:
                return COLLABORATION;
            case 11:
                return SYNC_SHARE;
            case 12:
                return CUSTOMER_IDENTITY_PROVIDER;
            case 13:
                return CUSTOMER_MANAGED_KEYS;
            case 21:
                return CONTENT_AWARE_SHARING;
            case 22:
                return FULL_TEXT_SEARCH;
            case 23:
                return CONTENT_AWARE_SEARCH;
            default:
                throw new IllegalArgumentException("Invalid value for FeatureType: " + value);
        }
    }
}
