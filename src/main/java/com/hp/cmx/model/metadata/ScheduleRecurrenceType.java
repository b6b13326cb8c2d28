/*
 * Lists the kinds of schedule recurrence, each tied to an int code. fromValue maps codes 0 to 4
 * back to constants and throws IllegalArgumentException for any other, such as 5 or -1.
 */
package com.hp.cmx.model.metadata;

public enum ScheduleRecurrenceType {
    ONCE(0),
    EVERY_MIN(1),
    HOURLY(2),
    DAILY(3),
    WEEKLY(4);


    private int value;

    ScheduleRecurrenceType(int value) {
        this.value = value;
    }

    /**
     * The codes are repeated in this switch, so a new constant also needs a case here.
     */
    public static ScheduleRecurrenceType fromValue(int value) {
        switch (value) {
            case 0:
                return ONCE;
            case 1:
                return EVERY_MIN;
            case 2:
                return HOURLY;
            case 3:
                return DAILY;
            case 4:
                return WEEKLY;
            default:
                throw new IllegalArgumentException("Invalid value for ScheduleRecurrenceType : " + value);
        }
    }
}
