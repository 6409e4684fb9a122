/*
 * Static helpers shared by the live tests; each one delegates to AppHost or PushHost, and the
 * private constructor keeps the class from being created. login also records the display size on
 * App, which a normal start would do, because the live screens read it.
 */
package com.talnetec.immc.live;

import android.view.View;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.PushHost;
import com.talnetec.immc.model.User;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the live tests share, handing on to AppHost: the stand-in with its seed
 * (stubs/server/stubserver/live.json: room 1 "Advanced Mathematics", a course of T1001 that
 * 2017010101 joined; room 2 "Campus radio"), the app's login, the broker, and finding, tapping and
 * waiting on screens.
 */
final class Live {
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123", STUDENT_NAME = "李同学";
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";

	private Live() {
	}

	/** The stand-in back to its seed, and a new default EventBus, as a new process has. */
	static StubServer server() {
		return AppHost.fresh();
	}

	/** What LoginActivity does with a right account and password, then MainActivity's start. */
	static User login(String code, String pwd) throws Exception {
		AppHost.signIn(code, pwd);
		// the screen size, as MainActivity records it when it starts (the live screens size by it)
		android.util.DisplayMetrics dm = App.getAppContext().getResources().getDisplayMetrics();
		App.setScreenWidth(dm.widthPixels);
		App.setScreenHeight(dm.heightPixels);
		return App.getCurrentUser();
	}

	/** The MQTT broker (mosquitto on 127.0.0.1:1883, R.string.im_url), started when none listens. */
	static void ensureBroker() {
		PushHost.ensure();
	}

	/** Taps v, or the nearest parent that listens for clicks, as a finger would. */
	static void tap(View v) {
		View target = v;
		// Climbs while the view has no click listener and its parent is a View; at the root it
		// stops and clicks the root, even if it has no listener.
		while (!target.hasOnClickListeners() && target.getParent() instanceof View)
			target = (View) target.getParent();
		target.performClick();
		// Settling after the click lets any posted work or started screen run before the caller
		// checks anything.
		AppHost.settle();
	}

	/** The visible view showing text under v, or null. */
	static View find(View v, String text) {
		return AppHost.viewWithText(v, text);
	}

	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		AppHost.waitFor(cond, timeoutMs, what);
	}
}
