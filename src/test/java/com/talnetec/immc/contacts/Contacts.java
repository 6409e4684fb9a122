package com.talnetec.immc.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.message.osr.OrgStructListView;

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

import stubserver.StubServer;

/**
 * What the contacts tests share: the seed's users, the login as LoginActivity does it, another
 * user's device talking to the stand-in, and finding what the screens show.
 */
final class Contacts {
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123";
	static final String STUDENT2 = "2016020202", STUDENT2_PWD = "student456";
	static final int TEACHER_ID = 1, STUDENT_ID = 2, STUDENT2_ID = 3;

	private Contacts() {
	}

	/** The stand-in, back to its seed data (waiting, up to ten minutes, while another run holds its port). */
	static StubServer server() throws InterruptedException {
		for (int i = 0; ; i++) {
			try {
				StubServer s = AppHost.server();
				s.reset();
				return s;
			} catch (IllegalStateException portTaken) {
				if (i >= 300) {
					throw portTaken;
				}
				Thread.sleep(2000);
			}
		}
	}

	/** What LoginActivity does with a right account and password. */
	static User login(String account, String password) throws Exception {
		Token token = Oauth2Biz.accessToken(new User(account, password));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword(password);
		AppLocalCache.setLogin();
		return App.getCurrentUser();
	}

	/** Lets the main looper and the app's background threads go on until cond holds. */
	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		long until = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > until) {
				throw new AssertionError("timed out waiting for: " + what);
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void waitFor(BooleanSupplier cond, String what) {
		waitFor(cond, 8000, what);
	}

	static String str(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	static View viewWithText(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = viewWithText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row (a direct child of the list) that shows text, or null. */
	static View rowWithText(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (viewWithText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits until the list shows a row with text, then taps it. */
	static void tapRow(AbsListView list, String text) {
		waitFor(() -> rowWithText(list, text) != null, "a row showing " + text);
		rowWithText(list, text).performClick();
		AppHost.settle();
	}

	/** The texts of the list's rows, top to bottom. */
	static java.util.List<String> rowTexts(AbsListView list) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			collect(list.getChildAt(i), out);
		}
		return out;
	}

	private static void collect(View v, java.util.List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The pages pushed over the Contacts list (NodeFragment views), bottom to top. */
	static ViewGroup pages(Activity main) {
		return (ViewGroup) main.findViewById(R.id.fl_fragemnt_container);
	}

	/** The list of the top page pushed over the Contacts list. */
	static ListView topPageList(Activity main) {
		ViewGroup pages = pages(main);
		waitFor(() -> pages.getChildCount() > 0, "a page over the contacts list");
		View top = pages.getChildAt(pages.getChildCount() - 1);
		ListView lv = top.findViewById(R.id.lv);
		return lv != null ? lv : (ListView) top.findViewById(R.id.lv_member_list);
	}

	static boolean isNodeList(View v) {
		return v instanceof OrgStructListView;
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Another user's device: logs in to the stand-in and calls its API. */
	static final class Device {
		private static final HttpClient http = HttpClient.newHttpClient();
		final String token;

		Device(String account, String password) throws Exception {
			JsonObject r = post("Oauth2", "access_token", null, "client_id", "YOUR_CLIENT_ID",
					"client_secret", "YOUR_CLIENT_SECRET", "grant_type", "password", "username", account,
					"password", password);
			token = r.getAsJsonObject("result").get("access_token").getAsString();
		}

		/** The "result" of a successful call. */
		JsonElement call(String module, String method, String... params) throws Exception {
			JsonObject r = post(module, method, token, params);
			if (!"00000".equals(r.get("code").getAsString())) {
				throw new IllegalStateException(module + "/" + method + ": " + r);
			}
			return r.get("result");
		}

		private static JsonObject post(String module, String method, String token, String... params) throws Exception {
			StringBuilder body = new StringBuilder("from=2");
			if (token != null) {
				body.append("&access_token=").append(token);
			}
			for (int i = 0; i + 1 < params.length; i += 2) {
				body.append('&').append(URLEncoder.encode(params[i], StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
			}
			HttpRequest req = HttpRequest.newBuilder(URI.create(
					"http://127.0.0.1:18080/immc/index.php/api/" + module + "/" + method))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
			HttpResponse<String> res = http.send(req, HttpResponse.BodyHandlers.ofString());
			return JsonParser.parseString(res.body()).getAsJsonObject();
		}
	}
}
