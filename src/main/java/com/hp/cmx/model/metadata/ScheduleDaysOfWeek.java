package com.hp.cmx.model.metadata;

/**
 * Days of a weekly schedule. The names are the cron day names, so CronStringBuilder writes a
 * day's toString straight into the day-of-week field, e.g. "MON,WED".
 */
public enum ScheduleDaysOfWeek {
    SUN,
    MON,
    TUE,
    WED,
    THU,
    FRI,
    SAT
}
