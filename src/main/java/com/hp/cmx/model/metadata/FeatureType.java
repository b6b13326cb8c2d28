package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Features a product can carry. The codes are those of com.hp.sync.common.model.FeatureType,
 * plus COLLABORATION (3, beside the PPS product code) and CUSTOMER_MANAGED_KEYS (13). JSON uses
 * the constant name. UNKNOWN (0) is the parent code of a top-level feature.
 */
@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum FeatureType {
    UNKNOWN(0),
    BACKUP(1),
    SERVER_PROTECTION(2),
    COLLABORATION(3),
    SYNC_SHARE(11),
    CUSTOMER_IDENTITY_PROVIDER(12),
    CUSTOMER_MANAGED_KEYS(13),
    CONTENT_AWARE_SHARING(21),
    FULL_TEXT_SEARCH(22);

    private final int value;

    FeatureType(final int value) {
        this.value = value;
    }

    /**
     * Any code not listed throws IllegalArgumentException.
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
            default:
                throw new IllegalArgumentException("Invalid value for FeatureType: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
