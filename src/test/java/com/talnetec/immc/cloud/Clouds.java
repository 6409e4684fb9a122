/*
 * Shared helpers for the cloud-disk tests: seed account constants, server() and login() that hand
 * off to AppHost, and a tap that climbs to a clickable ancestor and then lets the UI settle.
 */
package com.talnetec.immc.cloud;

import android.view.View;

import com.talnetec.immc.AppHost;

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
		return AppHost.fresh();
	}

	public static void login(String code, String pwd) throws Exception {
		AppHost.signIn(code, pwd);
	}

	/** The shown view under v whose text is text, or null. */
	public static View find(View v, String text) {
		return AppHost.viewWithText(v, text);
	}

	/** Taps the row that holds v, as a finger would. */
	public static void tap(View v) {
		View target = v;
		// Climbs from v until a view has a click listener or its parent is not a View, so tapping
		// a label reaches its row's handler. If no view on the way has a listener, the topmost
		// View is clicked.
		while (!target.hasOnClickListeners() && target.getParent() instanceof View)
			target = (View) target.getParent();
		target.performClick();
		AppHost.settle();
	}

	public static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		AppHost.waitFor(cond, timeoutMs, what);
	}
}
