/*
 * Builds a ScheduleItem for each recurrence type and checks the Quartz cron string that
 * CronStringBuilder.from produces.
 */
package com.hp.cmx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.cmx.model.metadata.ScheduleDaysOfWeek;
import com.hp.cmx.model.metadata.ScheduleItem;
import com.hp.cmx.model.metadata.ScheduleRecurrenceType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.quartz.CronExpression;

public class CronStringBuilderTest {

    /**
     * Every expected string is also checked with Quartz's own parser, so a wrong expectation
     * cannot pass.
     */
    private static String cron(ScheduleItem.Builder item) throws Exception {
        String cron = new CronStringBuilder().from(item.build());
        assertTrue(cron, CronExpression.isValidExpression(cron));
        return cron;
    }

    @Test
    public void eachRecurrenceKindGivesItsQuartzCronString() throws Exception {
        // Seconds 10, minutes 9, hours 8, day 7 and month 5 come from the start date, and the year
        // is fixed to 2016, so the schedule fires once.
        assertEquals("10 9 8 7 5 ? 2016", cron(new ScheduleItem.Builder()
                .recurrenceType(ScheduleRecurrenceType.ONCE).startDate("2016-05-07T08:09:10.000Z")));
        // Minutes start at 15 with a step of 5, within hours 8 to 17. The end minute of 45 does
        // not appear in the string.
        assertEquals("0 15/5 8-17 * * ? *", cron(new ScheduleItem.Builder()
                .recurrenceType(ScheduleRecurrenceType.EVERY_MIN).everyNth(5)
                .startRecurTime("8:15").endRecurTime("17:45")));
        // Hours start at 9 with a step of 2. Day of month is '?' because days of the week are
        // given.
        assertEquals("0 30 9/2 ? * MON,WED *", cron(new ScheduleItem.Builder()
                .recurrenceType(ScheduleRecurrenceType.HOURLY).everyNth(2).startRecurTime("9:30")
                .daysOfWeek(Arrays.asList(ScheduleDaysOfWeek.MON, ScheduleDaysOfWeek.WED))));
        // An empty day list gives every day, so day of week becomes '?' instead.
        assertEquals("0 0 22 * * ? *", cron(new ScheduleItem.Builder()
                .recurrenceType(ScheduleRecurrenceType.DAILY).startRecurTime("22:00")
                .daysOfWeek(Collections.<ScheduleDaysOfWeek>emptyList())));
        assertEquals("0 5 6 ? * SAT,SUN *", cron(new ScheduleItem.Builder()
                .recurrenceType(ScheduleRecurrenceType.WEEKLY).startRecurTime("6:05")
                .daysOfWeek(Arrays.asList(ScheduleDaysOfWeek.SAT, ScheduleDaysOfWeek.SUN))));
    }

    @Test(expected = java.text.ParseException.class)
    public void itemWithoutRecurrenceIsRejected() throws Exception {
        new CronStringBuilder().from(new ScheduleItem.Builder().startRecurTime("6:05").build());
    }
}
