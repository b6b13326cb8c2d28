/*
 * Tests NotificationStorage against the admin database: template lookup by name, and the life of a
 * retry record from insert through claim to delete. The record is inserted as Failed with a due
 * time long past, claimed under a status unique to the run, read back through
 * NotificationDao.retrieveFailedNotification, then deleted. A random address and status label tell
 * this run's record apart from others in the shared table.
 */
package com.hp.sync.notification.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.notification.dataaccess.NotificationDao;
import com.hp.test.TestSettings;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Email templates and retry records in the PostgreSQL admin database that .ci/service-postgres.sh
 * starts.
 */
public class NotificationStorageTest {
    private final NotificationStorage storage = new NotificationStorage();

    @BeforeClass
    public static void settings() {
        TestSettings.load();
    }

    @Test
    public void templatesAreReadByName() {
        String template = storage.retrieveNotificationTemplate("reportingjobsuccess");
        // The template must have a Subject followed by a Body containing ${ReportName!""}; (?s)
        // lets .+ span line breaks, and the template itself is the failure message.
        assertTrue(template, template.matches("(?s)<Subject>.+</Subject><Body>.+\\$\\{ReportName!\"\"}.+</Body>"));
        // An unknown name yields null rather than an exception.
        assertNull(storage.retrieveNotificationTemplate("no such template"));
    }

    @Test
    public void retryRecordIsClaimedOnceDueAndDeleted() throws Exception {
        String info = "{\"To\":\"" + UUID.randomUUID() + "@example.com\"}";
        // The status label is "claimed " plus the first 8 characters of a random UUID, so no other
        // run uses it.
        String claimed = "claimed " + UUID.randomUUID().toString().substring(0, 8);
        // 86400000 ms is one day after the epoch, so the record is due long before any cut-off
        // used below.
        storage.insertFailedNotification("resetpassword", info, "Failed", "localhost", new Timestamp(86400000L));
        // as the retry job does: claim due records until none is left; each is claimed once
        HashMap<String, String> record;
        do {
            // The cut-off is now plus 300000 ms, five minutes ahead; if null comes back before
            // this run's record, record.get below throws and fails the test.
            record = storage.updateAndSelect(new Timestamp(System.currentTimeMillis() + 300000L), claimed, "retry-host");
        } while (record != null && !info.equals(record.get("NotificationInfo")));
        assertEquals("resetpassword", record.get("NotificationType"));
        // the newest record of that status is this one, and then it is gone
        assertEquals(info, failed(claimed).get("NotificationInfo"));
        storage.delete(record.get("NotificationId"));
        HashMap<String, String> newest = failed(claimed);
        // After deletion either nothing has this status or the newest is some other record.
        assertTrue(newest == null || !info.equals(newest.get("NotificationInfo")));
    }

    private static HashMap<String, String> failed(String status) throws Exception {
        return DataAccessor.executeAndClose(AdminDbContextBuilder.buildDbContext(),
                (context, connection) -> NotificationDao.retrieveFailedNotification(context, connection, status));
    }
}
