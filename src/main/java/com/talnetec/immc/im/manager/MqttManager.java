/*
 * Keeps one MQTT subscription alive. A background thread sleeps until it is woken, then builds a
 * new client, connects and subscribes to the configured topics. A Handler turns reconnect triggers
 * and timed retries into calls to tryConnect, which checks the network and connection state before
 * waking that thread. Failed attempts and lost connections schedule the next wake-up through the
 * same Handler, and incoming messages are posted on EventBus as text. Instances come from Builder,
 * and start must run before tryConnect, because tryConnect synchronizes on the thread object.
 */
package com.talnetec.immc.im.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.ixvaren.android.utils.NetworkDetector;

import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.ui.teaching.event.HandlePushedMessageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

@SuppressLint("HandlerLeak")
public class MqttManager {

	private Context context;

	private MqttClient mqttClient;

	private MqttConnectOptions mqttConnectOptions;

	private String brokerUrl;
	private String mqttClientId;
	private String[] topicArray;
	private int[] qosArray;
	private boolean isConnecting = false;
	private boolean mqttConnected = false;
	private int keepAliveIntervalTime;
	private int requestTimeOutTime;

	private String tag;
	private MqttConnectionTryingThread mqttConnectionTryingThread;
	/**
	 * Message codes for the Handler. Every case ends in tryConnect, so the code only changes the
	 * log line, and WHAT_SCREEN_ON is the only public one.
	 */
	private static final int WHAT_DEVICE_CONNECTIVITY_ACTIVE = 16;
	private static final int WHAT_TIMED_CONNECT = 17;
	private static final int WHAT_WAIT_SERVER_AVAILABLE = 18;
	public static final int WHAT_SCREEN_ON = 19;
	private static final int WHAT_CONVERSATION_ACTIVITY_ACTIVE = 20;
	/**
	* 重连处理
	 */
	private Handler mqttConnectionTryingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs on the thread whose Looper the Handler bound to when this manager was built.
			// Retries scheduled from the worker thread or the MQTT callback therefore come back
			// here and pass the same network and state checks in tryConnect.
			switch (msg.what) {
			case WHAT_DEVICE_CONNECTIVITY_ACTIVE:
				tryConnect("---TRYCONNECT FOR DEVICE CONNECTIVITY ACTIVE");
				break;
			case WHAT_TIMED_CONNECT:
				tryConnect("---TRYCONNECT FOR MQTTExcepiton TIMED CONNECT");
				break;
			case WHAT_WAIT_SERVER_AVAILABLE:
				tryConnect("---TRYCONNECT FOR MQTTExcepiton REASONCODE = 3");
				break;
			case WHAT_CONVERSATION_ACTIVITY_ACTIVE:
				tryConnect("---TRYCONNECT FOR CONVERTATION ACTIVITY ACTIVE");
				break;
			case WHAT_SCREEN_ON:
				tryConnect("---TRYCONNECT FOR SCREEN ON");
				break;
			}
		}

	};

	/**
	 * Call once before tryConnect or stop can wake anything. The spin below is needed because a
	 * notify sent before the thread reaches wait() is lost, and the thread would then sleep until
	 * the next notify.
	 */
	public void start() {
		mqttConnectionTryingThread = new MqttConnectionTryingThread();
		mqttConnectionTryingThread.start();
		while (mqttConnectionTryingThread.getState() != Thread.State.WAITING) Thread.yield(); // a tryConnect right after start must find it waiting
	}

	/**
	 * @param whereTheRequestFrom
	 * 启动了Timed，Reconnect，和第一次的尝试连接
	 */
	public void tryConnect(String whereTheRequestFrom) {

		printLog(whereTheRequestFrom);

		// Nothing is scheduled on this path, so no retry happens until another message or caller
		// arrives.
		if (!NetworkDetector.isNetworkAvailable(context)) {
			printLog("---NETWORD_IS_NOT_AVAILABLE, CANCEL_CONNECT");
			return;
			// 没网络
		}
		if (isConnecting) {
			printLog("---MQTT_IS_CONNECTING, CANCEL_CONNECT");

		}
		// Either the flag or the live client state counts as connected, and the worker is woken
		// only when both say no.
		if (mqttConnected) {
			printLog("---MQTT_IS_CONNECTED, CANCEL_CONNECT");
		} else if (mqttClient != null && mqttClient.isConnected()) {
			printLog("---MQTT_IS_CONNECTED, CANCEL_CONNECT");
			// 没有联接上
		} else {
			// notify wakes the worker only while it is parked in wait(). A call that arrives
			// during an attempt wakes nothing and is dropped.
			synchronized (mqttConnectionTryingThread) {
				mqttConnectionTryingThread.notify();
			}
		}
	}

	/**
	 * If the worker is parked, the notify wakes it at once, and it leaves its loop because
	 * cancelled is checked right after wait(). Pending timed and broker-wait retries are then
	 * removed, and a live connection is closed off the caller's thread.
	 */
	public void stop() {

		if (mqttConnectionTryingThread != null) {
			mqttConnectionTryingThread.setCancelled(true);
			synchronized (mqttConnectionTryingThread) {
				mqttConnectionTryingThread.notify();
			}
		}

		mqttConnectionTryingHandler.removeMessages(WHAT_TIMED_CONNECT);
		mqttConnectionTryingHandler.removeMessages(WHAT_WAIT_SERVER_AVAILABLE);

		// mqttclient断开联接直接干掉就成了。
		if (mqttConnected && mqttClient != null) {
			new EasyLocalTask<Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// A quiesce timeout of 0 gives in-flight work no time to finish before the
						// client disconnects.
						mqttClient.disconnect(0);
					} catch (MqttException e) {
						try {
							mqttClient.disconnect(0);
						} catch (Exception e1) {
						}
						return null;
					} catch (Throwable e) {
						try {
							mqttClient.disconnect(0);
						} catch (Exception e1) {
						}
						throw e;
					}

					try {
						mqttClient.disconnect(0);
					} catch (Exception e) {
					}
					return null;
				}

			}.execute();

		}

	}
	
	/**
	 * MQTT重连线程
	 */
	private class MqttConnectionTryingThread extends Thread {

		/**
		 * cancelled is written from the caller's thread and read here after each wake-up.
		 * tryingTimes counts failures in a row other than broker-unavailable, and a success resets
		 * it to zero.
		 */
		private boolean cancelled = false;
		private int tryingTimes = 0;

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		@Override
		public void run() {
			super.run();

			while (true) {
				
				synchronized (this) {
					try {
						// Each attempt starts only after a notify from tryConnect or stop, and
						// nothing in this loop reconnects on its own.
						wait();
					} catch (InterruptedException e) {
					}
				}
				
				if (cancelled) {
					break;
				}

				try {
					// The finally block clears this flag on every way out of the try, including
					// exceptions other than MqttException.
					isConnecting = true;

					// Each attempt builds a new client with in-memory persistence instead of
					// reusing the previous attempt's client.
					mqttClient = new MqttClient(brokerUrl, mqttClientId, new MemoryPersistence());
					mqttClient.setCallback(new PushCallback());

					mqttConnectOptions = new MqttConnectOptions();
					// A non-clean session asks the broker to keep this client id's subscriptions
					// and queued messages across reconnects. Keep-alive and connection timeout are
					// in seconds, and Builder defaults them to 30 and 10.
					mqttConnectOptions.setCleanSession(false);
					mqttConnectOptions.setKeepAliveInterval(keepAliveIntervalTime);
					mqttConnectOptions.setConnectionTimeout(requestTimeOutTime);

					printLog("---MQTT IS CONNECTING---URL---" + brokerUrl);
					
					mqttClient.connect(mqttConnectOptions);

					// Builder fills both arrays together, so index i pairs topic i with its QoS.
					mqttClient.subscribe(topicArray, qosArray);

					mqttConnected = true;

					for (int i = 0; i < topicArray.length; i++) {
						printLog("------TOPIC---" + topicArray[i] + "---QOS---" + qosArray[i]);
					}

					printLog("---MQTT CONNECT_SUCCESS");
					tryingTimes = 0;

				} catch (MqttException e) {

					mqttConnected = false;

					printLog("---MQTT CONNECTED_FAILURE");

					// Broker-unavailable failures retry every 45 seconds and leave tryingTimes
					// alone. Other failures 1, 2 and 3 in a row each wait 1000 ms; the fourth and
					// later wait 30 * 60 * 1000 = 1,800,000 ms, until a success resets the count.
					if (e.getReasonCode() == MqttException.REASON_CODE_BROKER_UNAVAILABLE) {
						// keep the thread waiting so the delayed retry can wake it
						mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_WAIT_SERVER_AVAILABLE, 45000);
					} else {
						tryingTimes++;
						if (tryingTimes <= 3) {

							mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_TIMED_CONNECT, 1000);

						} else {
							mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_TIMED_CONNECT, 30 * 60 * 1000);
						}
					}

				} finally {
					isConnecting = false;
				}

			}

		}

	}

	private class PushCallback implements MqttCallback {

		@Override
		public void connectionLost(Throwable cause) {
			// Clearing the flag lets tryConnect get past its connected check. The retry is sent as
			// WHAT_TIMED_CONNECT after 2000 ms, so stop removes it if it is still pending.
			mqttConnected = false;
			mqttConnectionTryingHandler.sendEmptyMessageDelayed(WHAT_TIMED_CONNECT, 1000 * 2);
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) throws Exception {
			printLog("MESSAGE_ARRIVED=" + message.toString());
			// Subscribers get the text of message.toString() and not the topic it arrived on.
			EventBus.getDefault().post(new HandlePushedMessageEvent(message.toString()));
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {

		}

	}

	/**
	 * Writes its settings straight into the private manager fields when create runs.
	 */
	public static class Builder {

		private static final int DEFAULE_KEEP_ALIVE_INTERVAL_TIME = 30;
		private static final int DEFAULT_REQUEST_TIME_OUT_TIME = 10;

		private String tag;
		private Context context;
		private String brokerUrl;
		private String mqttClientId;
		private List<String> topicList = new ArrayList<String>();
		private List<Integer> qosList = new ArrayList<Integer>();
		private int keepAliveIntervalTime = DEFAULE_KEEP_ALIVE_INTERVAL_TIME;
		private int requestTimeOutTime = DEFAULT_REQUEST_TIME_OUT_TIME;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setLogTag(String logTag) {
			this.tag = logTag;
			return this;
		}

		public Builder setBrokerUrl(String brokerUrl) {
			this.brokerUrl = brokerUrl;
			return this;
		}

		public Builder setClientId(String clientId) {
			this.mqttClientId = clientId;

			return this;
		}

		/**
		 * Topic and QoS go into parallel lists in call order, and duplicates are kept as given.
		 */
		public Builder addTopic(String topic, int qos) {
			topicList.add(topic);
			qosList.add(qos);
			return this;
		}

		/**
		 * Copies the lists into arrays in order so that each topic stays paired with its QoS. With
		 * no topics added, both arrays are empty, and create maps a keep-alive or timeout of 0 to
		 * the defaults of 30 and 10.
		 */
		public MqttManager create() {
			MqttManager mqttManager = new MqttManager(context);
			mqttManager.tag = tag;
			mqttManager.brokerUrl = brokerUrl;
			mqttManager.mqttClientId = mqttClientId;
			mqttManager.keepAliveIntervalTime = keepAliveIntervalTime == 0 ? DEFAULE_KEEP_ALIVE_INTERVAL_TIME : keepAliveIntervalTime;
			mqttManager.requestTimeOutTime = requestTimeOutTime == 0 ? DEFAULT_REQUEST_TIME_OUT_TIME : requestTimeOutTime;
			mqttManager.topicArray = new String[topicList.size()];
			for (int i = 0; i < topicList.size(); i++) {
				mqttManager.topicArray[i] = topicList.get(i);
			}
			mqttManager.qosArray = new int[qosList.size()];
			for (int i = 0; i < qosList.size(); i++) {
				mqttManager.qosArray[i] = qosList.get(i);
			}
			return mqttManager;
		}

	}

	/**
	 * The values 0, 1 and 2 are the MQTT QoS levels. addTopic takes the int, so pass getValue().
	 */
	public enum Qos {
		AT_MOST_ONCE(0), AT_LEAST_ONCE(1), EXACTLY_ONCE(2);

		private int value;

		private Qos(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}

	}

	private MqttManager(Context context) {
		this.context = context;
	}

	/**
	 * Takes effect at the next connection attempt, because the worker reads this field each time
	 * it builds options.
	 */
	public void setKeepAliveIntervalTime(int keepAliveIntervalTime) {
		this.keepAliveIntervalTime = keepAliveIntervalTime;
	}

	public void setRequestTimeOutTime(int requestTimeOutTime) {
		this.requestTimeOutTime = requestTimeOutTime;
	}

	/**
	 * String.valueOf makes the prefix "null" when no log tag was set.
	 */
	private void printLog(String message) {
		System.out.println(new StringBuilder(String.valueOf(tag)).append(" : ").append(message).toString());
	}

}
