/*
 * Match kinds written as JSON strings, each with an integer code. The reverse lookup is strict and
 * accepts only the codes 0 to 5.
 */
package com.hp.cmx.model.metadata;

import static com.fasterxml.jackson.annotation.JsonFormat.Shape.STRING;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = STRING)
public enum MatchType {

    UNKNOWN(0), ALL(1), FILE_EXT(2), FILENAME_REGEX(3), UNANALYZED(4), CONTAINS_PII(5);

    private int value;

    MatchType(final int value) {
        this.value = value;
    }

    /**
     * Unlike the lenient lookups elsewhere, an unknown code such as 6 throws
     * IllegalArgumentException rather than returning UNKNOWN.
     */
    public static MatchType fromValue(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return ALL;
            case 2:
                return FILE_EXT;
            case 3:
                return FILENAME_REGEX;
            case 4:
                return UNANALYZED;
            case 5:
                return CONTAINS_PII;
            default:
                throw new IllegalArgumentException("Invalid value for MatchType: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
