/*
 * Turns a batch of incoming classroom messages into user alerts. showNotification takes the
 * classroom ID from the first message in the list and checks it against the shared classroom page
 * status. If that classroom's page is open and in the foreground, it only vibrates, or plays the
 * sound when the screen is off. Otherwise it posts one status-bar notification under a fixed ID,
 * or just plays the sound when notifications are disabled. msgNum counts the notifications posted
 * since the last clearNotificaton call, which cancels the notification and resets the count.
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
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.ui.ExtraConfig;
import com.talnetec.immc.ui.MainActivity;

import java.util.List;

public class ClassroomNotificationProcessor extends MessageNotificationProcessor {

	private static final int NOTIFICATION_ID = 99999988;
	/**
	 * Count shown in the notification text; it goes up by one per posted notification and is reset
	 * only by clearNotificaton, not when a tap auto-cancels the notification.
	 */
	private int msgNum;

	public ClassroomNotificationProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@Override
	public void showNotification(Context context, Object msgObject, boolean notificationEnable,
			boolean soundEnable) {
		IMRelatedActivityStatus activityStatus = IMRelatedActivityStatusManager.getInstance().getClassroomStatus();
		DeviceStatusManager deviceStatusManager = DeviceStatusManager.getInstance(context);
		@SuppressWarnings("unchecked")
		List<ClassroomMessage> smList = (List<ClassroomMessage>) msgObject;

		// A null or empty batch produces no sound, vibration or notification.
		if (smList == null || smList.size() == 0) {
			return;
		}

		// Only the first message is read, so the whole batch is matched against that one ID.
		int classroomId = smList.get(0).getServingId();

		//当前展开了对应课堂页面，通知通过不显示提示而是振动或者短音来提示有新消息
		if (activityStatus.isOpen() && activityStatus.getCurGroupId().equals(classroomId + "") && activityStatus.isInForeground()) {
			// The ID is compared as a decimal string, so classroom 42 matches a current group ID
			// of "42"; this branch does not consult notificationEnable or soundEnable.
			if (deviceStatusManager.isScreenOff()) {
				MessageNotificationManager.getInstance().playNotificationVoice();
			} else {
				MessageNotificationManager.getInstance().vibrate();
			}
		} else {
			if (!notificationEnable) {
				if (soundEnable) {
					MessageNotificationManager.getInstance().playNotificationVoice();
				}
				return;
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getAppContext());

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setAction(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION);

			PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setTicker(context.getString(R.string.app_name))
				   .setContentTitle(context.getString(R.string.app_name))
				   .setContentText(genMsgNotificationContent(context))
				   .setWhen(System.currentTimeMillis())
				   .setSmallIcon(R.drawable.ic_notify).setContentIntent(contentItent);

			// 将Builder对象转变成普通的notification
			Notification notification = builder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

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

	private String genMsgNotificationContent(Context context) {
		msgNum++;
		return msgNum + context.getString(R.string.notification_info_classroom_msg);
	}

}
