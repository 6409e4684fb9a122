package com.talnetec.immc.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * What the live tests share: the stand-in with its seed (stubs/server/stubserver/live.json: room 1
 * "Advanced Mathematics", a course of T1001 that 2017010101 joined; room 2 "Campus radio"), the
 * app's login, another user's device, the broker, and finding, tapping and waiting on screens.
 */
final class Live {
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123", STUDENT_NAME = "李同学";
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";

	private Live() {
	}

	/** The stand-in back to its seed, and a new default EventBus, as a new process has. */
	static StubServer server() {
		try {
			java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		StubServer s = AppHost.server();
		s.reset();
		return s;
	}

	/** What LoginActivity does with a right account and password, then MainActivity's start. */
	static User login(String code, String pwd) throws Exception {
		Token token = Oauth2Biz.accessToken(new User(code, pwd));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword(pwd);
		AppLocalCache.setLogin();
		// the screen size, as MainActivity records it when it starts (the live screens size by it)
		android.util.DisplayMetrics dm = App.getAppContext().getResources().getDisplayMetrics();
		App.setScreenWidth(dm.widthPixels);
		App.setScreenHeight(dm.heightPixels);
		return App.getCurrentUser();
	}

	/** The MQTT broker (mosquitto on 127.0.0.1:1883, R.string.im_url), started when none listens. */
	static void ensureBroker() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 1883), 500);
		} catch (IOException e) {
			try {
				new ProcessBuilder("mosquitto", "-d", "-p", "1883").start().waitFor();
			} catch (Exception e2) {
				throw new IllegalStateException("mosquitto is not installed", e2);
			}
		}
	}

	/** Taps v, or the nearest parent that listens for clicks, as a finger would. */
	static void tap(View v) {
		View target = v;
		while (!target.hasOnClickListeners() && target.getParent() instanceof View)
			target = (View) target.getParent();
		target.performClick();
		AppHost.settle();
	}

	/** The visible view showing exactly text under v, or null. */
	static View find(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		long until = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > until)
				throw new AssertionError("timed out waiting for: " + what);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Another user's device: signs in to the stand-in and calls its API. */
	static final class Device {
		private static final HttpClient http = HttpClient.newHttpClient();
		final String token;

		Device(String account, String password) throws Exception {
			token = post("Oauth2", "access_token", null, "client_id", "YOUR_CLIENT_ID", "client_secret",
					"YOUR_CLIENT_SECRET", "grant_type", "password", "username", account, "password", password)
					.getAsJsonObject("result").get("access_token").getAsString();
		}

		/** The "result" of a successful call. */
		JsonElement call(String module, String method, String... params) throws Exception {
			JsonObject r = post(module, method, token, params);
			if (!"00000".equals(r.get("code").getAsString()))
				throw new IllegalStateException(module + "/" + method + ": " + r);
			return r.get("result");
		}

		private static JsonObject post(String module, String method, String token, String... params)
				throws IOException, InterruptedException {
			StringBuilder body = new StringBuilder(token == null ? "" : "access_token=" + token);
			for (int i = 0; i < params.length; i += 2)
				body.append(body.length() > 0 ? "&" : "").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
			HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:18080/immc/index.php/api/" + module + "/" + method))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
			return JsonParser.parseString(http.send(req, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
		}
	}
}
