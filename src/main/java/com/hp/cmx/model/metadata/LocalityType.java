/*
 * Maps locality types to and from integer codes and lowercase names, and serializes each constant
 * by its name as a JSON string. The integer lookup falls back to UNKNOWN, while the string lookup
 * rejects names it does not know.
 */
package com.hp.cmx.model.metadata;

import static com.fasterxml.jackson.annotation.JsonFormat.Shape.STRING;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = STRING)
public enum LocalityType {
    UNKNOWN(0), DEFAULT(1), SHARING(2), COLLABORATION(3);

    private static final String UNKNOWN_STRING = "unknown";
    private static final String DEFAULT_STRING = "default";
    private static final String SHARING_STRING = "sharing";
    private static final String COLLABORATION_STRING = "collaboration";

    private int value;

    private LocalityType(int value) {
        this.value = value;
    }

    /**
     * Any code outside 0 to 3 falls back to UNKNOWN instead of failing, so 7 gives UNKNOWN.
     */
    public static LocalityType fromValue(int value) {
        switch (value) {
            case 0 :
                return UNKNOWN;
            case 1 :
                return DEFAULT;
            case 2 :
                return SHARING;
            case 3 :
                return COLLABORATION;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Matching ignores case, so "Sharing" gives SHARING. An unrecognized string throws
     * IllegalArgumentException, and a null string throws NullPointerException from toLowerCase.
     */
    public static LocalityType fromString(final String value) {
        String lowerCaseString = value.toLowerCase();
        switch (lowerCaseString) {
            case UNKNOWN_STRING:
                return UNKNOWN;
            case DEFAULT_STRING:
                return DEFAULT;
            case SHARING_STRING:
                return SHARING;
            case COLLABORATION_STRING:
                return COLLABORATION;
            default:
                throw new IllegalArgumentException("Invalid value for LocalityType: " + value);
        }
    }

    /**
     * Accepts only "unknown" and "default", ignoring case, so "sharing" returns false even though
     * fromString accepts it. A null argument throws NullPointerException.
     */
    public static boolean isValid(String type) {
        if (type.equalsIgnoreCase(UNKNOWN_STRING)|| type.equalsIgnoreCase(DEFAULT_STRING)) {
            return true;
        } else {
            return false;
        }
    }

    public int getValue() {
        return value;
    }

}
