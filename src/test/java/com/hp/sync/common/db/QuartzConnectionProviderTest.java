/*
 * Starts a Quartz scheduler whose JobStoreTX gets its connections from QuartzConnectionProvider,
 * named by class for the data source "scheduler". It then fires one job and counts that job's row
 * in qrtz_job_details through DataAccessor on the scheduler DbContext. A second test checks that
 * the auditing DbContext uses the schema "sync" and that its connection reaches the database the
 * context names.
 */
package com.hp.sync.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.sync.admin.storage.dataaccess.SchedulerDbContextBuilder;
import com.hp.sync.auditing.db.AuditingDbContextBuilder;
import com.hp.test.TestSettings;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * A Quartz scheduler whose JDBC job store (the tables of db/postgres/scheduler.sql) takes its
 * connections from QuartzConnectionProvider, named in the Quartz properties; and the auditing
 * context, on the PostgreSQL database of .ci/service-postgres.sh.
 */
public class QuartzConnectionProviderTest {
    /**
     * Static because Quartz creates the FiringJob instance itself, so the job can only reach the
     * test through shared state; with a count of 1, the await returns once the job has run once.
     */
    private static final CountDownLatch FIRED = new CountDownLatch(1);

    public static class FiringJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
            FIRED.countDown();
        }
    }

    @Test
    public void jobStoreKeepsAndFiresAJobThroughTheProvider() throws Exception {
        TestSettings.load();
        DbContext schedulerDb = SchedulerDbContextBuilder.buildDbContext();
        Properties quartz = new Properties();
        // The instance name is stored as sched_name in the job-store tables, which is what the row
        // count below filters on.
        quartz.setProperty("org.quartz.scheduler.instanceName", "QuartzConnectionProviderTest");
        quartz.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        quartz.setProperty("org.quartz.threadPool.threadCount", "1");
        quartz.setProperty("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
        quartz.setProperty("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate");
        // The prefix is qualified with the scheduler schema, so Quartz looks for its tables in
        // that schema rather than in the connection's default one.
        quartz.setProperty("org.quartz.jobStore.tablePrefix", schedulerDb.getSchemaName() + ".qrtz_");
        quartz.setProperty("org.quartz.jobStore.dataSource", "scheduler");
        // Ties the data source name "scheduler" given above to QuartzConnectionProvider; Quartz
        // instantiates the class by this name.
        quartz.setProperty("org.quartz.dataSource.scheduler.connectionProvider.class", QuartzConnectionProvider.class.getName());
        Scheduler scheduler = new StdSchedulerFactory(quartz).getScheduler();
        try {
            // Removes jobs and triggers left in the persistent store by earlier runs; otherwise
            // scheduling the job identity "firing" again would conflict.
            scheduler.clear();
            // storeDurably keeps the job detail after its only trigger has fired, so the lookup
            // and the row count below still find it.
            JobDetail job = JobBuilder.newJob(FiringJob.class).withIdentity("firing").storeDurably().build();
            scheduler.scheduleJob(job, TriggerBuilder.newTrigger().forJob(job).startNow().build());
            scheduler.start();
            assertTrue("job not fired", FIRED.await(30, TimeUnit.SECONDS));
            assertNotNull(scheduler.getJobDetail(job.getKey()));
            String name = scheduler.getSchedulerName();
            assertEquals("job rows", Integer.valueOf(1), DataAccessor.executeAndClose(schedulerDb, (db, conn) -> {
                try (PreparedStatement ps = conn.prepareStatement("select count(*) from "
                        + db.getSchemaName() + ".qrtz_job_details where sched_name = ? and job_name = ?")) {
                    ps.setString(1, name);
                    ps.setString(2, "firing");
                    try (ResultSet rs = ps.executeQuery()) {
                        rs.next();
                        return rs.getInt(1);
                    }
                }
            }));
            // The job is durable, so it is cleared again so that it is not left in the database.
            scheduler.clear();
        } finally {
            // Passing true makes shutdown wait for running jobs to finish.
            scheduler.shutdown(true);
        }
    }

    @Test
    public void auditingContextConnectsWithItsSettings() throws Exception {
        TestSettings.load();
        DbContext audit = AuditingDbContextBuilder.buildDbContext();
        assertEquals("sync", audit.getSchemaName());
        // PostgreSQL's current_database() reports the database the connection actually reached,
        // which must equal the name the context was built with.
        assertEquals(audit.getDbName(), DataAccessor.executeAndClose(audit, (db, conn) -> {
            try (ResultSet rs = conn.createStatement().executeQuery("select current_database()")) {
                rs.next();
                return rs.getString(1);
            }
        }));
    }
}
