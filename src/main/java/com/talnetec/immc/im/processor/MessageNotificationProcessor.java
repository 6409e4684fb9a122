/*
 * Abstract base for showing and clearing system notifications. Subclasses get the shared
 * NotificationManager through the constructor, show a notification for untyped data and cancel one
 * by id.
 */
package com.talnetec.immc.im.processor;

import android.app.NotificationManager;
import android.content.Context;

public abstract class MessageNotificationProcessor {
    protected NotificationManager notificationManager;

    public MessageNotificationProcessor(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public abstract void showNotification(Context context, Object data, boolean notificationEnable, boolean soundEnable);

    public abstract void clearNotificaton(int notificationId);



}
