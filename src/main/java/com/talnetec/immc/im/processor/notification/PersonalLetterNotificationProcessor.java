/*
 * Alerts the user about an incoming personal letter. If the letter's list page is open and in the
 * foreground, it vibrates, or plays the sound when the screen is off. Otherwise it posts a
 * notification under a fixed ID whose text counts letters since the last clearNotificaton, or only
 * plays the sound when notifications are disabled. Posting with the same ID each time replaces the
 * earlier notification instead of stacking.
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
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.ui.ExtraConfig;
import com.talnetec.immc.ui.MainActivity;

public class PersonalLetterNotificationProcessor extends MessageNotificationProcessor {

	private static final int NOTIFICATION_ID = 99999982;
	/**
	 * Reset to 0 only by clearNotificaton; tapping the auto-cancelled notification leaves it
	 * unchanged.
	 */
	private int msgNum;

	public PersonalLetterNotificationProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@Override
	public void showNotification(Context context, Object msgObject,
			boolean notificationEnable, boolean soundEnable) {
		IMRelatedActivityStatus activityStatus = IMRelatedActivityStatusManager.getInstance().getPersonalLetterStatus();
		DeviceStatusManager deviceStatusManager = DeviceStatusManager.getInstance(context);
		// Null or non-letter input returns without any alert.
		if (!(msgObject instanceof PersonalLetter)) {
			return;
		}

		PersonalLetter msg = (PersonalLetter) msgObject;

		//当前展开了对应聊天页面，通知通过不显示提示而是振动或者短音来提示有新消息
		if (activityStatus.isOpen() && activityStatus.getCurGroupId().equals(msg.getListId() + "") && activityStatus.isInForeground()) {
			// The letter's list ID is matched as a string, so 3 matches "3"; this branch does not
			// consult either enable flag.
			if (deviceStatusManager.isScreenOff()) {
				MessageNotificationManager.getInstance().playNotificationVoice();
			} else {
				MessageNotificationManager.getInstance().vibrate();
			}
		} else{
			// With notifications off, soundEnable alone decides whether anything happens.
			if (!notificationEnable) {
				if (soundEnable) {
					MessageNotificationManager.getInstance().playNotificationVoice();
				}
				return;
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					App.getAppContext());

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setAction(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION);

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

			// Sound plays after the post, and only if soundEnable is set.
			notificationManager.notify(NOTIFICATION_ID, notification);

			if (soundEnable) {
				MessageNotificationManager.getInstance().playNotificationVoice();
			}
		}
	}

	@Override
	public void clearNotificaton(int notificationId) {
		// 取消前面显示的通知
		notificationManager.cancel(NOTIFICATION_ID);
		msgNum = 0;
	}

	/**
	 * After two posts and no clear, for example, the text is 2 followed by the
	 * notification_info_plmsg string.
	 */
	private String genMsgNotificationContent(Context context) {
		msgNum++;
		return msgNum + context.getString(R.string.notification_info_plmsg);
	}
}
