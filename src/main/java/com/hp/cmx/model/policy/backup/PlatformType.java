package com.hp.cmx.model.policy.backup;

/**
 * Platform types with their integer ids.
 */
public enum PlatformType {

    /**
     * Unknown type.
     */
    UNKNOWN(0),

    /**
     * All platforms.
     */
    ALL(1),

    /**
     * Windows platforms.
     */
    WINDOWS(2),

    /**
     * Mac platforms.
     */
    MAC(3),

    /**
     * Android platforms.
     */
    ANDROID(4),

    /**
     * iOS platforms.
     */
    IOS(5);

    /**
     * Integer id of the PlatformType.
     */
    private int value;

    /**
     * Constructor for PlatformType.
     *
     * @param value
     *         integer id of the PlatformType
     */
    PlatformType(int value) {
        // Ids are explicit, so reordering the constants does not change them. fromValue(int) must
        // stay in step with these ids.
        this.value = value;

    }

    /**
     * Get PlatformType from integer value.
     *
     * @param value
     *         integer value to convert
     * @return PlatformType corresponding to integer value.
     */
    public static PlatformType fromValue(int value) {

        PlatformType type = null;

        // Ids outside 0 to 5 throw instead of mapping to UNKNOWN.
        switch (value) {
            case 0:
                type = UNKNOWN;
                break;
            case 1:
                type = ALL;
                break;
            case 2:
                type = WINDOWS;
                break;
            case 3:
                type = MAC;
                break;
            case 4:
                type = ANDROID;
                break;
            case 5:
                type = IOS;
                break;
            default:
                throw new IllegalArgumentException("Invalid value for PlatformType: "
                        + value);
        }
        return type;
    }

    /**
     * Get PlatformType from its name.
     *
     * @param value
     *         name to convert
     * @return PlatformType corresponding to the name.
     */
    public static PlatformType fromValue(String value) {

        PlatformType type = null;

        // Matching is exact and case-sensitive, so "windows" throws. A null name throws
        // NullPointerException from the switch before any case is tried.
        switch (value) {
            case "UNKNOWN":
                type = UNKNOWN;
                break;
            case "ALL":
                type = ALL;
                break;
            case "WINDOWS":
                type = WINDOWS;
                break;
            case "MAC":
                type = MAC;
                break;
            case "ANDROID":
                type = ANDROID;
                break;
            case "IOS":
                type = IOS;
                break;
            default:
                throw new IllegalArgumentException("Invalid value for PlatformType: "
                        + value);
        }
        return type;
    }

    public int getValue() {
        return value;
    }
}
