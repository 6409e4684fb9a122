/*
 * Shared setup for the posts tests: fixed accounts and their passwords, a text search over an
 * activity's views, and thin delegations to AppHost for the server, signing in and waiting.
 * rowWithText searches depth-first from the window's decor view for a TextView whose text equals
 * the string. It then climbs parents until the view whose parent is an AbsListView, so a caller
 * can click the whole list row and not just its label.
 */
package com.talnetec.immc.posts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.model.User;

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

	/**
	 * Matches by substring over every text AppHost.texts collects, so a post shown with more text
	 * around it still counts; returns on the first hit.
	 */
	static boolean shows(Activity a, String text) {
		for (String t : AppHost.texts(a))
			if (t.contains(text))
				return true;
		return false;
	}

	/** The row of a list (the list's own child) that shows text, or null. */
	static View rowWithText(Activity a, String text) {
		View v = withText(a.getWindow().getDecorView(), text);
		// If the text is not inside any AbsListView, the climb passes the root, whose parent is
		// not a View, and the result is null.
		while (v != null && !(v.getParent() instanceof AbsListView))
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		return v;
	}

	private static View withText(View v, String text) {
		// contentEquals asks for exact equality with the shown CharSequence; children are tried in
		// order and the first match wins, whether or not the view is visible.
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

	static void waitFor(BooleanSupplier cond, String what) {
		AppHost.waitFor(cond, 10000, what);
	}

	static StubServer server() {
		return AppHost.fresh();
	}

	static User login(String account, String password) throws Exception {
		return AppHost.signIn(account, password);
	}
}
