/*
 * Schedules EmailRetryJob with Quartz so that it repeats forever at a fixed interval in minutes,
 * and stops that schedule on request. sendFailedEmailNotifications builds the job and trigger,
 * then creates and starts the scheduler and keeps it in sch. shutdownScheduler acts only through
 * that field, so it does nothing if scheduling never reached getScheduler.
 */
package com.hp.sync.notification.provider;

import com.hp.sync.configuration.Configuration;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class EmailNotificationProvider {
	
	private static final int DEFAULT_RETRY_THREAD_INTERVAL_IN_MINUTES = 10;
	private static final ISyncLogger LOGGER = LogManager.getLogger(EmailNotificationProvider.class);
	private static final String RETRYTHREADINTERVAL = "email.retrythreadinterval";
	
	private SchedulerFactory schFactory;
	private Scheduler sch;
	
	public void sendFailedEmailNotifications() {
		LOGGER.info("Starting background process, for sending failed emails");
		try {
			JobDetail job = JobBuilder.newJob(EmailRetryJob.class)
					.withIdentity("EmailJob")
					.build();
			
			// Uses email.retrythreadinterval when set, else 10 minutes; a non-numeric value throws
			// NumberFormatException, which the generic catch logs, so no job is scheduled.
			int interval = DEFAULT_RETRY_THREAD_INTERVAL_IN_MINUTES;
			if(Configuration.getStringProperty(RETRYTHREADINTERVAL) != null) { 
				interval = Integer.parseInt(Configuration.getStringProperty(RETRYTHREADINTERVAL));
			}

			Trigger trigger = TriggerBuilder.newTrigger()
					.withSchedule(SimpleScheduleBuilder.simpleSchedule()
							.withIntervalInMinutes(interval)
							.repeatForever())
					.build();

			schFactory = new StdSchedulerFactory();
			sch = schFactory.getScheduler();
			// Errors while starting or scheduling are only logged; the caller cannot tell that the
			// job is not running.
			sch.start();
			sch.scheduleJob(job, trigger);
		} catch (SchedulerException e) {
			LOGGER.error(e,e.getMessage());
		} catch (Exception e) {
			LOGGER.error(e,e.getMessage());
		}
	}
	
	public void shutdownScheduler() { 
		try {
			if(sch !=null) { 
				sch.shutdown();
			}
		} catch (SchedulerException e) {
			LOGGER.error(e,e.getMessage());
		} catch (Exception e) {
			LOGGER.error(e,e.getMessage());
		}
	}
}
