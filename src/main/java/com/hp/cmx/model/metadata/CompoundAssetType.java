/*
 * Lists the roles an asset can take in a compound asset, each with an integer code and a lowercase
 * name. JSON carries the constant name, and fromValue maps codes to constants. fromString and
 * isValid match the names without regard to case.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape=JsonFormat.Shape.STRING)    // serialize/de-serialize as string
public enum CompoundAssetType
{
    UNKNOWN              (0),
    ROOT                 (1), 
    CONSTITUENT          (2),
    CONSTITUENTROOT      (3);
    
    private int value;

    private static final String UNKNOWN_STRING         = "unknown";
    private static final String ROOT_STRING            = "root";
    private static final String CONSTITUENT_STRING     = "constituent";
    private static final String CONSTITUENTROOT_STRING = "constituentroot";

    private CompoundAssetType(int value)
    {
        this.value = value;
    }
    
    public static CompoundAssetType fromValue(int value)
    {
        // Unlike fromString, unmatched input doesn't throw: any code other than 1 to 3 gives
        // UNKNOWN, so fromValue(7) returns UNKNOWN.
        switch (value) {
        case 1: return ROOT;
        case 2: return CONSTITUENT;
        case 3: return CONSTITUENTROOT;
        default: return UNKNOWN;
        }
    }
    
    public static CompoundAssetType fromString(String value)
    {
        // Lowercasing first lets "Root" and "ROOT" both map to ROOT; a null value throws
        // NullPointerException here.
        String lowerCaseString = value.toLowerCase(); 
        switch (lowerCaseString) {
        case UNKNOWN_STRING:         return UNKNOWN;
        case ROOT_STRING:            return ROOT;
        case CONSTITUENT_STRING:     return CONSTITUENT;
        case CONSTITUENTROOT_STRING: return CONSTITUENTROOT;
        default:
            throw new IllegalArgumentException("Invalid value for CompoudAssetType: " + value);
        }
    }
    
    /**
     * Checks the same four names as fromString, ignoring case, so callers can test a string before
     * converting it; null throws NullPointerException.
     */
    public static boolean isValid(String value)
    {
        if (value.equalsIgnoreCase(UNKNOWN_STRING)         ||
            value.equalsIgnoreCase(ROOT_STRING)            || 
            value.equalsIgnoreCase(CONSTITUENT_STRING)     ||
            value.equalsIgnoreCase(CONSTITUENTROOT_STRING) ) {
            return true;
        }
        return false;
    }
    
    public int getValue()
    {
        return value;
    }
}
