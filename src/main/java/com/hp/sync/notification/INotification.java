/*
 * Contract for sending a notification of a given type, either synchronously, returning the
 * SendStatus, or asynchronously, returning a Future of it.
 */
package com.hp.sync.notification;

import com.hp.sync.common.model.NotificationInfo;
import com.hp.sync.common.model.NotificationType;
import com.hp.sync.common.model.SendStatus;

import java.util.concurrent.Future;

public interface INotification {
  SendStatus sendNotification(NotificationType type, NotificationInfo attrs);

  Future<SendStatus> sendNotificationAsync(NotificationType notificationType, NotificationInfo notificationInfo);
}
