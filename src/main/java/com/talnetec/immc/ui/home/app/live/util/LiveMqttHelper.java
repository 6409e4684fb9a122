/*
 * Keeps one MQTT subscription to a live room's topic and turns arriving payloads into events on
 * the default EventBus. The constructor builds the client id and starts a worker thread that
 * sleeps until tryConnect wakes it. Each wake builds a fresh client, connects with a clean session
 * and subscribes at QoS 1. Failed attempts, lost connections and the handler's delayed messages
 * all come back through tryConnect, so retries are paced by posted delays rather than by the
 * worker looping. The connected flag and the client reference are shared by the worker, the Paho
 * callback thread and the caller's thread.
 */
package com.talnetec.immc.ui.home.app.live.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.android.utils.NetworkDetector;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.jobs.event.LiveInteractionMsgArrivedEvent;
import com.talnetec.immc.model.LiveInteractionMessage;

import de.greenrobot.event.EventBus;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class LiveMqttHelper {
	private Context context;
	
	private final static String TAG = "直播MQTT";
	// 需要订阅的直播间号
	private String topic;
	// 固定定义的订阅TOPIC前缀
	private static final String TOPIC_PREFIX = "tch/interaction/";
	// 定义连接的CLIENT_ID,采用固定前缀和当前用户id加机器id构成
	private static final String CLIENT_ID_PREFIX = "cleansession_";
	/**
	 * Built in init from the fixed prefix, the current user's code and the installation id, before
	 * the worker starts.
	 */
	private String clientId;
	// 保持连接连接时间，暂定为30s，也就是两个心跳包的间隔约为30s
	private static final int KEEP_ALIVE_INTERVAL_TIME = 30;
	// 连接超时时间
	private static final int TIME_OUT = 10;
	// 直播MQTT连接变量
	private MqttClient mqttClientLive;
	private MqttConnectOptions mqttConnectOptions;
	/**
	 * Set only after both connect and subscribe succeed, and cleared by a failed attempt or a lost
	 * connection; while it is true, tryConnect does not wake the worker.
	 */
	private boolean mqttConnected = false; // 记录是否连接成功
	
	/**
	 * A room id of "42" gives the topic "tch/interaction/42". The worker starts here, but no
	 * connection is tried until connect() or a handler message calls tryConnect.
	 */
	public LiveMqttHelper(Context context, String roomId) {
		this.context = context;
		this.topic = TOPIC_PREFIX + roomId;
		init();
	}
	
	private void init() {
		// clientId
		clientId = CLIENT_ID_PREFIX + App.getCurrentUser().getCode() + Installation.id(App.getAppContext());
		mqttConnectionTryingThread = new MqttConnectionTryingThread();
		mqttConnectionTryingThread.start();
	}
	
	private void tryConnect(String reason) {
		printLog(reason);
		// A notify is sent only when the network is up and no client is connected; one sent before
		// the worker waits is kept as pending.
		if (NetworkDetector.isNetworkAvailable(context) && !mqttConnected 
				&& (mqttClientLive == null || !mqttClientLive.isConnected())) {
			synchronized(mqttConnectionTryingThread) {
				mqttConnectionTryingThread.pending = true; // kept until the worker waits, so it is not lost
				mqttConnectionTryingThread.notify();
			}
		}
	}
	
	public void connect() {
		tryConnect("进入直播相关界面，建立消息推送连接");
	}
	
	/**
	 * Setting cancelled and then notifying makes a waiting worker leave its loop. The thread ends
	 * and is not restarted, so this helper cannot connect again afterwards. Unsubscribe and
	 * disconnect are blocking client calls and run on their own thread; their errors are only
	 * logged.
	 */
	public void disconnect() {
		if (mqttConnectionTryingThread != null) {
			mqttConnectionTryingThread.setCancelled(true);
			synchronized(mqttConnectionTryingThread) {
				mqttConnectionTryingThread.notify();
			}
		}
		
		new Thread() {
			public void run() {
				try {
					if (mqttClientLive != null) {
						mqttClientLive.unsubscribe(topic);
						mqttClientLive.disconnect();
					}
				}catch(Exception e) {
					App.Logger.e(TAG, "", e);
				}
			}
		}.start();
	}
	
	// 为了统一日志输出做的封装
	private void printLog(String s) {
		App.Logger.d(TAG, s);
	}
	
	private static final int WHAT_DEVICE_CONNECTIVITY_ACTIVE = 16;
	private static final int WHAT_TIMED_CONNECT = 17;
	private static final int WHAT_WAIT_SERVER_AVAILABLE = 18;
	private static final int WHAT_SCREEN_ON = 19;
	private static final int WHAT_CONVERSATION_ACTIVITY_ACTIVE = 20;
	
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread. Every what code only
	 * calls tryConnect with a different log text; in this class only WHAT_TIMED_CONNECT and
	 * WHAT_WAIT_SERVER_AVAILABLE are posted.
	 */
	private Handler mqttConnectionTryingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case WHAT_DEVICE_CONNECTIVITY_ACTIVE :
				tryConnect("---------------TRYCONNECT FOR DEVICE CONNECTIVITY ACTIVE-------------------");
				break;
			case WHAT_TIMED_CONNECT : 
				tryConnect("---------------TRYCONNECT FOR MQTTExcepiton TIMED CONNECT-------------------");
				break;
			case WHAT_WAIT_SERVER_AVAILABLE :
				tryConnect("-----------TRYCONNECT FOR MQTTExcepiton REASONCODE = 3--------------");
				break;
			case WHAT_SCREEN_ON : 
				tryConnect("-----------TRYCONNECT FOR SCREEN ON--------------");
				break;
			case WHAT_CONVERSATION_ACTIVITY_ACTIVE : 
				tryConnect("-----------TRYCONNECT FOR CONVERTATION ACTIVITY ACTIVE--------------");
				break;
			default : 
				break;
			}
		}
	};
	
	private MqttConnectionTryingThread mqttConnectionTryingThread;
	
	private class MqttConnectionTryingThread extends Thread {
		/**
		 * cancelled is written from disconnect's thread and read by the worker; pending is set by
		 * tryConnect under this thread's monitor.
		 */
		private boolean cancelled = false;
		private boolean pending = false;
		private int tryingTimes = 0;
		
		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
		
		@Override
		public void run() {
			super.run();
			while(true) {
				// The worker waits only when no request is pending and it is not cancelled.
				// pending is cleared after waking, so one request leads to one attempt; a
				// swallowed interrupt also leads to an attempt.
				synchronized(this) {
					try {
						if (!pending && !cancelled)
							wait();
					} catch (InterruptedException e) {
						
					}
					pending = false;
				}
				// Checked after the wait, so the notify from disconnect ends the thread instead of
				// starting a connection.
				if (cancelled) {
					break;
				}
				try {
					// A new client with in-memory persistence is made on every attempt, replacing
					// the previous reference.
					mqttClientLive = new MqttClient(AppConfig.IM_URL, clientId, new MemoryPersistence());
					mqttClientLive.setCallback(new PushCallback());
					mqttConnectOptions = new MqttConnectOptions();
					mqttConnectOptions.setCleanSession(true);
					mqttConnectOptions.setKeepAliveInterval(KEEP_ALIVE_INTERVAL_TIME);
					mqttConnectOptions.setConnectionTimeout(TIME_OUT);
					
					mqttClientLive.connect(mqttConnectOptions);
					mqttClientLive.subscribe(topic, 1);
					mqttConnected = true;
					tryingTimes = 0;
					
					printLog("CLIENT_ID= " + clientId + " TOPIC= " + topic);
					printLog("连接成功!");
					
				} catch (MqttException e) {
					mqttConnected = false;
					// When the broker is unavailable, the retry comes after 45 s and does not
					// count toward tryingTimes.
					if (e.getReasonCode() == MqttException.REASON_CODE_BROKER_UNAVAILABLE) {
						// keep the thread waiting so the delayed retry can wake it
						mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_WAIT_SERVER_AVAILABLE, 45000);
					} else {
						// The first, second and third failures in a row (tryingTimes 1 to 3) retry
						// after 1 s; the fourth and later retry after 30 minutes, until a success
						// resets the count to 0.
						tryingTimes++;
						if (tryingTimes <= 3) { // 如果连接失败，则尝试连接3次最后再以半个小时的间隔进行尝试
							mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_TIMED_CONNECT, 1000); // 设置1s后进行尝试
						} else {
							mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_TIMED_CONNECT, 1800000); // 下次尝试间隔时间为30分钟
						}
					}
				} 
			}
		}
	}
	
	private class PushCallback implements MqttCallback {
		public void connectionLost(Throwable cause) {
			// 连接失败，等待重连
			mqttConnected = false;
			// After 2 s the handler calls tryConnect, which wakes the worker only if the network
			// is available.
			mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_TIMED_CONNECT, 2000); // 延迟2s后尝试重连
		}

		public void messageArrived(String topic, MqttMessage message) throws Exception {
			// 消息到达，等待处理
			synchronized(this) {
				// Nothing in this class notifies the callback object, so each message holds the
				// delivery thread for about 0.5 s.
				wait(500); // 延迟0.5s再处理消息
			}
			
			String msgString = message.toString();
			printLog(msgString);
			try {
				// The payload must be a JSON object with a "data" object. Messages whose uid
				// equals the current user's id are not posted, so the user's own posts are not
				// echoed back. Any parse error is logged and the message is dropped.
				JSONObject jo = new JSONObject(msgString);
				LiveInteractionMessage lm = new LiveInteractionMessage(jo.getJSONObject("data"));
				if (lm.getUid() != App.getCurrentUser().getId()) {
					EventBus.getDefault().post(new LiveInteractionMsgArrivedEvent(lm));
				}
			}catch(Exception e) {
				App.Logger.e(TAG, "", e);
			}
		}

		/**
		 * Nothing to do here, because this helper only subscribes.
		 */
		public void deliveryComplete(IMqttDeliveryToken token) {
			
		}
	}

}
