/*
 * Gives the media tests short static names for AppHost's reset, sign-in and polling; each method
 * only delegates and adds no logic of its own.
 */
package com.talnetec.immc.media;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.model.User;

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
		AppHost.fresh();
	}

	static User login(String account, String password) throws Exception {
		return AppHost.signIn(account, password);
	}

	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		AppHost.waitFor(cond, timeoutMs, what);
	}
}
