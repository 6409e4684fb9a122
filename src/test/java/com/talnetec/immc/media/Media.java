package com.talnetec.immc.media;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;

import de.greenrobot.event.EventBus;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the media tests share: the stand-in at its seed data with the app's event bus as in a new
 * process, the user's login (as LoginActivity does it), and waiting for the app's background work.
 */
final class Media {
	private Media() {
	}

	/** The stand-in back at its seed data, and a new default event bus, as a new process has. */
	static void fresh() {
		try {
			java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		AppHost.server().reset();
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

	/** Lets the main looper (its time too) and the app's background threads go on until cond holds. */
	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		long until = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > until)
				throw new AssertionError("timed out waiting for: " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}
}
