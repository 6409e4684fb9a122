/*
 * Keeps the signed-in user's MQTT connections alive as a started Android service and passes app
 * events on to the IM managers. onCreate registers on the event bus and starts one connection, or
 * stops itself when nobody is signed in. Each teaching event adds another connection to the same
 * list. Network and screen-on events ask each listed connection to reconnect, and pushed messages
 * are parsed into notification and sound flags for the message processor.
 */
package com.talnetec.immc.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.ixvaren.android.utils.Installation;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.im.event.OnStartManageTeachingMqttEvent;
import com.talnetec.immc.im.manager.DeviceStatusManager;
import com.talnetec.immc.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.manager.MessageProcessorManager;
import com.talnetec.immc.im.manager.MqttManager;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.immc.ui.teaching.event.HandlePushedMessageEvent;
import com.talnetec.immc.ui.teaching.event.NetWorkChangeEvent;
import com.talnetec.immc.ui.teaching.event.ScreenStatusChangeEvent;
import com.talnetec.immc.ui.teaching.event.ShowPushedMessageNotificationEvent;
import com.talnetec.immc.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMService extends Service {

	private static final String TAG = "IMService";

	private MessageProcessorManager messageProcessorManager;

	private DeviceStatusManager deviceStatusManager;

	private MessageNotificationManager messageNotificationManager;
	private IMRelatedActivityStatusManager activityStatusManager;

	private List<MqttManager> mqttManagerList;

	@Override
	public void onCreate() {
		printLog("onCreate");

		// Registration comes before the sign-in check, so handlers can receive events even on the
		// path that calls stopSelf.
		EventBus.getDefault().register(this);

		activityStatusManager = IMRelatedActivityStatusManager.getInstance();
		messageNotificationManager = MessageNotificationManager.getInstance();

		messageProcessorManager = new MessageProcessorManager(this);

		// The list is created before the sign-in check so that onDestroy can loop over it, still
		// empty, after an early stopSelf.
		mqttManagerList = new ArrayList<>();

		if (App.getCurrentUser() == null) {
			stopSelf();
		} else {
			// The client id joins the user code with the installation id. Both topics use
			// at-least-once delivery, so a message may arrive more than once.
			MqttManager mainMqttManager = new MqttManager.Builder(this)
					.setLogTag(TAG).setBrokerUrl(AppConfig.IM_URL)
					.setClientId(App.getCurrentUser().getCode() + Installation.id(App.getAppContext()))
					.addTopic("talnetec/uid_" + App.getCurrentUser().getId(), MqttManager.Qos.AT_LEAST_ONCE.getValue())
					.addTopic("talnetec.android", MqttManager.Qos.AT_LEAST_ONCE.getValue())
					.create();
			mainMqttManager.start();
			mqttManagerList.add(mainMqttManager);
			deviceStatusManager = DeviceStatusManager.getInstance(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onStartManageTeachingMqttEvent(OnStartManageTeachingMqttEvent event) {
		// Each event builds and appends a new connection whose client id uses the user id rather
		// than the code, subscribed to one teaching topic.
		MqttManager teachingMqttManager = new MqttManager.Builder(this)
				.setLogTag("Teaching_IM").setBrokerUrl(AppConfig.TEACHING_IM_URL)
				.setClientId(App.getCurrentUser().getId() + Installation.id(this))
				.addTopic("immu/mooc/code/" + App.getCurrentUser().getCode(), MqttManager.Qos.AT_LEAST_ONCE.getValue())
				.create();
		teachingMqttManager.start();
		mqttManagerList.add(teachingMqttManager);
		teachingMqttManager.tryConnect("---TRYCONNECT FOR START_MANAGE_TEACHING_MQTT");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onNetWorkChangeEvent(NetWorkChangeEvent event) {
		for (MqttManager manager : mqttManagerList) {
			manager.tryConnect("---TRYCONNECT FOR DEVICE CONNECTIVITY ACTIVE");
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onScreenStatusChangeEvent(ScreenStatusChangeEvent event) {
		// Screen-off events are ignored; only turning the screen on triggers a reconnect.
		if (!event.isScreenOff()) {
			for (MqttManager manager : mqttManagerList) {
				manager.tryConnect("---TRYCONNECT FOR SCREEN ON");
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void handlePushedMessageEvent(HandlePushedMessageEvent event) {
		// After sign-out, pushed messages are logged and dropped without parsing.
		if (!AppLocalCache.isLogin()) {
			printLog("用户已经退出登录了，不再处理推送消息");
		} else {
			try {
				// The message must hold a string type and a data object. If either is missing, the
				// JSONException handler logs the raw text and nothing is processed.
				JSONObject jo = new JSONObject(event.getMessage());
				String type = jo.getString("type");
				JSONObject joData = jo.getJSONObject("data");

				// 收到消息时是否要弹出通知栏
				boolean notificationEnable = true;
				if (jo.has("notification_enabled")) {
					// Any value above zero enables the notification, so 1 gives true and 0 or -1
					// gives false. Without the key it stays true.
					notificationEnable = jo.getInt("notification_enabled") > 0 ?
							true : false;
				}

				// 收到消息时是否要播放声音
				boolean soundEnable = true;
				// The global sound setting wins. When it is off, sound is false. When it is on,
				// the message's sound_enabled decides and defaults to true, so global on with
				// sound_enabled 0 gives false.
				if (AppLocalCache.getGlobalMessageIfNotifySound()) {
					if (jo.has("sound_enabled")) {
						soundEnable = jo.getInt("sound_enabled") > 0 ?
								true : false;
					}
				} else {
					soundEnable = false;
				}

				messageProcessorManager.processMessage(type, joData, notificationEnable,
						soundEnable);

			} catch (JSONException e) {
				printLog("JSON异常!! " + event.getMessage());
			}
		}
	}

	// 清除特定的通知
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void clearNotificationEvent(ClearNotificationEvent event) {
		messageNotificationManager.clearNotification(event.getNotificationType(),
				event.getNotificationId());
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void updateIMRelatedActivityStatus(UpdateIMRelatedActivityStatusEvent event) {
		activityStatusManager.update(event.getStatus());
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void showPushedMessageNotificationEvent(ShowPushedMessageNotificationEvent event) {
		messageNotificationManager.showNotification(this, event.getType(),
				event.getMsgObject(), event.isNotificationEnable(), event.isSoundEnable());
	}

	@Override
	public void onDestroy() {
		printLog("onDestroy");
		// 未登录时 onCreate 直接 stopSelf，deviceStatusManager 未初始化
		if (deviceStatusManager != null) {
			deviceStatusManager.stopManager();
		}
		// Unregistering before stopping the connections keeps network and screen events from
		// calling tryConnect on managers that are being shut down.
		EventBus.getDefault().unregister(this);

		for (MqttManager mqttManager : mqttManagerList) {
			mqttManager.stop();
		}

		super.onDestroy();
	}

	public static void printLog(String message) {
		System.out.println(TAG + " : " + message);
	}
}
