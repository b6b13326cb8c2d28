/*
 * At web-application startup, creates the email notification provider and has it call
 * sendFailedEmailNotifications. At shutdown, asks that same provider to shut down its scheduler.
 */
package com.hp.sync.api.listeners;

import com.hp.sync.notification.provider.EmailNotificationProvider;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class EmailNotificationListener implements ServletContextListener {
	private EmailNotificationProvider emailNotificationProvider;
	
    @Override
    public void contextInitialized(ServletContextEvent arg0) {
    	this.emailNotificationProvider = new EmailNotificationProvider();
		emailNotificationProvider.sendFailedEmailNotifications();
	}

    @Override
	public void contextDestroyed(ServletContextEvent arg0) {
	    // Relies on contextInitialized having run first; otherwise the field is still null.
	    emailNotificationProvider.shutdownScheduler();
	}

}
