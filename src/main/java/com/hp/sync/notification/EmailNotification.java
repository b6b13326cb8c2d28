/*
 * Email implementation of INotification: both methods log the type, check through
 * SyncPreconditions that To and From are non-empty, then hand the request to an
 * EmailNotificationGateway that this instance creates for itself.
 */
package com.hp.sync.notification;

import com.hp.sync.common.model.NotificationInfo;
import com.hp.sync.common.model.NotificationType;
import com.hp.sync.common.model.SendStatus;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.util.SyncPreconditions;

import java.util.concurrent.Future;

public class EmailNotification implements INotification {

	private final ISyncLogger logger;
	private EmailNotificationGateway emailNotificationGateway;

	public EmailNotification() {
		logger = LogManager.getLogger(getClass());
		// Each EmailNotification gets its own gateway, and with it its own single-thread executor
		// and EmailEmitter.
		emailNotificationGateway = new EmailNotificationGateway();
	}

	@Override
	public SendStatus sendNotification(final NotificationType notificationType, final NotificationInfo notificationInfo) {
		logger.info("Sending Notification {0} ", notificationType);
		
		SyncPreconditions.checkNotNullOrEmpty(notificationInfo.getTo(), "To address can not be null or empty");
		SyncPreconditions.checkNotNullOrEmpty(notificationInfo.getFrom(), "From address cannot be null or empty");

		return emailNotificationGateway.notify(notificationType, notificationInfo);
	}

	@Override
	public Future<SendStatus> sendNotificationAsync(final NotificationType notificationType, final NotificationInfo notificationInfo) {
		logger.info("Sending Notification {0} ", notificationType);
		
		// These checks run on the caller's thread before anything is submitted; a null
		// notificationInfo throws NullPointerException here rather than reaching the gateway's own
		// null check.
		SyncPreconditions.checkNotNullOrEmpty(notificationInfo.getTo(), "To address can not be null or empty");
		SyncPreconditions.checkNotNullOrEmpty(notificationInfo.getFrom(), "From address cannot be null or empty");

		return emailNotificationGateway.notifyAsync(notificationType, notificationInfo);
	}
}
