/*
 * Lists the kinds of asset change, each with an integer code. JSON carries the constant name
 * because of the STRING shape, while fromValue and getValue convert to and from the integer code.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape=JsonFormat.Shape.STRING)    // serialize/de-serialize as string
public enum ChangeType
{
    UNKNOWN              (0),
    ASSET_CREATED        (1),
    ASSET_MODIFIED       (2),
    ASSET_DELETED        (3),
    ASSET_MOVED          (4);
    
    private int value;

    private ChangeType(int value)
    {
        this.value = value;
    }
    
    public static ChangeType fromValue(int value)
    {
        // Accepts only the codes 0 to 4; fromValue(5) throws IllegalArgumentException instead of
        // falling back to UNKNOWN.
        switch (value) {
        case 0: return UNKNOWN;
        case 1: return ASSET_CREATED;
        case 2: return ASSET_MODIFIED;
        case 3: return ASSET_DELETED;
        case 4: return ASSET_MOVED;
        default:
            throw new IllegalArgumentException("Invalid value for ChangeType: " + value);
        }
    }

    public int getValue()
    {
        return value;
    }
}
