/*
 * Holds the steps the roll-call tests share. These are signing in, reaching a course's mode
 * chooser either straight from the course list or from Home's app grid, finding rows and text in
 * views, waiting for background loads, and reading a course's newest roll call from its history.
 * Navigation always clicks a view and then takes the started activity with AppHost.follow, so each
 * helper returns the next screen.
 */
package com.talnetec.immc.ctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.ui.nativeapp.ctr.CourseActivity;
import com.talnetec.immc.ui.nativeapp.ctr.CtrHistoryActivity;
import com.talnetec.immc.ui.nativeapp.ctr.CtrHistoryDetailActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the roll-call tests share: the login (as LoginActivity does it), the way from the Home
 * grid or the course list to a course's mode chooser, and waiting for background work.
 */
final class RollCalls {
	private RollCalls() {
	}

	/** What LoginActivity does with a right account and password. */
	static void login(String account, String password) throws Exception {
		AppHost.signIn(account, password);
	}

	/** The roll-call app's course list, then a tap on the course: its mode chooser. */
	static Activity openCourse(String name) {
		// Starts the course list directly with an empty intent, skipping Main and the app grid.
		return tapCourse(AppHost.start(CourseActivity.class, new Intent()), name);
	}

	/** The start for the teacher: Main on Home, a tap on 微点名 in the app grid, then on the course. */
	static Activity openCourseFromHome(String name) throws Exception {
		MainActivity main = Home.open("T1001", "teacher123");
		Home.tap(Home.cell(main.findViewById(R.id.gv_app), "微点名"));
		Activity courses = AppHost.follow(main);
		assertTrue(courses instanceof CourseActivity);
		return tapCourse(courses, name);
	}

	private static Activity tapCourse(Activity courses, String name) {
		ListView lv = courses.findViewById(R.id.lv_course);
		// The list fills in the background, so the row is polled for, and it is looked up again
		// afterwards because the wait keeps no result.
		waitFor(() -> row(lv, name) != null, "the course list");
		row(lv, name).performClick();
		return AppHost.follow(courses);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Only the list's current child views are searched, so a course scrolled out of view gives
	 * null.
	 */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		return null;
	}

	static void waitFor(BooleanSupplier cond, String what) {
		// Every wait here uses one fixed limit of 8000, so callers pass only the condition and a
		// label for the failure message.
		AppHost.waitFor(cond, 8000, what);
	}

	/** The shown text view whose text starts with text, or null. */
	static View find(View v, String text) {
		// The search is depth first and matches by prefix, so a text that starts with the wanted
		// words and goes on also counts; the first match found wins.
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).startsWith(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/**
	 * The course's history from its mode chooser: its newest roll call, of the type named by the
	 * string typeRes, opened; each of its students' names with the status shown.
	 */
	static Map<String, String> newestInHistory(Activity mode, int typeRes) {
		mode.findViewById(R.id.btn_ctr_history).performClick();
		Activity history = AppHost.follow(mode);
		assertTrue(history instanceof CtrHistoryActivity);
		LinearLayout content = history.findViewById(R.id.ll_content);
		// Two children stand for one roll call, with child 1 being the row, and the type is
		// checked both there and on the detail header.
		waitFor(() -> content.getChildCount() == 2, "the roll call in the history");
		assertEquals(mode.getString(typeRes), text(content.getChildAt(1), R.id.tv_type));
		content.getChildAt(1).performClick();
		Activity detail = AppHost.follow(history);
		assertTrue(detail instanceof CtrHistoryDetailActivity);
		assertEquals(mode.getString(typeRes), text(detail, R.id.tv_type));
		LinearLayout shown = detail.findViewById(R.id.ll_content);
		waitFor(() -> shown.getChildCount() == 2, "the roll call's students");
		Map<String, String> status = new HashMap<>();
		// Names are the keys, so two students with one name would leave only the later status.
		for (int i = 0; i < shown.getChildCount(); i++)
			status.put(text(shown.getChildAt(i), R.id.tv_name), text(shown.getChildAt(i), R.id.tv_status));
		return status;
	}
}
