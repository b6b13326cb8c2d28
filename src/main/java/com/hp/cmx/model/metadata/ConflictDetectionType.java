/*
 * Lists the ways name conflicts can be detected, each with an integer code that fromValue maps to
 * a constant and getValue returns. With no JsonFormat annotation, Jackson uses its default enum
 * handling for this type.
 */
package com.hp.cmx.model.metadata;

public enum ConflictDetectionType
{
    UNKNOWN                               (0),
    NONE                                  (1),
    NAME_CASE_INSENSITIVE                 (2),
    REV_ID_AND_NAME_CASE_INSENSITIVE      (3),
    NAME_OVERRIDE                         (4);
    
    private int value;

    private ConflictDetectionType(int value)
    {
        this.value = value;
    }
    
    public static ConflictDetectionType fromValue(int value)
    {
        // Only the codes 0 to 4 are accepted; any other code, such as 9, throws
        // IllegalArgumentException rather than returning UNKNOWN.
        switch (value) {
        case 0: return UNKNOWN;
        case 1: return NONE;
        case 2: return NAME_CASE_INSENSITIVE;
        case 3: return REV_ID_AND_NAME_CASE_INSENSITIVE;
        case 4: return NAME_OVERRIDE;
        default:
            throw new IllegalArgumentException("Invalid value for ConflictDetectionType: " + value);
        }
    }

    public int getValue()
    {
        return value;
    }
}
