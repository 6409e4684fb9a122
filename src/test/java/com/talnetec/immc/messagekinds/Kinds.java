package com.talnetec.immc.messagekinds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What these tests share: the stand-in at its seed, the user's login as LoginActivity does it, waiting and finding rows. */
final class Kinds {
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";

	private Kinds() {
	}

	/** The stand-in at its seed data, a new event bus as in a new process, and the teacher logged in. */
	static User teacher() throws Exception {
		java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
		f.setAccessible(true);
		f.set(null, null);
		AppHost.server().reset();
		Token token = Oauth2Biz.accessToken(new User(TEACHER, TEACHER_PWD));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword(TEACHER_PWD);
		AppLocalCache.setLogin();
		return App.getCurrentUser();
	}

	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		long until = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > until)
				throw new AssertionError("timed out waiting for: " + what);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static View viewWithText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()))
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = viewWithText(g.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static View rowWithText(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (viewWithText(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		return null;
	}

	static boolean shows(Activity a, String text) {
		return viewWithText(a.getWindow().getDecorView(), text) != null;
	}

	/** Waits until from has asked for another activity, then starts it as Android would. */
	static Activity follow(Activity from) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000,
				"an activity started by " + from.getClass().getSimpleName());
		return AppHost.follow(from);
	}

	/** The "result" of a call to the stand-in, signed in as the teacher on another device. */
	static JsonElement call(String module, String method, String... params) throws Exception {
		String token = post("Oauth2", "access_token", "client_id", "YOUR_CLIENT_ID", "client_secret", "YOUR_CLIENT_SECRET",
				"grant_type", "password", "username", TEACHER, "password", TEACHER_PWD)
				.getAsJsonObject("result").get("access_token").getAsString();
		String[] all = new String[params.length + 2];
		all[0] = "access_token";
		all[1] = token;
		System.arraycopy(params, 0, all, 2, params.length);
		JsonObject r = post(module, method, all);
		if (!"00000".equals(r.get("code").getAsString()))
			throw new IllegalStateException(module + "/" + method + ": " + r);
		return r.get("result");
	}

	/** The messages the stand-in holds for the account id of module (CourseApi, MeetingApi, ...), newest first. */
	static com.google.gson.JsonArray stored(String module, int id) {
		try {
			return call(module, "GetServiceMessage", "service_id", String.valueOf(id), "count", "20").getAsJsonArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject post(String module, String method, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:18080/immc/index.php/api/" + module + "/" + method))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		return JsonParser.parseString(HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
	}
}
