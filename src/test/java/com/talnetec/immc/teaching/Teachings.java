package com.talnetec.immc.teaching;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.im.event.OnStartManageTeachingMqttEvent;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.pref.TeachingPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * What the teaching tests share: the student's login (as LoginActivity, then the teaching tab,
 * do it), the push service with its teaching connection, and waiting for the app's background work.
 */
final class Teachings {
	/** studies 数据结构 (1) and 大学英语写作 (3), follows 陈静 (101); see stubs/server/stubserver/teaching.json */
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123";

	private static final StringBuffer log = new StringBuffer();
	private static boolean teeing;

	private Teachings() {
	}

	static StubServer server() {
		StubServer s = AppHost.server();
		s.reset();
		return s;
	}

	/** The app's login, then the teaching platform's (TeachingFragment's first step). */
	static User login() throws Exception {
		Token token = Oauth2Biz.accessToken(new User(STUDENT, STUDENT_PWD));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword(STUDENT_PWD);
		AppLocalCache.setLogin();
		TeachingPreference.saveToken(TeachingBiz1.login().getToken());
		return App.getCurrentUser();
	}

	/** IMService as MainActivity starts it, then its teaching connection (posted after the teaching login). */
	static ServiceController<IMService> startTeachingPush() {
		ensureBroker();
		teeLog();
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		int before = connects();
		ServiceController<IMService> c = Robolectric.buildService(IMService.class).create();
		waitFor(() -> connects() > before, 15000, "IMService connected");
		EventBus.getDefault().post(new OnStartManageTeachingMqttEvent());
		waitFor(() -> connects() > before + 1, 15000, "the teaching connection");
		return c;
	}

	private static void ensureBroker() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 1883), 500);
		} catch (Exception e) {
			try {
				new ProcessBuilder("mosquitto", "-d", "-p", "1883").start().waitFor();
			} catch (Exception e2) {
				throw new IllegalStateException("mosquitto is not installed", e2);
			}
		}
	}

	private static int connects() {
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

	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		long until = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > until) {
				throw new AssertionError("timed out waiting for: " + what);
			}
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static boolean shows(Activity a, String text) {
		return AppHost.texts(a).contains(text);
	}

	/** The list row (a direct child of the list) that shows text, or null. */
	static View rowWithText(android.widget.AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (viewWithText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static View viewWithText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
