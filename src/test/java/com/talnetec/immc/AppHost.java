package com.talnetec.immc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The host's part, as Android would do it under Robolectric: starts the stand-in server, starts an
 * activity, lets the app's own code go on (its looper, its delays, its background work) and starts
 * each activity that the app asks for.
 */
public class AppHost {
	public static StubServer server() {
		return StubServer.start(18080);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		c.setup();
		settle();
		return c.get();
	}

	/** Runs the main looper and background tasks until nothing is left, about half a second of real time. */
	public static void settle() {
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
		for (int i = 0; i < 10; i++) {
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
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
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
}
