/*
 * Alerts the user about a teaching course message. If the course's chat page is open and in the
 * foreground, it only vibrates, or plays the sound when the screen is off. Otherwise it posts a
 * counted notification under MSG_NOTIFICATION_ID that opens TeachingMessageGroupActivity, or only
 * plays the sound when notifications are disabled. The counter and the last generated text are
 * kept in fields that clearNotificaton resets together.
 */
package com.talnetec.immc.im.processor.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.im.manager.DeviceStatusManager;
import com.talnetec.immc.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.im.processor.MessageNotificationProcessor;
import com.talnetec.immc.ui.teaching.TeachingMessageGroupActivity;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;

public class TCourseNotificationProcessor extends MessageNotificationProcessor {
	public static final int MSG_NOTIFICATION_ID =  998877;
	/**
	 * Last text built by genMsgNotificationContent; clearNotificaton sets it to the empty string.
	 */
	private String notificationContent;

	private int msgNum;

	public TCourseNotificationProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@Override
	public void showNotification(Context context, Object msgObject, boolean notificationEnable,
			boolean soundEnable) {
		IMRelatedActivityStatus activityStatus = IMRelatedActivityStatusManager.getInstance().getTcourseStatus();
		DeviceStatusManager deviceStatusManager = DeviceStatusManager.getInstance(context);
		// Null or any other message type falls through and produces no alert.
		if (msgObject instanceof TCourseMessage) {
			TCourseMessage msg = (TCourseMessage) msgObject;
			// 当前展开了对应聊天页面，通知通过不显示提示而是振动或者短音来提示有新消息
			if (activityStatus.isOpen() && activityStatus.getCurGroupId().equals(msg.getCourseId() + "")
					&& activityStatus.isInForeground()) {
				// Course ID 9 matches only a current group ID of "9"; this branch does not read
				// the enable flags.
				if (deviceStatusManager.isScreenOff()) {
					MessageNotificationManager.getInstance().playNotificationVoice();
				} else {
					MessageNotificationManager.getInstance().vibrate();
				}
			} else{
				if (!notificationEnable) {
					if (soundEnable) {
						MessageNotificationManager.getInstance().playNotificationVoice();
					}
					return;
				}
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						App.getAppContext());
				//生成推送消息中页面跳转的Intent
				Intent notificationIntent = new Intent(context, TeachingMessageGroupActivity.class);
				// The intent carries no action, and request code 0 with FLAG_UPDATE_CURRENT reuses
				// one PendingIntent across posts.
				PendingIntent contentItent = PendingIntent.getActivity(context, 0,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setTicker(context.getString(R.string.app_name))
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(genMsgNotificationContent(context))
				.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notify)
				.setContentIntent(contentItent);

				// 将Builder对象转变成普通的notification
				Notification notification = builder.build();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				// Reusing the same ID replaces the earlier course notification rather than adding
				// another.
				notificationManager.notify(MSG_NOTIFICATION_ID, notification);

				if (soundEnable) {
					MessageNotificationManager.getInstance().playNotificationVoice();
				}
			}
		}
	}
	@Override
	public void clearNotificaton(int notificationId) {
		// 取消前面显示的通知
		notificationManager.cancel(MSG_NOTIFICATION_ID);
		// Resetting here means the next post after a clear reads 1 again.
		msgNum = 0;
		notificationContent = "";
	}

	private String genMsgNotificationContent(Context context) {
		msgNum++;
		/**----------------------------------------------------------
		 * 更新消息中的内容，如果有很多条未读消息，让消息中产生"N条消息"字样
		 ----------------------------------------------------------*/
		notificationContent = msgNum + context.getString(R.string.notification_info_tcourse_msg);
		return notificationContent;
	}
}
