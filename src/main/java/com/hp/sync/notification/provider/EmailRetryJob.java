/*
 * Quartz job that works through queued failed email notifications one at a time. Each pass calls
 * NotificationStorage.updateAndSelect with a timestamp some minutes ahead, the Processing status
 * and this host's name. It rebuilds the email from the row's type and JSON replacements and sends
 * it through EmailEmitter. The row is deleted only when the send reports Sent. The loop runs until
 * updateAndSelect returns null, and initialize must run first so that the collaborators exist.
 */
package com.hp.sync.notification.provider;

import com.hp.sync.common.model.Email;
import com.hp.sync.common.model.NotificationType;
import com.hp.sync.common.model.SendStatus;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.notification.EmailEmitter;
import com.hp.sync.notification.storage.NotificationStorage;
import com.hp.sync.notification.templateengine.EmailTemplateEngine;
import com.hp.sync.util.JsonSerializer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class EmailRetryJob implements Job {
	
    /**
     * These must equal the map keys NotificationDao writes.
     */
    private static String NotificationId = "NotificationId";
    private static String NotificationsType = "NotificationType";
    private static String NotificationInfo = "NotificationInfo";
    
    private final ISyncLogger logger = LogManager.getLogger(getClass());
    /**
     * Configuration key for the number of minutes added to the current time in getTimeStamp.
     */
    private final String retryInterval = "email.retryinterval";
    private final int defaultRetryIntervalInMinutes = 5;
    
    private EmailEmitter emailEmitter;
    private NotificationStorage notificationStorage;
    private EmailTemplateEngine emailTemplateEngine;
    /**
     * Holds the current row and drives the loop condition.
     */
    private HashMap<String,String> failedNotification;
	
    @Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
    	initialize();

    	do {
	    	try {
	    		// Reset at each pass so that an exception thrown before updateAndSelect assigns
	    		// ends the loop instead of repeating the previous row; an exception after
	    		// assignment lets the loop continue to the next row.
	    		failedNotification = null;
		    	Timestamp timeStamp = getTimeStamp();
	    		String statusName = SendStatus.Processing.name();
		    	String hostname = getHostName();
	    		failedNotification = notificationStorage.updateAndSelect(timeStamp, statusName, hostname);	    	
	            if(failedNotification != null) {
	            	SortedMap<String, Object> replacements = convertJsonToTreeMap(failedNotification.get(NotificationInfo));
	            	Email email = null;
	            	try {
	            		// If the template fails, email stays null and is still passed to send.
	            		email = emailTemplateEngine.execute(failedNotification.get(NotificationsType), replacements);
	            	} catch (Exception e) {
	            		logger.error("Could not create email from template for email address with notification type" + e.getMessage());
	            	}
	           
	            	// An unknown type makes valueOf throw IllegalArgumentException; the outer
	            	// catch logs it and the row is not deleted.
	            	SendStatus status = emailEmitter.send(NotificationType.valueOf(failedNotification.get(NotificationsType)), email, replacements);
	            	if(status == SendStatus.Sent) {
	            		notificationStorage.delete(failedNotification.get(NotificationId));
	            	}
	            }
	    	} catch (Exception e) {
	            logger.error(e,e.getMessage());
	    	}
    	} while(failedNotification != null);
    }
    
    /**
     * Returns an empty TreeMap when the JSON cannot be parsed, so sending goes ahead with no
     * replacements.
     */
    public SortedMap<String, Object> convertJsonToTreeMap(String jsonString) {
    	SortedMap<String, Object> replacements = new TreeMap<>();
    	try {
    		replacements = (SortedMap<String, Object>) JsonSerializer.deserialize(jsonString, TreeMap.class);  
    	} catch (Exception e) {
    		logger.error("Error converting map to json string" + e.getMessage());
    	}
    	return replacements;
    }
    
    /**
     * For example, with email.retryinterval set to "15", a call at 10:00 yields 10:15; without the
     * setting it yields 10:05.
     */
    private Timestamp getTimeStamp() {
    	Calendar cal = Calendar.getInstance();
    	if(Configuration.getStringProperty(retryInterval) != null) { 
			cal.add(Calendar.MINUTE, Integer.parseInt(Configuration.getStringProperty(retryInterval)));
		} else { 
			cal.add(Calendar.MINUTE, defaultRetryIntervalInMinutes);
		}
    	return new Timestamp(cal.getTime().getTime());
    }
    
    /**
     * Returns an empty string when the local host name cannot be resolved.
     */
    private String getHostName() {
        String hostName;
		try {
			hostName = InetAddress.getLocalHost().getHostName();
			return hostName;
		} catch (UnknownHostException e) {
			logger.error("unknown host name" + e.getMessage());
			return "";
		}
    }
    
    /**
     * Creates only the collaborators that are missing; the emitter shares the same template engine
     * and storage instances.
     */
    private void initialize() {
    	if(emailTemplateEngine == null) {
    		emailTemplateEngine = new EmailTemplateEngine();
    	}
    	if(notificationStorage == null) { 
    		notificationStorage = new NotificationStorage();
    	}
    	if(emailEmitter == null) {
    		emailEmitter = new EmailEmitter(emailTemplateEngine, notificationStorage);
    	}
    }
}
