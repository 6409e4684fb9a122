/*
 * Alerts the user about a one-step relation message. When the chat page for the message's relation
 * ID is open and in the foreground, it vibrates, or plays the sound if the screen is off.
 * Otherwise it posts a counted notification under a fixed ID, or only plays the sound when
 * notifications are disabled. The notification opens MainActivity with the
 * ACTION_NOTIFICATION_COMMING action.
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
import com.talnetec.immc.model.OneStepRelationMessage;
import com.talnetec.immc.ui.ExtraConfig;
import com.talnetec.immc.ui.MainActivity;

public class OneStepRelationNotificantionProcessor extends MessageNotificationProcessor {

	private static final int NOTIFICATION_ID = 99999957;
	/**
	 * Number shown in the notification text; it counts posts since the last clearNotificaton call.
	 */
	private int msgNum;

	public OneStepRelationNotificantionProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@Override
	public void showNotification(Context context, Object msgObject,
			boolean notificationEnable, boolean soundEnable) {
		IMRelatedActivityStatus activityStatus = IMRelatedActivityStatusManager.getInstance().getOneStepRelationStatus();
		DeviceStatusManager deviceStatusManager = DeviceStatusManager.getInstance(context);
		// The instanceof test rejects both null and any other message type, so neither produces an
		// alert.
		if (!(msgObject instanceof OneStepRelationMessage)) {
			return;
		}

		OneStepRelationMessage msg = (OneStepRelationMessage) msgObject;

		//当前展开了对应聊天页面，通知通过不显示提示而是振动或者短音来提示有新消息
		if (activityStatus.isOpen() && activityStatus.getCurGroupId().equals(msg.getRelationId() + "") && activityStatus.isInForeground()) {
			// Relation ID 15 matches only a current group ID of "15"; this branch does not consult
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

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setAction(ExtraConfig.BaseReceiverAction.ACTION_NOTIFICATION_COMMING);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post and
			// updates its intent in place.
			PendingIntent contentItent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setTicker(context.getString(R.string.app_name))
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(genMsgNotificationContent(context))
			.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notify)
			.setContentIntent(contentItent);

			// 将Builder对象转变成普通的notification
			Notification notification = builder.build();
			// Auto-cancel removes the notification when tapped, but msgNum keeps counting until
			// clearNotificaton runs.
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
	 * Increments before formatting, so the first post after a clear reads 1 followed by the
	 * resource text, and the next reads 2.
	 */
	private String genMsgNotificationContent(Context context) {
		msgNum++;
		return msgNum + context.getString(R.string.notification_info_plmsg);
	}
}
