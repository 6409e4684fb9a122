/*
 * Bundles what a notification needs: a MessageNotificationManager.NotificationType, the message
 * object itself, and two switches for showing the notification and for playing sound. All four
 * values come through the constructor and each has its own setter, so a subscriber can read or
 * adjust them before use.
 */
package com.talnetec.immc.ui.teaching.event;

import com.talnetec.immc.im.manager.MessageNotificationManager;

public class ShowPushedMessageNotificationEvent {

  private MessageNotificationManager.NotificationType type;
  /**
   * Held as Object, so a reader must cast it to the class it expects.
   */
  private Object msgObject;
  private boolean notificationEnable;
  private boolean soundEnable;

  public ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType type, Object msgObject, boolean notificationEnable, boolean soundEnable) {
    this.type = type;
    this.msgObject = msgObject;
    this.notificationEnable = notificationEnable;
    this.soundEnable = soundEnable;
  }

  public MessageNotificationManager.NotificationType getType() {
    return type;
  }

  public void setType(MessageNotificationManager.NotificationType type) {
    this.type = type;
  }

  public Object getMsgObject() {
    return msgObject;
  }

  public void setMsgObject(Object msgObject) {
    this.msgObject = msgObject;
  }

  public boolean isNotificationEnable() {
    return notificationEnable;
  }

  public void setNotificationEnable(boolean notificationEnable) {
    this.notificationEnable = notificationEnable;
  }

  public boolean isSoundEnable() {
    return soundEnable;
  }

  public void setSoundEnable(boolean soundEnable) {
    this.soundEnable = soundEnable;
  }
}
