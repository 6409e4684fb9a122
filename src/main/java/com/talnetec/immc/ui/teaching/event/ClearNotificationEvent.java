/*
 * Names which notification to clear, by its type and its int id. Both are set once in the
 * constructor and only read afterwards.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.im.manager.MessageNotificationManager;

/**
 * Event asking to clear the notification of one type (a conversation screen came to the front).
 */
public class ClearNotificationEvent {
  private MessageNotificationManager.NotificationType notificationType;
  /**
   * Passed with the type; the two together pick out the notification.
   */
  private int notificationId;

  public ClearNotificationEvent(MessageNotificationManager.NotificationType notificationType, int notificationId) {
    this.notificationType = notificationType;
    this.notificationId = notificationId;
  }

  public MessageNotificationManager.NotificationType getNotificationType() {
    return notificationType;
  }

  public int getNotificationId() {
    return notificationId;
  }
}
