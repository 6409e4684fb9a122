package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * What the back end's push service does: publishes a message to the MQTT broker (Debian's
 * mosquitto, tcp://127.0.0.1:1883 unless -Dstubserver.broker says otherwise) on a user's topic
 * "talnetec/uid_<id>", as {"type", "data", "notification_enabled", "sound_enabled"}: the shape
 * IMService hands to the app's message processors. QoS 1, so the broker keeps it for a client
 * whose persistent session is offline. When the broker can't be reached the push is lost, with a
 * line on stderr, as a real push would be.
 */
final class Push {
	static final String BROKER = System.getProperty("stubserver.broker", "tcp://127.0.0.1:1883");

	private static MqttClient client;

	static String topic(int uid) {
		return "talnetec/uid_" + uid;
	}

	static synchronized void send(int uid, String type, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.add("data", data);
		o.addProperty("notification_enabled", 1);
		o.addProperty("sound_enabled", 1);
		publish(topic(uid), o);
	}

	/** publishes o as it is on any topic (QoS 1); lost with a line on stderr when the broker can't be reached */
	static synchronized void publish(String topic, JsonObject o) {
		try {
			if (client == null)
				client = new MqttClient(BROKER, "stubserver-push-" + ProcessHandle.current().pid(), new MemoryPersistence());
			if (!client.isConnected()) {
				MqttConnectOptions opts = new MqttConnectOptions();
				opts.setCleanSession(true);
				opts.setConnectionTimeout(3);
				client.connect(opts);
			}
			MqttMessage m = new MqttMessage(o.toString().getBytes(StandardCharsets.UTF_8));
			m.setQos(1);
			client.publish(topic, m);
		} catch (MqttException e) {
			System.err.println("stubserver: push to " + topic + " lost: " + e);
		}
	}
}
