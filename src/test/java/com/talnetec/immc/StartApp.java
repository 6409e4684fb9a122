/*
 * Launches the app from WelcomeActivity against the test server and prints the class of the screen
 * it ends up on, then each text on it, so the launch path can be checked by eye.
 */
package com.talnetec.immc;

import android.app.Activity;

import com.talnetec.immc.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: starts the stand-in server, has Robolectric launch the launcher activity
 * with App as Android would, lets the app's own code go on, and prints the screen it reaches.
 * Run by scripts/start.sh (its name keeps it out of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		AppHost.server();
		Activity screen = AppHost.follow(AppHost.start(WelcomeActivity.class, null));
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : AppHost.texts(screen)) {
			System.out.println("  " + text);
		}
	}
}
