/*
 * Alerts the user about a batch of serving messages. The serving ID of the first message is
 * matched against the shared serving page status. An open, foreground page for that ID gets a
 * vibration, or the sound when the screen is off, and no notification. Otherwise a notification
 * with a running count is posted under one fixed ID, or, with notifications disabled, only the
 * sound may play. clearNotificaton cancels the notification and restarts the count.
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
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.ui.ExtraConfig;
import com.talnetec.immc.ui.MainActivity;

import java.util.List;

public class ServingNotificationProcessor extends MessageNotificationProcessor {

	private static final int NOTIFICATION_ID = 99999984;
	/**
	 * Counts notifications posted since the last clearNotificaton call.
	 */
	private int msgNum;

	public ServingNotificationProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@Override
	public void showNotification(Context context, Object msgObject,
			boolean notificationEnable, boolean soundEnable) {
		IMRelatedActivityStatus activityStatus = IMRelatedActivityStatusManager.getInstance().getServingStatus();
		DeviceStatusManager deviceStatusManager = DeviceStatusManager.getInstance(context);
		@SuppressWarnings("unchecked")
		List<ServingMessage> smList = (List<ServingMessage>) msgObject;

		// Null or empty batches return before any alert.
		if (smList == null || smList.size() == 0) {
			return;
		}

		// Later messages in the batch are not inspected.
		int servingId = smList.get(0).getServingId();

		//当前展开了对应服务页面，通知通过不显示提示而是振动或者短音来提示有新消息
		if (activityStatus.isOpen() && activityStatus.getCurGroupId().equals(servingId + "") && activityStatus.isInForeground()) {
			// Serving ID 5, for example, matches a current group ID of "5"; this branch does not
			// consult the enable flags.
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

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setAction(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION);

			// One PendingIntent with request code 0 is reused and updated on every post.
			PendingIntent contentItent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setTicker(context.getString(R.string.app_name))
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(genMsgNotificationContent(context))
			.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notify)
			.setContentIntent(contentItent);

			// 将Builder对象转变成普通的notification
			Notification notification = builder.build();
			// Auto-cancel dismisses the notification when it is tapped.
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

	/**
	 * The counter is incremented before formatting, so the first post after a clear shows 1 and
	 * the fifth shows 5, each followed by the resource text.
	 */
	private String genMsgNotificationContent(Context context) {
		msgNum++;
		return msgNum + context.getString(R.string.notification_info_serving_msg);
	}
}
