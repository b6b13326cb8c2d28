/*
 * Tests that templated emails reach an in-process SMTP server, and that failed sends are stored
 * and then delivered by the scheduled retry job. The one-time setup loads settings, points
 * mail.smtp.port at the server's port and upserts the fileshare template. Each test builds its
 * NotificationInfo through info(), which uses a random recipient address, so received mails and
 * retry records can be filtered to that test alone. Each test starts and stops the server itself,
 * which lets the retry test send while the server is down. retryStatuses finds this test's retry
 * records by the address inside the stored notification text.
 */
package com.hp.sync.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.api.listeners.EmailNotificationListener;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.model.NotificationInfo;
import com.hp.sync.common.model.NotificationType;
import com.hp.sync.common.model.SendStatus;
import com.hp.test.TestSettings;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Templated emails through an in-process GreenMail SMTP server on 127.0.0.1 (javax.mail reads its
 * port from the JVM property mail.smtp.port), templates and retry records in PostgreSQL.
 */
public class EmailNotificationTest {
    /**
     * Port 3025 must match the mail.smtp.port value that settings() sets.
     */
    private static final ServerSetup SMTP = new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
    /**
     * With info("Ann") this template gives the subject "Ann shares report.csv" and the body
     * "<p>Hello for " plus the recipient plus "</p>".
     */
    private static final String TEMPLATE = "<Subject>${FirstName} shares ${FileName}</Subject>"
            + "<Body><p>${Message} for ${To}</p></Body>";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final EmailNotification notification = new EmailNotification();
    private final GreenMail smtp = new GreenMail(SMTP);
    /**
     * JUnit creates a new instance for each test, so each test gets its own address and never sees
     * mails or retry records from other tests or earlier runs.
     */
    private final String to = UUID.randomUUID() + "@example.com";

    @BeforeClass
    public static void settings() throws Exception {
        TestSettings.load();
        // This must be set before any test sends mail.
        System.setProperty("mail.smtp.port", Integer.toString(SMTP.getPort()));
        DataAccessor.executeAndClose(AdminDbContextBuilder.buildDbContext(), (context, connection) -> {
            // The upsert lets reruns replace an existing fileshare template instead of failing on
            // its unique name.
            try (PreparedStatement statement = connection.prepareStatement("insert into notification_templates (name, body)"
                    + " values (?, ?) on conflict (name) do update set body = excluded.body")) {
                statement.setString(1, NotificationType.fileshare.name());
                statement.setString(2, TEMPLATE);
                return statement.executeUpdate();
            }
        });
    }

