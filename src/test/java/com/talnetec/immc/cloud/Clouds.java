package com.talnetec.immc.cloud;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests of the cloud disk, the assets and the scanner share: the stand-in, the login (as
 * LoginActivity does it), finding and tapping what the user sees, and waiting for background work.
 */
public final class Clouds {
	public static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";
	public static final String STUDENT = "2017010101", STUDENT_PWD = "student123";
	public static final String STUDENT2 = "2016020202", STUDENT2_PWD = "student456";

	private Clouds() {
	}

	public static StubServer server() {
		StubServer s = AppHost.server();
		s.reset();
		return s;
	}

	public static void login(String code, String pwd) throws Exception {
		Token token = Oauth2Biz.accessToken(new User(code, pwd));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword(pwd);
		AppLocalCache.setLogin();
	}

	/** The visible view under v that shows exactly text, or null. */
	public static View find(View v, String text) {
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

	/** Taps the row that holds v, as a finger would. */
	public static void tap(View v) {
		View target = v;
		while (!target.hasOnClickListeners() && target.getParent() instanceof View)
			target = (View) target.getParent();
		target.performClick();
		AppHost.settle();
	}

	/** Lets the main looper and the app's background threads go on until cond holds. */
	public static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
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
}
