/*
 * Drives the teaching-space and wee-course screens under Robolectric against the stub server: a
 * teacher creates a wee course through OrganizationBiz, then the student opens both apps from
 * Home, expands a college group and clicks one row in each list, and every click is checked
 * through the intent it started and the object carried in its extras. The second test parks the
 * app's AsyncTask work in a list through ShadowPausedAsyncTask's executor override, so a search is
 * typed before any data exists, then releases the work and checks that the search still filters
 * once the list has loaded. Rows are located by the click tag the adapters store, through tagged,
 * rather than by their text.
 */
package com.talnetec.immc.education;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.model.LiveRoom;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.home.app.TeachingSpaceListActivity;
import com.talnetec.immc.ui.home.app.WeeCourseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Job: a student lists the teaching spaces (by college) and the wee courses, and opens one of each. */
@RunWith(RobolectricTestRunner.class)
public class TeachingSpacesTest {

	@Test
	public void listsTeachingSpacesAndWeeCoursesAndOpensOne() throws Exception {
		server();
		open(TEACHER, TEACHER_PWD);
		// Created while signed in as the teacher, so the course is his; the student, signed in
		// next, must find it in the wee-course list.
		OrganizationBiz.createWeeCourse("Python程序设计微课", "Python微课", "零基础入门", ""); // the teacher's
		open(STUDENT, STUDENT_PWD);

		TeachingSpaceListActivity spaces = (TeachingSpaceListActivity) openApp("教学空间");
		ExpandableListView lv = (ExpandableListView) spaces.findViewById(R.id.lv);
		// A non-null adapter is taken as the sign that the spaces have loaded; the wait gives up
		// after 10000 ms.
		waitFor(() -> lv.getExpandableListAdapter() != null, 10000, "the teaching spaces");
		assertTrue(shows(spaces, "信息工程学院(2)")); // both rooms are the teacher's, of his college
		// Expanding group 0 adds its room rows as children of lv; tagged only walks current
		// children, so settle has to run before the lookup.
		lv.expandGroup(0);
		AppHost.settle();
		assertTrue(shows(spaces, "Advanced Mathematics"));
		View room = tagged(lv, "Advanced Mathematics");
		room.performClick();
		// nextStarted hands back the intent the click started; the room it carries is read from
		// the serializable extra "live_room".
		Intent play = nextStarted();
		assertEquals("com.talnetec.immc.ui.home.app.live.LiveVideoPlayActivity2", play.getComponent().getClassName());
		assertEquals("Advanced Mathematics", ((LiveRoom) play.getSerializableExtra("live_room")).getName());

		WeeCourseListActivity wee = (WeeCourseListActivity) openApp("微课堂");
		waitFor(() -> shows(wee, "Python程序设计微课"), 10000, "the wee courses");
		assertFalse(shows(wee, "示范学院摄影协会")); // a group, not a wee course
		// Wee-course rows live in lv_group, which is a different view from the teaching-space list
		// lv.
		tagged((ViewGroup) wee.findViewById(R.id.lv_group), "Python程序设计微课").performClick();
		Intent detail = nextStarted();
		assertEquals("com.talnetec.immc.ui.home.app.group.GroupDetailActivity", detail.getComponent().getClassName());
		assertEquals("Python程序设计微课", ((Organization) detail.getSerializableExtra("organization")).getName());
	}

	@Test
	public void aSearchTypedBeforeTheSpacesArriveWaitsForThem() throws Exception {
		server();
		MainActivity main = open(STUDENT, STUDENT_PWD);
		waitFor(() -> appCell(main, "教学空间") != null, 15000, "教学空间 on Home");
		// Every Runnable the AsyncTask executor receives is only added to this list, so no request
		// can finish until the list is replayed.
		List<Runnable> slowNetwork = new ArrayList<>(); // the app's calls wait until let go
		ShadowPausedAsyncTask.overrideExecutor(slowNetwork::add);
		tap(appCell(main, "教学空间"));
		TeachingSpaceListActivity spaces = (TeachingSpaceListActivity) AppHost.follow(main);
		EditText search = (EditText) spaces.findViewById(R.id.edt_search);
		// Setting and then clearing the text while the list is still empty runs the search filter
		// with no data at all.
		search.setText("Advanced"); // the spaces not loaded yet
		search.setText("");
		// The override is removed before replaying, so any task the held ones start later runs
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held tasks go to the real thread pool in the order they were queued.
		slowNetwork.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		ExpandableListView lv = (ExpandableListView) spaces.findViewById(R.id.lv);
		waitFor(() -> lv.getExpandableListAdapter() != null, 10000, "the teaching spaces");
		assertTrue(shows(spaces, "信息工程学院(2)"));
		// The same query typed again after loading must now find the room, which shows that the
		// early search left the filter usable.
		search.setText("Advanced");
		waitFor(() -> shows(spaces, "Advanced Mathematics"), 10000, "the space found");
	}

	/** the row whose click tag (a LiveRoom or an Organization) has this name */
	private static View tagged(ViewGroup list, String name) {
		// Only the current children are scanned, so the row must already be laid out; the first
		// match wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			Object t = row.getTag(R.string.convertview_clicklistener_tag);
			// && binds tighter than ||, so this reads as (LiveRoom with that name) or
			// (Organization with that name).
			if (t instanceof LiveRoom && name.equals(((LiveRoom) t).getName())
					|| t instanceof Organization && name.equals(((Organization) t).getName()))
				return row;
		}
		// Failing here, rather than returning null, lets callers click the result directly.
		throw new AssertionError("no row " + name);
	}
}
