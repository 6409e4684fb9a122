package com.talnetec.immc.posts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

/** What the posts' tests share: the stand-in, the login (as LoginActivity does it) and waiting. */
final class Posts {
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123";
	static final String STUDENT2 = "2016020202", STUDENT2_PWD = "student456";
	/** the official organization, which all three belong to */
	static final int ORG = 1;

	private Posts() {
	}

	static StubServer server() {
		StubServer s = AppHost.server();
		s.reset();
		return s;
	}

	static User login(String account, String password) throws Exception {
		Token token = Oauth2Biz.accessToken(new User(account, password));
		User user = UserBiz.getUserInfo(token.getAccessToken());
		App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
		AppLocalCache.savePassword(password);
		AppLocalCache.setLogin();
		return App.getCurrentUser();
	}

	static boolean shows(Activity a, String text) {
		for (String t : AppHost.texts(a))
			if (t.contains(text))
				return true;
		return false;
	}

	/** The row of a list (the list's own child) that shows text, or null. */
	static View rowWithText(Activity a, String text) {
		View v = withText(a.getWindow().getDecorView(), text);
		while (v != null && !(v.getParent() instanceof AbsListView))
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		return v;
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Lets the main looper and the app's background threads go on until cond holds. */
	static void waitFor(BooleanSupplier cond, String what) {
		long until = System.currentTimeMillis() + 10000;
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
}
