/*
 * Shared helpers for the contacts tests: seed accounts with their numeric ids, server and login
 * calls through AppHost, a Device subclass for calls made as another user, and readers for list
 * rows and for the page stack the Contacts tab pushes into its fragment container. Most waits use
 * a default of 8000 ms.
 */
package com.talnetec.immc.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.message.osr.OrgStructListView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the contacts tests share: the seed's users, the login as LoginActivity does it, another
 * user's device talking to the stand-in, and finding what the screens show.
 */
final class Contacts {
	static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123";
	static final String STUDENT2 = "2016020202", STUDENT2_PWD = "student456";
	/**
	 * Numeric ids the tests pair with the accounts above, used in user_id request fields and
	 * screen extras.
	 */
	static final int TEACHER_ID = 1, STUDENT_ID = 2, STUDENT2_ID = 3;

	private Contacts() {
	}

	static void waitFor(BooleanSupplier cond, String what) {
		waitFor(cond, 8000, what);
	}

	static String str(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	/** Waits until the list shows a row with text, then taps it. */
	static void tapRow(AbsListView list, String text) {
		waitFor(() -> rowWithText(list, text) != null, "a row showing " + text);
		// The row is looked up again because the wait's lambda does not keep what it found.
		rowWithText(list, text).performClick();
		AppHost.settle();
	}

	/** The texts of the list's rows, top to bottom. */
	static java.util.List<String> rowTexts(AbsListView list) {
		// Only rows laid out as the list's children are read, so rows scrolled out of view are
		// missing.
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			collect(list.getChildAt(i), out);
		}
		return out;
	}

	/**
	 * Depth-first in child order, which gives texts top to bottom as laid out. A view that is not
	 * VISIBLE drops its whole subtree, and empty texts are skipped.
	 */
	private static void collect(View v, java.util.List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The pages pushed over the Contacts list (NodeFragment views), bottom to top. */
	static ViewGroup pages(Activity main) {
		return (ViewGroup) main.findViewById(R.id.fl_fragemnt_container);
	}

	/** The list of the top page pushed over the Contacts list. */
	static ListView topPageList(Activity main) {
		ViewGroup pages = pages(main);
		waitFor(() -> pages.getChildCount() > 0, "a page over the contacts list");
		// The last child is the page pushed most recently.
		View top = pages.getChildAt(pages.getChildCount() - 1);
		ListView lv = top.findViewById(R.id.lv);
		// Node pages hold lv and member pages hold lv_member_list, which is tried when lv is
		// absent.
		return lv != null ? lv : (ListView) top.findViewById(R.id.lv_member_list);
	}

	static boolean isNodeList(View v) {
		return v instanceof OrgStructListView;
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static StubServer server() {
		return AppHost.fresh();
	}

	static User login(String account, String password) throws Exception {
		return AppHost.signIn(account, password);
	}

	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		AppHost.waitFor(cond, timeoutMs, what);
	}

	static View viewWithText(View v, String text) {
		return AppHost.viewWithText(v, text);
	}

	static View rowWithText(AbsListView list, String text) {
		return AppHost.rowWithText(list, text);
	}

	static final class Device extends AppHost.Device {
		Device(String account, String password) throws Exception {
			super(account, password);
		}
	}
}
