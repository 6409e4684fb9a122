/*
 * Covers the timetable in two ways. The first two tests go through screens against the stub
 * server: a tap on the Home grid, or a web page's JavaScript interface invoked by reflection,
 * starts TimeTableActivity or OtherTimeTableActivity, which the test builds from the captured
 * intent and then waits on for course cells written as name@room. The week strip is driven by
 * binding its item at position 1 by hand and clicking it. The last test needs no screen: it builds
 * Course objects from JSON with Gson and checks lesson ranges, week sorting, cell priority and the
 * current-week arithmetic of TimeTableUtil.
 */
package com.talnetec.immc.education;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.google.gson.Gson;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.home.app.timetable.OtherTimeTableActivity;
import com.talnetec.immc.ui.home.app.timetable.TimeTableActivity;
import com.talnetec.immc.ui.home.app.timetable.model.Course;
import com.talnetec.immc.ui.home.app.timetable.util.TimeTableUtil;
import com.talnetec.immc.util.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs: a student opens the timetable from the Home grid and sees this week's courses, then another
 * week's; a page opens another user's timetable. Then the rules that place a course in the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

	@Test
	@SuppressWarnings("unchecked")
	public void showsTheCoursesOfTheWeek() throws Exception {
		server();
		MainActivity main = open(STUDENT, STUDENT_PWD);
		tap(cell(main.findViewById(R.id.gv_app), "课程表"));
		Intent i = nextStarted();
		assertEquals(TimeTableActivity.class.getName(), i.getComponent().getClassName());
		// nextStarted only records the intent, so the activity has to be built from it here.
		Activity tt = AppHost.start(TimeTableActivity.class, i);
		waitFor(() -> shows(tt, "高等数学@A101"), 15000, "the timetable");
		// The heading for week 3, which is expected to be the current week; it is kept to check
		// later that it disappears.
		String thisWeek = tt.getString(R.string.course_week, 3);
		assertTrue(shows(tt, thisWeek));
		assertTrue(shows(tt, "2026-2027学年第1学期"));
		assertTrue(shows(tt, "大学英语@B203"));

		// week 2 from the week strip
		RecyclerView weeks = (RecyclerView) tt.findViewById(R.id.rv_weeks);
		// The adapter's type is raw, which is why the method suppresses unchecked warnings.
		RecyclerView.Adapter adapter = weeks.getAdapter();
		// Creating and binding the holder for position 1 by hand gives a view for week 2 whatever
		// the strip has laid out; the click runs the listener set in bindViewHolder.
		RecyclerView.ViewHolder week2 = adapter.createViewHolder(weeks, adapter.getItemViewType(1));
		adapter.bindViewHolder(week2, 1);
		week2.itemView.performClick();
		AppHost.settle();
		assertTrue(shows(tt, tt.getString(R.string.course_week, 2)));
		// Away from the current week, the back-to-current-week label appears and week 3's heading
		// is gone.
		assertTrue(shows(tt, tt.getString(R.string.course_back_current_week)));
		assertFalse(shows(tt, thisWeek));
	}

	@Test
	public void aPageOpensATeachersTimetable() throws Exception {
		server();
		open(STUDENT, STUDENT_PWD);
		// a web page calls the app's openTimetable(code, isTeacher) through WebActivity's interface
		WebActivity web = AppHost.start(WebActivity.class, new Intent().putExtra("url", "http://127.0.0.1:18080/immc/webapp/site"));
		// The object registered as "nativePageListener" has a type the test cannot name, so
		// openTimetable is looked up and invoked by reflection, with 1 passed for isTeacher.
		Object page = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("nativePageListener");
		page.getClass().getMethod("openTimetable", String.class, int.class).invoke(page, TEACHER, 1);
		Intent i = nextStarted();
		assertEquals(OtherTimeTableActivity.class.getName(), i.getComponent().getClassName());
		Activity tt = AppHost.start(OtherTimeTableActivity.class, i);
		waitFor(() -> shows(tt, "高等数学@A101"), 15000, "the teacher's timetable");
		assertTrue(shows(tt, tt.getString(R.string.course_week, 3)));
		assertFalse(shows(tt, "大学英语@B203")); // the student's own course
	}

	@Test
	public void weeksAndLessonsPlaceACourse() {
		Gson gson = new Gson();
		// The weeks are given out of order on purpose, so that getWeeks can be checked to sort
		// them.
		Course english = gson.fromJson("{\"id\":2,\"name\":\"大学英语\",\"classNums\":\"3-4\",\"weekday\":3,\"weeks\":\"7,1,5,3\"}", Course.class);
		Course math = gson.fromJson("{\"id\":1,\"name\":\"高等数学\",\"classNums\":\"1-2\",\"weekday\":3,\"weeks\":\"1,2,3,4\"}", Course.class);
		Course talk = gson.fromJson("{\"id\":3,\"name\":\"讲座\",\"classNums\":\"5\",\"weekday\":3,\"weeks\":\"2\"}", Course.class);
		// the slots: lessons 3 to 4; one lesson alone
		assertEquals(3, english.getStartLesson());
		assertEquals(4, english.getEndLesson());
		assertTrue(english.isNeedlearnAtSelectedLesson(4));
		assertFalse(english.isNeedlearnAtSelectedLesson(5));
		assertTrue(talk.isNeedlearnAtSelectedLesson(5));
		assertFalse(talk.isNeedlearnAtSelectedLesson(4));
		// the weeks, in order
		assertEquals("1,3,5,7", english.getWeeks());
		assertTrue(english.isNeedLearnAtSelectedWeek(5));
		assertFalse(english.isNeedLearnAtSelectedWeek(2));
		assertTrue(talk.isNeedLearnAtSelectedWeek(2));
		// who heads a cell: a course of the selected week, then the earlier lesson
		assertTrue(TimeTableUtil.calculateCoursePriorityValue(math, 3) > TimeTableUtil.calculateCoursePriorityValue(english, 3));
		// In week 2 only talk is taught, so it ranks above english even though its lesson 5 comes
		// later; being in the week outweighs lesson order.
		assertTrue(TimeTableUtil.calculateCoursePriorityValue(talk, 2) > TimeTableUtil.calculateCoursePriorityValue(english, 2));
		// this week: from the term's start, week 1 up to the last week; before the start week 1
		long now = System.currentTimeMillis();
		long day = TimeTableUtil.DAY_MILLISECOND, week = TimeTableUtil.WEEK_MILLISECOND;
		// A term that began 2 weeks and 1 day ago is on its 15th day, which falls in week 3; a
		// start tomorrow still counts as week 1; a start 30 weeks ago is held at the last week,
		// 18.
		assertEquals(3, TimeTableUtil.calculateCurrentWeek(now - 2 * week - day, 18));
		assertEquals(1, TimeTableUtil.calculateCurrentWeek(now + day, 18));
		assertEquals(18, TimeTableUtil.calculateCurrentWeek(now - 30 * week, 18));
	}
}