    @Test
    public void templatedEmailArrivesSyncWithAttachmentAndAsync() throws Exception {
        File report = folder.newFile("report.csv");
        Files.write(report.toPath(), "a,b;1,2".getBytes("UTF-8"));
        smtp.start();
        try {
            // The synchronous send returns Sent only because the server was started just above; it
            // carries a sender display name and an attachment path.
            assertEquals(SendStatus.Sent, notification.sendNotification(NotificationType.fileshare, info("Ann")
                    .shareSourceName("Ann Lee").fileNameAttached(report.getPath()).build()));
            // get() blocks until the async send completes, so both mails are on the server before
            // they are counted.
            assertEquals(SendStatus.Sent, notification.sendNotificationAsync(NotificationType.fileshare, info("Bob")
                    .build()).get());

            MimeMessage[] mails = smtp.getReceivedMessagesForDomain(to);
            assertEquals(2, mails.length);
            assertEquals("Ann shares report.csv", mails[0].getSubject());
            assertEquals("Ann Lee", ((InternetAddress) mails[0].getFrom()[0]).getPersonal());
            // With an attachment the content is multipart: part 0 holds the HTML body and part 1
            // holds the file.
            MimeMultipart parts = (MimeMultipart) mails[0].getContent();
            assertEquals("<p>Hello for " + to + "</p>", parts.getBodyPart(0).getContent());
            assertEquals("report.csv", parts.getBodyPart(1).getFileName());
            assertEquals("a,b;1,2", IOUtils.toString(parts.getBodyPart(1).getInputStream(), "UTF-8"));
            // Bob's subject still names report.csv because info() sets the file name on every
            // builder, although this mail has no attachment.
            assertEquals("Bob shares report.csv", mails[1].getSubject());
            // Without an attachment the content is a plain string; trim() tolerates whitespace
            // around the body.
            assertEquals("<p>Hello for " + to + "</p>", ((String) mails[1].getContent()).trim());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void sendWhileServerIsDownIsRetriedOnceByTheScheduledJob() throws Exception {
        // retries due at once, so the job keeps trying while the server is down
        String interval = TestSettings.set("email.retryinterval", "0");
        EmailNotificationListener listener = new EmailNotificationListener();
        try {
            // The server has not been started, so the send fails and exactly one retry record is
            // stored for this address.
            assertEquals(SendStatus.Failed, notification.sendNotification(NotificationType.fileshare, info("Ann").build()));
            assertEquals(1, retryStatuses().size());

            listener.contextInitialized(null);
            // Polls for up to 500 × 20 ms = 10 s until the job has claimed the record and marked
            // it Processing.
            for (int i = 0; i < 500 && !retryStatuses().contains(SendStatus.Processing.name()); i++) {
                Thread.sleep(20);
            }
            // After 300 ms more of job runs there must still be exactly one record, still
            // Processing.
            Thread.sleep(300);
            assertEquals(Arrays.asList(SendStatus.Processing.name()), retryStatuses());

            smtp.start();
            // Once the server is up, the job should deliver the mail and remove the record; this
            // polls for up to another 10 s.
            for (int i = 0; i < 500 && !retryStatuses().isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertTrue(retryStatuses().isEmpty());
            // Exactly one mail proves the failed notification was delivered once.
            assertEquals(1, smtp.getReceivedMessagesForDomain(to).length);
            assertEquals("Ann shares report.csv", smtp.getReceivedMessagesForDomain(to)[0].getSubject());
        } finally {
            // Restores the interval so later tests use the configured value.
            TestSettings.set("email.retryinterval", interval);
            // waits for a running retry job, which would otherwise go on claiming records
            new StdSchedulerFactory().getScheduler().shutdown(true);
            listener.contextDestroyed(null);
            smtp.stop();
        }
    }

    @Test
    public void surnameFirstSenderNameIsSent() throws Exception {
        smtp.start();
        try {
            assertEquals(SendStatus.Sent, notification.sendNotification(NotificationType.fileshare, info("Ann")
                    .shareSourceName("Lee, Ann").build()));
            // The display name must arrive intact, comma included.
            assertEquals("Lee, Ann", ((InternetAddress) smtp.getReceivedMessagesForDomain(to)[0].getFrom()[0]).getPersonal());
        } finally {
            smtp.stop();
        }
    }

    private NotificationInfo.Builder info(String firstName) {
        // Only the first name differs between callers; the recipient, sender, file name and
        // message are shared.
        return new NotificationInfo.Builder().to(to).from("share@example.com").firstName(firstName)
                .fileName("report.csv").message("Hello");
    }

    /** Statuses of the retry records for this test's address. */
    private List<String> retryStatuses() throws Exception {
        return DataAccessor.executeAndClose(AdminDbContextBuilder.buildDbContext(), (context, connection) -> {
            try (PreparedStatement statement = connection.prepareStatement(
                    "select status from notification_retries where notification_info like ?")) {
                // The quotes around the address make the LIKE pattern match only the whole quoted
                // value.
                statement.setString(1, "%\"" + to + "\"%");
                List<String> statuses = new ArrayList<>();
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        statuses.add(rs.getString(1));
                    }
                }
                return statuses;
            }
        });
    }
}
