/*
 * Lists the possible outcomes of restoring an asset, each tied to a fixed numeric code. Because of
 * the STRING shape, Jackson writes the constant name, such as "PENDING", not the number. fromValue
 * maps a code back to its constant, and getValue returns it.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum RestoreAssetStatus {
    
    UNKNOWN(0),
    PENDING(1),
    SUCCESS(2),
    FAILED(3);
    
    private int value;
    
    RestoreAssetStatus(int value) {
        this.value = value;
    }
    
    /**
     * Maps codes 0 to 3 to their constants, for example 2 to SUCCESS; any other code, such as 4 or
     * -1, throws IllegalArgumentException.
     */
    public static RestoreAssetStatus fromValue(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return PENDING;
            case 2:
                return SUCCESS;
            case 3:
                return FAILED;
            default:
                throw new IllegalArgumentException("Invalid value for RestoreAssetStatus: " +
                    value);
        }
    }
    
    public int getValue() {
        return value;
    }
}
