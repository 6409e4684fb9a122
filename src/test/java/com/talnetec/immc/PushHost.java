/*
 * Runs a local MQTT broker for the push tests and brings the app's push service to a subscribed
 * state. ensure() probes the port and starts mosquitto only when nothing answers, while stop() and
 * restart() take it down so a test can watch the client reconnect. startPushService() captures
 * System.out into the shared log and counts connect-success lines there to know when the client
 * has connected. Broker state is static and its methods are synchronized, so one broker serves
 * every test in the JVM.
 */
package com.talnetec.immc;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.ixvaren.android.utils.Installation;

import com.talnetec.immc.im.service.IMService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The host's MQTT broker for the push tests: Debian's mosquitto on 127.0.0.1:1883 (R.string.im_url),
 * started here when nothing listens there (restart() stops and starts it again, as when the
 * broker's machine restarts); and the app's push service started as MainActivity starts it.
 */
public final class PushHost {
	public static final int PORT = 1883;
	/**
	 * Set only for a broker this class spawned; it is null when one was already running, which is
	 * why stop() then looks for processes by command.
	 */
	private static Process process;
	private static boolean hooked;
	/**
	 * Everything the app printed since teeLog(), in whole lines; it is never cleared, so
	 * connects() only ever grows.
	 */
	private static final StringBuffer log = new StringBuffer();
	private static boolean teeing;

	private PushHost() {
	}

	/**
	 * Starts IMService as MainActivity does, as a new install (the broker's session of its client
	 * id, the user's code and the install id, dropped), then tells it the network is up as Android
	 * does (CONNECTIVITY_ACTION, again each few seconds until it has connected), and waits until its
	 * MQTT client has subscribed.
	 */
	public static ServiceController<IMService> startPushService() {
		ensure();
		teeLog();
		// Earlier tests' connects stay in the log, so success means any connect beyond this
		// baseline.
		int before = connects();
		Application app = RuntimeEnvironment.getApplication();
		// Connecting once with a clean session under this id drops whatever the broker kept for it
		// from an earlier run.
		forgetSession(App.getCurrentUser().getCode() + Installation.id(app));
		ServiceController<IMService> c = Robolectric.buildService(IMService.class).create();
		// Twenty seconds in all, with a broadcast every three seconds: seven go out, at 0, 3, ...
		// 18 s, before the error.
		long until = System.currentTimeMillis() + 20000;
		while (connects() == before) {
			if (System.currentTimeMillis() > until) {
				throw new AssertionError("IMService did not connect to the broker");
			}
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			long next = System.currentTimeMillis() + 3000;
			while (connects() == before && System.currentTimeMillis() < next) {
				// Drains the main looper so the service's posted work runs between sleeps.
				ShadowLooper.idleMainLooper();
				sleep(30);
			}
		}
		return c;
	}

	private static void forgetSession(String clientId) {
		try {
			MqttClient c = new MqttClient("tcp://127.0.0.1:" + PORT, clientId, new MemoryPersistence());
			MqttConnectOptions o = new MqttConnectOptions();
			o.setCleanSession(true);
			c.connect(o);
			c.disconnect();
			c.close();
		} catch (MqttException e) {
			throw new IllegalStateException(e);
		}
	}

	/** How often the app's MQTT clients have connected and subscribed, from the app's log. */
	public static int connects() {
		String s = log.toString();
		int n = 0;
		for (int i = s.indexOf("MQTT CONNECT_SUCCESS"); i >= 0; i = s.indexOf("MQTT CONNECT_SUCCESS", i + 1)) {
			n++;
		}
		return n;
	}

	private static synchronized void teeLog() {
		if (teeing) {
			return;
		}
		teeing = true;
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			@Override
			public synchronized void write(int b) {
				out.write(b);
				line.write(b);
				// Only complete lines are appended and each is decoded as UTF-8 whole, so a scan
				// never sees half a marker or a split multibyte character.
				if (b == '\n') {
					log.append(new String(line.toByteArray(), StandardCharsets.UTF_8));
					line.reset();
				}
			}
		}, true));
	}

	public static synchronized void ensure() {
		if (listening()) {
			return;
		}
		start();
	}

	/** Stops the broker (ours, or the mosquitto processes found on this machine) and starts ours. */
	public static synchronized void restart() {
		stop();
		start();
	}

	public static synchronized void stop() {
		// A broker started here is stopped directly; otherwise every process whose command ends in
		// /mosquitto is destroyed and awaited.
		if (process != null) {
			process.destroy();
			waitFor(process);
			process = null;
		} else {
			ProcessHandle.allProcesses()
					.filter(p -> p.info().command().map(c -> c.endsWith("/mosquitto")).orElse(false))
					.forEach(p -> {
						p.destroy();
						p.onExit().join();
					});
		}
		// The port can stay open briefly after the process ends; this waits up to ten seconds and
		// then returns quietly either way.
		long until = System.currentTimeMillis() + 10000;
		while (listening() && System.currentTimeMillis() < until) {
			sleep(50);
		}
	}

	private static void start() {
		String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
		try {
			process = new ProcessBuilder(exe, "-p", String.valueOf(PORT))
					.redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.start();
		} catch (IOException e) {
			throw new IllegalStateException("mosquitto is not installed (apt-get install mosquitto)", e);
		}
		// The hook reads process at JVM exit, so it kills whichever broker is current then, even
		// after restarts.
		if (!hooked) {
			hooked = true;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				Process p = process;
				if (p != null) {
					p.destroy();
				}
			}));
		}
		long until = System.currentTimeMillis() + 10000;
		while (!listening()) {
			// Fails at once if the broker process has already exited, instead of waiting out the
			// ten seconds.
			if (System.currentTimeMillis() > until || !process.isAlive()) {
				throw new IllegalStateException("mosquitto did not start on port " + PORT);
			}
			sleep(50);
		}
	}

	static boolean listening() {
		try (Socket s = new Socket()) {
			// A 300 ms timeout keeps each probe short; any IO failure, refused or timed out, reads
			// as not listening.
			s.connect(new InetSocketAddress("127.0.0.1", PORT), 300);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void waitFor(Process p) {
		try {
			p.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
