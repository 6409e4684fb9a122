/*
 * Helpers for the app's end-to-end tests: resetting StubServer and the default EventBus between
 * tests, signing in as the login screen would, and advancing the main looper until a condition
 * holds. They also start activities and follow the ones those launch, find views by their text,
 * and act as a second user's client over HTTP. A test usually calls fresh, then start or follow,
 * then waitFor or settle before reading texts. Time moves two ways: the main looper is idled by
 * hand, while real sleeps let background threads run.
 */
package com.talnetec.immc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part, as Android would do it under Robolectric: starts the stand-in server, starts an
 * activity, lets the app's own code go on (its looper, its delays, its background work) and starts
 * each activity that the app asks for.
 */
public class AppHost {
	public static StubServer server() {
		// Port 18080 has to match the one Device.post sends to.
		return StubServer.start(18080);
	}

	/**
	 * The stand-in back at its seed data, and the app's event bus as in a new process (the bus is a
	 * static of this JVM: a delivery left queued by an earlier test would keep its poster waiting).
	 */
	public static StubServer fresh() {
		// quiet runs before reset, so no task from an earlier test is mid-call when the data goes
		// back. The bus is replaced before any new screen registers on it.
		quiet();
		newEventBus();
		StubServer s = server();
		s.reset();
		return s;
	}

	/**
	 * Waits (five seconds at most) until no background task that an earlier test left is running:
	 * one that met the stand-in reset under it would fail its sign-in and log the next test's user out.
	 */
	public static void quiet() {
		// Cast to ThreadPoolExecutor so AsyncTask's shared pool can report its active count and
		// queue.
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		long until = System.currentTimeMillis() + 5000;
		// Stops once the pool has no running and no queued tasks, or at the deadline, and does not
		// fail either way; an interrupt just ends the wait.
		while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < until) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** A new default event bus, as a new process has: no screens of earlier tests listening. */
	public static void newEventBus() {
		try {
			// Clearing the private static defaultInstance field makes the next
			// EventBus.getDefault() build a new bus; this depends on that field's name in the
			// EventBus library used.
			java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What LoginActivity does with a right account and password. */
	public static User signIn(String account, String password) throws Exception {
		// Runs the token request and then the user lookup on the calling thread, since the lookup
		// needs the token, and only then stores both as the app's signed-in state.
		Token token = Oauth2Biz.accessToken(new User(account, password));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword(password);
		AppLocalCache.setLogin();
		// Returns the user as App now reports it, not the object fetched above.
		return App.getCurrentUser();
	}

	/** Lets the main looper (its delays too) and the app's background threads go on until cond holds. */
	public static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		long until = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Each round runs 100 ms of looper time, checks, then sleeps 30 ms of real time so
			// background threads can progress. The condition is tested before the deadline, so one
			// that holds on the last round still passes.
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

	/** The shown view whose text is text (leading and trailing blanks aside), or null. */
	public static View viewWithText(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The trimmed text must match exactly. A hidden view hides its whole subtree, and the
		// first match in child order wins.
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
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
	public static View rowWithText(AbsListView list, String text) {
		// Only rows attached as children are searched, so a row scrolled out of the list is not
		// found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (viewWithText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Another user's device: logs in to the stand-in and calls its API. */
	public static class Device {
		/**
		 * One client shared by all Device instances.
		 */
		private static final HttpClient http = HttpClient.newHttpClient();
		public final String token;

		public Device(String account, String password) throws Exception {
			JsonObject r = post("Oauth2", "access_token", null, "client_id", "YOUR_CLIENT_ID",
					"client_secret", "YOUR_CLIENT_SECRET", "grant_type", "password", "username", account,
					"password", password);
			// Reads result.access_token from the token response; if that is missing, construction
			// throws and the test fails there.
			token = r.getAsJsonObject("result").get("access_token").getAsString();
		}

		/** The "result" of a successful call. */
		public JsonElement call(String module, String method, String... params) throws Exception {
			JsonObject r = post(module, method, token, params);
			// Any code other than 00000 throws with the whole response in the message.
			if (!"00000".equals(r.get("code").getAsString())) {
				throw new IllegalStateException(module + "/" + method + ": " + r);
			}
			return r.get("result");
		}

		private static JsonObject post(String module, String method, String token, String... params) throws Exception {
			// Every body starts with from=2, then the token if there is one, then params taken as
			// name and value pairs. A trailing name without a value is dropped, so ("a", "1", "b")
			// adds only &a=1.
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
			HttpResponse<String> res = http.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			// The body is parsed as a JSON object whatever the HTTP status.
			return JsonParser.parseString(res.body()).getAsJsonObject();
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup runs create, start, post-create, resume and visible; settle then lets what the
		// activity posted and started run.
		c.setup();
		settle();
		return c.get();
	}

	/** Runs the main looper and background tasks until nothing is left, about half a second of real time. */
	public static void settle() {
		// Always 25 rounds of a 20 ms sleep, a run of what is due now and one second of looper
		// time. That is about 500 ms of real time and 25 s of looper time, with no check of
		// whether work remains.
		for (int i = 0; i < 25; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			ShadowLooper.idleMainLooper();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	/** Follows the activities that {@code from} starts, as Android would, and returns the last. */
	public static Activity follow(Activity from) {
		Activity a = from;
		// At most 10 hops, so a chain of screens that keep starting others still ends.
		for (int i = 0; i < 10; i++) {
			// Takes the next intent the application's shadow recorded as started. One without a
			// component, such as an implicit intent, ends the chain at the current activity.
			Intent next = shadowOf(a.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				return a;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				a = start(cls, next);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	/** The texts shown on the activity's screen. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		// Starts from the decor view, so texts outside the content view are collected too.
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Hidden views and their subtrees are skipped. Null and empty texts are left out, unlike
		// ViewHost.texts.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/**
	 * The user holds a hold-to-talk button, speaks for about a second and a half and lets go: the
	 * microphone's part (what it hears goes into the recorder's new file) is played here. Returns
	 * what the file holds.
	 */
	public static byte[] speak(View hold) throws Exception {
		java.io.File temp = cn.ixvaren.android.utils.StorageUtil.getChildDirOfAppRootCache("temp");
		// Names present before the touch, so the recorder's new .amr file can be told apart from
		// older ones.
		java.util.Set<String> before = new java.util.HashSet<>(java.util.Arrays.asList(temp.list()));
		long t = android.os.SystemClock.uptimeMillis();
		// The touch is at x 10, y 5000 in the button's coordinates, and the down event's time is
		// t.
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 5000, 0));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the recorder starts after 500 ms
		java.io.File voice = null;
		// If several new .amr files appear, the last one listed is used.
		for (java.io.File f : temp.listFiles())
			if (f.getName().endsWith(".amr") && !before.contains(f.getName()))
				voice = f;
		if (voice == null)
			throw new AssertionError("the recorder made no file");
		// 6 header bytes, #!AMR and a newline, then 32 * 70 = 2240 zero bytes, 2246 in all,
		// replace whatever the recorder had written.
		byte[] heard = new byte[6 + 32 * 70];
		System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, heard, 0, 6);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(voice)) {
			out.write(heard);
		}
		long until = System.currentTimeMillis() + 1400;
		// 1400 ms of real time pass while the looper is idled, so the recorder's timers and
		// threads run as the user holds.
		waitFor(() -> System.currentTimeMillis() > until, 3000, "the user speaking");
		// The up event is stamped t + 2000, so the view sees a two-second hold whatever real time
		// was spent.
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, 10, 5000, 0));
		return heard;
	}
}
