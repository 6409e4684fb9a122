package com.talnetec.immc.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import cn.ixvaren.android.utils.Installation;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.User;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the messages tests share: the user's login (as LoginActivity does it), the push service
 * started as MainActivity starts it, another user's device talking to the stand-in, and waiting
 * for the app's background work (jobs, MQTT) to show.
 */
final class Messaging {
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123";
	static final String STUDENT2 = "2016020202", STUDENT2_PWD = "student456";
	static final int TEACHER_ID = 1, STUDENT_ID = 2, STUDENT2_ID = 3;

	private static final StringBuffer log = new StringBuffer();
	private static boolean teeing;

	private Messaging() {
	}

	/**
	 * What LoginActivity does with a right account and password, on an install that holds no
	 * letters yet (the app's database outlives one test in this JVM, so its letters are cleared).
	 */
	static User login(String account, String password) throws Exception {
		User user = AppHost.signIn(account, password);
		PLMsgDao.getInstance().clearPersonalLetters();
		PLMsgGroupDao.getInstance().clearPlMsgGroup();
		return user;
	}

	/**
	 * Starts IMService as MainActivity does, then tells it the network is up as Android does
	 * (CONNECTIVITY_ACTION, again each few seconds until it has connected), and waits until its MQTT
	 * client has subscribed.
	 */
	static ServiceController<IMService> startPushService() {
		Broker.ensure();
		teeLog();
		int before = connects();
		Application app = RuntimeEnvironment.getApplication();
		forgetSession(App.getCurrentUser().getCode() + Installation.id(app));
		ServiceController<IMService> c = Robolectric.buildService(IMService.class).create();
		long until = System.currentTimeMillis() + 20000;
		while (connects() == before) {
			if (System.currentTimeMillis() > until) {
				throw new AssertionError("IMService did not connect to the broker");
			}
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			long next = System.currentTimeMillis() + 3000;
			while (connects() == before && System.currentTimeMillis() < next) {
				ShadowLooper.idleMainLooper();
				sleep(30);
			}
		}
		return c;
	}

	/**
	 * The broker keeps the app's session (its client id is the user's code and the install id,
	 * which outlives one test in this JVM) with what was pushed while it was away; a clean connect
	 * under that id drops it, so each test starts as a new install.
	 */
	private static void forgetSession(String clientId) {
		try {
			MqttClient c = new MqttClient("tcp://127.0.0.1:" + Broker.PORT, clientId, new MemoryPersistence());
			MqttConnectOptions o = new MqttConnectOptions();
			o.setCleanSession(true);
			c.connect(o);
			c.disconnect();
			c.close();
		} catch (MqttException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets the letters' background jobs finish, so that none is left using the app's database when
	 * the test ends.
	 */
	static void quiesce() {
		waitFor(() -> JobManagerHolder.getInstance().getProcessPushedPersonalLetterJobManager().count() == 0
				&& JobManagerHolder.getInstance().getPublishPersonalLetterJobManager().count() == 0, 15000,
				"the letters' jobs done");
		AppHost.settle();
	}

	/** How often the app's MQTT clients have connected and subscribed, from the app's log. */
	static int connects() {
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
				if (b == '\n') {
					log.append(new String(line.toByteArray(), StandardCharsets.UTF_8));
					line.reset();
				}
			}
		}, true));
	}

	/** Whether a view showing exactly this text is on the activity's screen. */
	static boolean shows(Activity a, String text) {
		return AppHost.texts(a).contains(text);
	}

	/** Opens the main screen on its Messages tab (a tap on the tab), as after login. */
	static MainActivity openMessagesTab() {
		MainActivity main = AppHost.start(MainActivity.class, new Intent());
		((View) viewWithText(main.getWindow().getDecorView(), main.getString(R.string.main_tab_message)).getParent()).performClick();
		AppHost.settle();
		return main;
	}

	/** Waits until from has asked for another activity (after its server call), then starts it as Android would. */
	static Activity follow(Activity from) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000,
				"an activity started by " + from.getClass().getSimpleName());
		return AppHost.follow(from);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static StubServer server() {
		return AppHost.fresh();
	}

	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		AppHost.waitFor(cond, timeoutMs, what);
	}

	static View viewWithText(View v, String text) {
		return AppHost.viewWithText(v, text);
	}

	static View rowWithText(android.widget.AbsListView list, String text) {
		return AppHost.rowWithText(list, text);
	}

	static final class Device extends AppHost.Device {
		Device(String account, String password) throws Exception {
			super(account, password);
		}
	}
}
