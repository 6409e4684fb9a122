/*
 * Posts a status-bar notification for system messages that opens NotificationActivity, with text
 * counting posts since the last clearNotificaton call. Unlike the page-aware processors, it checks
 * no page status before posting.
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
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.processor.MessageNotificationProcessor;
import com.talnetec.immc.ui.ExtraConfig;
import com.talnetec.immc.ui.my.notification.NotificationActivity;

public class SystemMessageNotificationProcessor extends MessageNotificationProcessor {
	public static final int NOTIFICATION_ID = 99999981;
	/**
	 * Count in the notification text; clearNotificaton resets it to 0.
	 */
	private int msgNum;

	public SystemMessageNotificationProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@Override
	public void showNotification(Context context, Object msgObject,
			boolean notificationEnable, boolean soundEnable) {
		// When notifications are disabled nothing happens, not even the sound, because the sound
		// call sits inside this block.
		if (notificationEnable) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					App.getAppContext());

			Intent notificationIntent = new Intent(context, NotificationActivity.class);
			notificationIntent.setAction(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_SYSTEM_NOTIFICATION);

			// Request code 0 plus FLAG_UPDATE_CURRENT keeps a single PendingIntent whose intent is
			// refreshed on each post.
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

			// The fixed ID makes each post replace the previous system notification.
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
	 * Three posts without a clear, for example, give 3 followed by the
	 * notification_info_system_msg string.
	 */
	private String genMsgNotificationContent(Context context) {
		msgNum++;
		return msgNum + context.getString(R.string.notification_info_system_msg);
	}
}
