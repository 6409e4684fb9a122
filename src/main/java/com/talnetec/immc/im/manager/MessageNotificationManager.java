/*
 * Singleton bound to the application context that routes notification requests by NotificationType
 * to one processor per type, all built in the constructor around the system NotificationManager.
 * The processors keep their own state, so they live exactly as long as this instance; the sound
 * and vibration helpers use the stored context.
 */
package com.talnetec.immc.im.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.talnetec.immc.App;
import com.talnetec.immc.im.processor.MessageNotificationProcessor;
import com.talnetec.immc.im.processor.notification.ClassroomNotificationProcessor;
import com.talnetec.immc.im.processor.notification.MeetingNotificationProcessor;
import com.talnetec.immc.im.processor.notification.OneStepRelationNotificantionProcessor;
import com.talnetec.immc.im.processor.notification.PersonalLetterNotificationProcessor;
import com.talnetec.immc.im.processor.notification.ServingNotificationProcessor;
import com.talnetec.immc.im.processor.notification.SystemMessageNotificationProcessor;
import com.talnetec.immc.im.processor.notification.TCourseNotificationProcessor;

import java.util.EnumMap;
import java.util.Map;

/**
 * 推送消息的通知管理：按消息类别交给 im.processor.notification 中对应的处理器显示或清除通知
 * （对应的聊天页面在前台时处理器只振动或响一声），并提供提示音与振动。
 */
public class MessageNotificationManager {

	/**
	 * 通知的类别，每类一个通知处理器
	 */
	public enum NotificationType {
		/**
		 * Each value maps to one processor; a value without an entry would make show and clear do
		 * nothing.
		 */
		PL, SERVING, MEETING, CLASSROOM, ONE_STEP_RELATION, SYSTEM, T_COURSE
	}

	/**
	 * Vibration length in milliseconds, as Vibrator.vibrate takes it.
	 */
	private static final long VIBRATE_DURATION = 200;

	private static MessageNotificationManager instance;

	private Context context;
	private final Map<NotificationType, MessageNotificationProcessor> processorMap =
			new EnumMap<NotificationType, MessageNotificationProcessor>(NotificationType.class);

	/**
	 * All seven types get a processor here, each sharing the same system NotificationManager.
	 */
	private MessageNotificationManager(Context context) {
		this.context = context;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		processorMap.put(NotificationType.PL, new PersonalLetterNotificationProcessor(notificationManager));
		processorMap.put(NotificationType.SERVING, new ServingNotificationProcessor(notificationManager));
		processorMap.put(NotificationType.MEETING, new MeetingNotificationProcessor(notificationManager));
		processorMap.put(NotificationType.CLASSROOM, new ClassroomNotificationProcessor(notificationManager));
		processorMap.put(NotificationType.ONE_STEP_RELATION, new OneStepRelationNotificantionProcessor(notificationManager));
		processorMap.put(NotificationType.SYSTEM, new SystemMessageNotificationProcessor(notificationManager));
		processorMap.put(NotificationType.T_COURSE, new TCourseNotificationProcessor(notificationManager));
	}

	/**
	 * 当前应用的通知管理（处理器各自记着已显示的条数）
	 */
	public static synchronized MessageNotificationManager getInstance() {
		// Recreated when the application context changes, which also discards the processors and
		// whatever they had recorded.
		if (instance == null || instance.context != App.getAppContext()) {
			instance = new MessageNotificationManager(App.getAppContext());
		}
		return instance;
	}

	/**
	 * 显示一条推送消息的通知
	 */
	public void showNotification(Context context, NotificationType type, Object msgObject,
			boolean notificationEnable, boolean soundEnable) {
		// EnumMap returns null for a null type, so a null type is ignored instead of throwing.
		MessageNotificationProcessor processor = processorMap.get(type);
		if (processor != null) {
			// The caller's context is passed on, not the stored one.
			processor.showNotification(context, msgObject, notificationEnable, soundEnable);
		}
	}

	/**
	 * 清除某一类别的通知
	 */
	public void clearNotification(NotificationType type, int notificationId) {
		MessageNotificationProcessor processor = processorMap.get(type);
		if (processor != null) {
			processor.clearNotificaton(notificationId);
		}
	}

	/**
	 * 播放系统默认的通知提示音
	 */
	public void playNotificationVoice() {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Either lookup can come back null on a device without a default sound, and then nothing
		// plays.
		Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/**
	 * 振动一下
	 */
	public void vibrate() {
		// Without a vibrator service nothing vibrates and no error is raised.
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
