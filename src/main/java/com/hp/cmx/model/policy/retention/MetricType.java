/*
 * Kinds of metric a retention rule can carry, each tied to a fixed integer code from 0 to 15 so
 * that it can be stored or sent as a number. getValue gives a constant's code, and fromValue maps
 * a code back to its constant, throwing for any code outside that range.
 */
package com.hp.cmx.model.policy.retention;

/*!
 *  @enum Contains all the types of metric a retention rule can have.
 */
public enum MetricType {
    UNKNOWN(0),
    RECENT_VERSIONS(1),
    DAILY(2),
    WEEKLY(3),
    MONTHLY(4),
    QUARTERLY(5),
    YEARLY(6),
    DELETED_ASSETS_RETENTION_DAYS(7),
    RECENT_VERSION_HWM(8),
    DAILY_HWM(9),
    MOST_RECENT_MAX_TIME_FRAME(10),
    MOST_RECENT_MAX_TIME_FRAME_HWM(11),
    WEEKLY_HWM(12),
    MONTHLY_HWM(13),
    QUARTERLY_HWM(14),
    YEARLY_HWM(15);

    /**
     * Each case must stay in step with the constructor arguments below; a constant added without a
     * case here can be created but never read back from its code.
     */
    public static MetricType fromValue(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return RECENT_VERSIONS;
            case 2:
                return DAILY;
            case 3:
                return WEEKLY;
            case 4:
                return MONTHLY;
            case 5:
                return QUARTERLY;
            case 6:
                return YEARLY;
            case 7:
                return DELETED_ASSETS_RETENTION_DAYS;
            case 8:
                return RECENT_VERSION_HWM;
            case 9:
                return DAILY_HWM;
            case 10:
                return MOST_RECENT_MAX_TIME_FRAME;
            case 11:
                return MOST_RECENT_MAX_TIME_FRAME_HWM;
            case 12:
                return WEEKLY_HWM;
            case 13:
                return MONTHLY_HWM;
            case 14:
                return QUARTERLY_HWM;
            case 15:
                return YEARLY_HWM;
            default:
                // Example: fromValue(16) or fromValue(-1) ends here.
                throw new IllegalArgumentException("Invalid value for MetricType: " + value);
        }
    }

    public int getValue() {
        return value;
    }

    private MetricType(int value) {
        this.value = value;
    }

    /**
     * Assigned only by the constructor.
     */
    private int value;
};
