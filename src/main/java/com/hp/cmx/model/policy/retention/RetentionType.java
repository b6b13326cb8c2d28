/*
 * Lists the retention types, each with a numeric code and a lowercase string form. fromValue and
 * fromString convert codes or strings into constants and throw IllegalArgumentException for
 * anything else. isValid makes the same string check without throwing.
 */
package com.hp.cmx.model.policy.retention;

public enum RetentionType
{
    UNKNOWN(0),
    CMX(1),
    SP(2);

    private static final String UNKNOWN_STRING = "unknown";
    private static final String CMX_STRING = "cmx";
    private static final String SP_STRING = "sp";

    private int value;

    private RetentionType(final int value)
    {
        this.value = value;
    }

    /**
     * Example: 2 returns SP, while 3 or -1 throws IllegalArgumentException.
     */
    public static RetentionType fromValue(int value)
    {
        switch (value)
        {
            case 0:
                return UNKNOWN;
            case 1:
                return CMX;
            case 2:
                return SP;
            default:
                throw new IllegalArgumentException("Invalid value for RetentionType : " + value);
        }
    }

    /**
     * Lowercases the input before matching, so "CMX" and "Cmx" both return CMX. A null argument
     * throws NullPointerException at toLowerCase.
     */
    public static RetentionType fromString(final String value)
    {
        final String lowerCaseString = value.toLowerCase();
        switch (lowerCaseString)
        {
            case UNKNOWN_STRING:
                return UNKNOWN;
            case CMX_STRING:
                return CMX;
            case SP_STRING:
                return SP;
            default:
                throw new IllegalArgumentException("Invalid value for RetentionType: " + value);
        }
    }

    /**
     * Accepts the same three strings as fromString, ignoring case; for example, "Sp" gives true
     * and "cmx2" gives false. A null argument throws NullPointerException.
     */
    public static boolean isValid(final String value) {
        boolean result = false;
        if((!value.equalsIgnoreCase(UNKNOWN_STRING)) && (!value.equalsIgnoreCase(CMX_STRING)) && (!value.equalsIgnoreCase(SP_STRING))) {
            result = false;
        }
        else
            result = true;

        return result;
    }

    public int getValue()
    {
        return value;
    }
}
