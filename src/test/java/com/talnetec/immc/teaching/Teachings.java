/*
 * Shared helpers for the teaching tests, used through a static import. A test first calls server()
 * to reset the server and event bus, then login() to sign the app in and save the teaching token,
 * and only then opens screens. The waiting and finding helpers delegate to AppHost, which runs the
 * app's queued and background work while polling. startTeachingPush brings up the push service and
 * checks that a new teaching connection was made.
 */
package com.talnetec.immc.teaching;

import android.app.Activity;
import android.view.View;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.PushHost;
import com.talnetec.immc.im.event.OnStartManageTeachingMqttEvent;
import com.talnetec.immc.im.service.IMService;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.pref.TeachingPreference;

import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * What the teaching tests share: the student's login (as LoginActivity, then the teaching tab,
 * do it), the push service with its teaching connection, and waiting for the app's background work.
 */
final class Teachings {
	/** studies 数据结构 (1) and 大学英语写作 (3), follows 陈静 (101); see stubs/server/stubserver/teaching.json */
	static final String STUDENT = "2017010101", STUDENT_PWD = "student123";

	/**
	 * Only static members, so no instances.
	 */
	private Teachings() {
	}

	/** The stand-in at its seed data and the event bus as in a new process (AppHost.fresh). */
	static StubServer server() {
		return AppHost.fresh();
	}

	/** The app's login, then the teaching platform's (TeachingFragment's first step). */
	static User login() throws Exception {
		// The app sign-in must come first, because the teaching login runs on behalf of the
		// signed-in user.
		AppHost.signIn(STUDENT, STUDENT_PWD);
		// Later teaching requests use this saved token; without it they fail, as TeachingRulesTest
		// shows.
		TeachingPreference.saveToken(TeachingBiz1.login().getToken());
		return App.getCurrentUser();
	}

	/** The course as the Teaching tab's recommendations list it (TeachingTopicCourseAdapter puts it into the detail's intent). */
	static com.talnetec.immc.ui.teaching.model.TCourse1 recommended(String name) throws Exception {
		// Fetches the recommendation columns anew on each call and returns the first course with
		// that exact name in column order; if none matches, the test fails.
		for (com.talnetec.immc.ui.teaching.model.TColumn1 column : TeachingBiz1.getRecomendCourse())
			for (com.talnetec.immc.ui.teaching.model.TCourse1 c : column.getCourse())
				if (c.getName().equals(name))
					return c;
		throw new AssertionError("not recommended: " + name);
	}

	/** The row of the course's lesson titled title in the open course's lesson list, scrolled into view. */
	static View lessonRow(Activity detail, String title) {
		// The lesson list is created with the detail's content, and then filled by a separate
		// load, hence two waits.
		waitFor(() -> detail.findViewById(com.talnetec.immc.R.id.lv_lesson) != null, 5000, "the lessons");
		android.widget.ListView lv = (android.widget.ListView) detail.findViewById(com.talnetec.immc.R.id.lv_lesson);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 5000, "the lessons listed");
		AppHost.settle();
		// If the row is not on screen, the adapter is scanned for the lesson and the list is
		// scrolled to it. The loop stops once the row shows or every item has been checked. Every
		// adapter item must be a TLesson1, or the cast fails.
		for (int i = 0; rowWithText(lv, title) == null && i < lv.getAdapter().getCount(); i++)
			if (title.equals(((com.talnetec.immc.ui.teaching.model.TLesson1) lv.getAdapter().getItem(i)).getTitle()))
				lv.setSelection(i);
		waitFor(() -> rowWithText(lv, title) != null, 5000, "the lesson " + title);
		return rowWithText(lv, title);
	}

	/** MainActivity started for the user signed in, on its Teaching tab: the tab is the name's parent. */
	static com.talnetec.immc.ui.MainActivity teachingTab() {
		com.talnetec.immc.ui.MainActivity main = AppHost.start(com.talnetec.immc.ui.MainActivity.class, new android.content.Intent());
		((View) viewWithText(main.getWindow().getDecorView(), main.getString(com.talnetec.immc.R.string.main_tab_teaching)).getParent()).performClick();
		AppHost.settle();
		return main;
	}

	static boolean shows(Activity a, String text) {
		// The text must equal one whole text on the screen, not merely appear inside one.
		return AppHost.texts(a).contains(text);
	}

	/** IMService as MainActivity starts it, then its teaching connection (posted after the teaching login). */
	static ServiceController<IMService> startTeachingPush() {
		ServiceController<IMService> c = PushHost.startPushService();
		// The count is taken before posting, so the wait sees a new connection rather than one
		// made earlier.
		int before = PushHost.connects();
		EventBus.getDefault().post(new OnStartManageTeachingMqttEvent());
		waitFor(() -> PushHost.connects() > before, 15000, "the teaching connection");
		return c;
	}

	/**
	 * Fails with a message naming what was awaited, so a timeout shows which step stalled.
	 */
	static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		AppHost.waitFor(cond, timeoutMs, what);
	}

	static View rowWithText(android.widget.AbsListView list, String text) {
		return AppHost.rowWithText(list, text);
	}

	static View viewWithText(View v, String text) {
		return AppHost.viewWithText(v, text);
	}
}
