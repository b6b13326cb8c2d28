/*
 * Stores schedules through ScheduleStorage and reads them back by schedule id, passing a realm set
 * and the admin id. Items come back in the order given, each with its recurrence type, the owning
 * schedule id and a cron expression equal to what CronStringBuilder.from builds for it. Creating a
 * schedule with two items of one name throws CoreConflictException, and an unknown schedule id
 * throws ObjectNotFoundException.
 */
package com.hp.cmx.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.Schedule;
import com.hp.cmx.model.metadata.ScheduleDaysOfWeek;
import com.hp.cmx.model.metadata.ScheduleItem;
import com.hp.cmx.model.metadata.ScheduleRecurrenceType;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.util.CronStringBuilder;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.test.TestSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Schedules and their items in the PostgreSQL admin database that .ci/service-postgres.sh starts.
 */
public class ScheduleStorageTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own admin id and
     * realm set.
     */
    private final ScheduleStorage schedules = new ScheduleStorage();
    private final Id admin = IdGenerator.newId();
    private final Set<Id> realms = Collections.singleton(IdGenerator.newId());

    @BeforeClass
    public static void settings() {
        TestSettings.load();
    }

    @Test
    public void itemsReadBackWithTheirCronStrings() throws Exception {
        // Daily at 23:30 on Monday and Friday becomes "0 30 23 ? * MON,FRI *": second 0, minute
        // 30, hour 23, no day of month, every month, those weekdays, any year.
        ScheduleItem nightly = new ScheduleItem.Builder().name("nightly").recurrenceType(ScheduleRecurrenceType.DAILY)
                .startRecurTime("23:30").daysOfWeek(Arrays.asList(ScheduleDaysOfWeek.MON, ScheduleDaysOfWeek.FRI)).build();
        // Runs every second hour from 8:15; its cron form is checked only against
        // CronStringBuilder.
        ScheduleItem hourly = new ScheduleItem.Builder().name("hourly").recurrenceType(ScheduleRecurrenceType.HOURLY)
                .startRecurTime("8:15").everyNth(2).build();
        // create returns the schedule with both items.
        Schedule created = schedules.create(schedule("office hours", nightly, hourly));
        assertEquals(2, created.getScheduleItems().size());

        // Read back with the same admin that is recorded as creator.
        Schedule read = schedules.retrieveByScheduleId(created.getScheduleId(), realms, admin);
        assertEquals("office hours", read.getName());
        assertEquals(admin, read.getCreatedBy().getId());
        List<ScheduleItem> items = read.getScheduleItems();
        assertEquals(2, items.size());
        // Items keep the order they were given in: nightly first, hourly second.
        assertEquals("nightly", items.get(0).getName());
        assertEquals(new CronStringBuilder().from(nightly), items.get(0).getCronExpression());
        assertEquals("0 30 23 ? * MON,FRI *", items.get(0).getCronExpression());
        assertEquals(ScheduleRecurrenceType.DAILY, items.get(0).getRecurrenceType());
        assertEquals(new CronStringBuilder().from(hourly), items.get(1).getCronExpression());
        // Each item read back carries the id of the schedule it belongs to.
        assertEquals(created.getScheduleId(), items.get(1).getScheduleId());
    }

    @Test
    public void itemNamesAreUniqueAndUnknownSchedulesAreNotFound() {
        ScheduleItem weekly = new ScheduleItem.Builder().name("weekly").recurrenceType(ScheduleRecurrenceType.WEEKLY)
                .startRecurTime("6:00").daysOfWeek(Collections.singletonList(ScheduleDaysOfWeek.SUN)).build();
        try {
            // The same item is passed twice, so both are named weekly. fail's AssertionError
            // escapes the CoreConflictException catch.
            schedules.create(schedule("twice", weekly, weekly));
            fail("two items of one name");
        } catch (CoreConflictException expected) {
        }
        try {
            // A freshly generated id matches no stored schedule.
            schedules.retrieveByScheduleId(IdGenerator.newId(), realms, admin);
            fail("unknown schedule found");
        } catch (ObjectNotFoundException expected) {
        }
    }

    /**
     * Each schedule gets a new schedule id and parent reference, with the admin as creator and
     * last modifier.
     */
    private Schedule schedule(String name, ScheduleItem... items) {
        UserObjectRef user = new UserObjectRef.Builder().id(admin).build();
        return new Schedule.Builder().scheduleId(IdGenerator.newId()).name(name).description("test schedule")
                .parent(new BaseObjectRef.Builder().id(IdGenerator.newId()).build()).createdBy(user).modifiedBy(user)
                .scheduleItems(Arrays.asList(items)).build();
    }
}
