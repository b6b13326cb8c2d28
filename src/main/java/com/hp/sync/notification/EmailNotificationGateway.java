/*
 * Front for EmailEmitter that answers a null type or a null attribute object with Failed and
 * otherwise forwards to sendNotification. notify does this on the calling thread and notifyAsync
 * on a private single-thread executor. The constructor wires a new EmailTemplateEngine and
 * NotificationStorage into the one emitter both paths use.
 */
package com.hp.sync.notification;

import com.hp.sync.common.model.NotificationInfo;
import com.hp.sync.common.model.NotificationType;
import com.hp.sync.common.model.SendStatus;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.notification.storage.NotificationStorage;
import com.hp.sync.notification.templateengine.EmailTemplateEngine;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EmailNotificationGateway {

	private final ISyncLogger logger;
	private final ExecutorService sender;
	
	EmailEmitter emailEmitter;
	
	public EmailNotificationGateway() {
		logger = LogManager.getLogger(getClass());
		// A single worker thread means async notifications are sent one at a time, in the order
		// they were submitted.
		sender = Executors.newSingleThreadExecutor();
		
		final EmailTemplateEngine emailTemplateEngine = new EmailTemplateEngine();
		final NotificationStorage notificationStorage = new NotificationStorage();
		emailEmitter = new EmailEmitter(emailTemplateEngine, notificationStorage);
	}

	public SendStatus notify(final NotificationType notificationType, final NotificationInfo attrs) {
		if (notificationType == null || attrs == null) {
			logger.error("Notification type/attributes cannot be null or empty");
			return SendStatus.Failed;
		}
		logger.info("Notify with type {0} and attributes {1}", notificationType, attrs);
		return emailEmitter.sendNotification(notificationType, attrs);
	}

	public Future<SendStatus> notifyAsync(final NotificationType notificationType, final NotificationInfo attrs) {
		return sender.submit(new Callable<SendStatus>() {
			@Override
			public SendStatus call() throws Exception {
				// The null check runs on the worker thread, so in the async path a null argument
				// shows up as Failed inside the Future rather than as an immediate return.
				if (notificationType == null || attrs == null) {
					logger.error("Notification type/attributes cannot be null or empty");
					return SendStatus.Failed;
				}
				logger.info("Notify with type {0} and attributes {1}", notificationType, attrs);
				return emailEmitter.sendNotification(notificationType, attrs);
			}
		});
	}
}
