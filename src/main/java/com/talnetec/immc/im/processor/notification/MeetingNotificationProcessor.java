/*
 * Alerts the user about a meeting event passed as a map with a "type" string and a "data" Meeting.
 * If the page for that meeting is open and in the foreground, it only vibrates, or plays the sound
 * when the screen is off. Otherwise, with notifications enabled, it posts a notification. An
 * invitation (type "invited_meeting") shows the meeting name under SUBSCRIBE_NOTIFICATION_ID, and
 * any other type shows a running count under NOTIFICATION_ID. With notifications disabled it at
 * most plays the sound.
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
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.ui.ExtraConfig;
import com.talnetec.immc.ui.MainActivity;

import java.util.Map;

public class MeetingNotificationProcessor extends MessageNotificationProcessor {

	public static final int NOTIFICATION_ID = 99999987;

	public static final int SUBSCRIBE_NOTIFICATION_ID = 99999986;

	/**
	 * Counted-message total; invitations do not change it, because only genMsgNotificationContent
	 * increments it and the ternary evaluates just one branch.
	 */
	private int msgNum = 0;

	public MeetingNotificationProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void showNotification(Context context, Object msgObject, boolean notificationEnable,
			boolean soundEnable) {
		IMRelatedActivityStatus activityStatus = IMRelatedActivityStatusManager.getInstance().getMeetingStatus();
		DeviceStatusManager deviceStatusManager = DeviceStatusManager.getInstance(context);
		// Null input produces no alert at all.
		if (msgObject == null) {
			return;
		}

		Map<String, Object> data = (Map<String, Object>) msgObject;

		String type = (String) data.get("type");
		Meeting meeting = (Meeting) data.get("data");

		// Any other type value takes the counted-message path.
		boolean willNotifyInvited = type.equals("invited_meeting");

		int meetingId = meeting.getId();

		//当前展开了对应会议页面，会议通知通过不显示提示而是振动或者短音来提示有新消息
		if (activityStatus.isOpen() && activityStatus.getCurGroupId().equals(meetingId + "") && activityStatus.isInForeground()) {
			// Matching compares the meeting ID as a string, so ID 7 matches a current group ID of
			// "7"; this branch does not consult either enable flag.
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
				   .setContentText(willNotifyInvited ? genInvitedNotificationContent(context, meeting):
					   genMsgNotificationContent(context))
				   .setWhen(System.currentTimeMillis())
				   .setSmallIcon(R.drawable.ic_notify).setContentIntent(contentItent);

			// 将Builder对象转变成普通的notification
			Notification notification = builder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// Invitations and counted messages use separate IDs, so posting one never replaces the
			// other; a second invitation replaces the first.
			notificationManager.notify(willNotifyInvited ? SUBSCRIBE_NOTIFICATION_ID : NOTIFICATION_ID, notification);

			if (soundEnable) {
				MessageNotificationManager.getInstance().playNotificationVoice();
			}
		}
	}

	/**
	 * Cancels only the NOTIFICATION_ID notification and zeroes msgNum, so the next counted message
	 * shows 1 again.
	 */
	@Override
	public void clearNotificaton(int notificationId) {
		// 取消前面显示的通知
		notificationManager.cancel(NOTIFICATION_ID);
		msgNum = 0;
	}

	private String genMsgNotificationContent(Context context) {
		msgNum++;
		return msgNum + context.getString(R.string.notification_info_meeting_msg);
	}

	private String genInvitedNotificationContent(Context context, Meeting meeting) {
		return "您被邀请参加 " + meeting.getName();
	}
}
