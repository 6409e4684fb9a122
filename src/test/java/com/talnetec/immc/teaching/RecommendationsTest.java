/*
 * The Teachings helpers set up the server, sign in and open the Teaching tab on MainActivity. Each
 * test then waits for column titles and clicks views found by their text, usually the text's
 * parent cell. A click is checked through the intent Robolectric recorded as started next: its
 * target class, and its TCourse1 or string extra. The intent becomes a real activity, through
 * AppHost.follow or AppHost.start, only when the next screen's content is checked.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.teaching.TopicCourseActivity;
import com.talnetec.immc.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.teacher.TeacherDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: the Teaching tab's recommendations (banners, course and teacher columns) open a course and
 * a teacher; a course column's card and its "more" list courses, and a course opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {

	@Test
	public void aColumnsCardAndMoreListItsCoursesAndOneOpens() throws Exception {
		server();
		login();
		MainActivity main = teachingTab();
		// These waits take explicit timeouts: 8000 ms for the columns to load and 5000 ms for
		// later content.
		waitFor(() -> shows(main, "热门课程"), 8000, "the columns");

		android.view.View card = main.findViewById(R.id.rv_topic_course); // the column's courses, side by side
		waitFor(() -> viewWithText(card, "大学英语写作") != null, 5000, "the column's card");
		((android.view.View) viewWithText(card, "大学英语写作").getParent()).performClick(); // the course's cell
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CourseDetailActivity1.class.getName(), opened.getComponent().getClassName());
		// The course travels as a serialized TCourse1, and its id is compared as the string "3".
		assertEquals("3", ((TCourse1) opened.getSerializableExtra("tcourse")).getId());

		((android.view.View) viewWithText(main.getWindow().getDecorView(), "热门课程").getParent()).performClick(); // the column's "more" row
		Activity topic = AppHost.follow(main);
		assertEquals(TopicCourseActivity.class, topic.getClass());
		ListView lv = (ListView) topic.findViewById(R.id.lv_course);
		waitFor(() -> rowWithText(lv, "大学英语写作") != null, 5000, "the column's courses");
		assertTrue(shows(topic, "数据结构"));
		// in the column's order: most students first
		assertTrue(lv.getPositionForView(rowWithText(lv, "大学英语写作")) < lv.getPositionForView(rowWithText(lv, "数据结构")));

		rowWithText(lv, "大学英语写作").performClick();
		Intent course = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CourseDetailActivity1.class.getName(), course.getComponent().getClassName());
		assertEquals("大学英语写作", ((TCourse1) course.getSerializableExtra("tcourse")).getName());
	}

	@Test
	public void theRecommendationsOpenACourseBannerAndATeacher() throws Exception {
		server();
		login();
		MainActivity host = teachingTab();
		waitFor(() -> shows(host, "推荐教师"), 8000, "the columns");
		assertTrue(shows(host, "热门课程"));
		assertTrue(shows(host, "王建国"));

		((android.view.View) viewWithText(host.getWindow().getDecorView(), "王建国").getParent()).performClick(); // the row
		Intent teacher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TeacherDetailActivity.class.getName(), teacher.getComponent().getClassName());
		// The teacher travels as a string extra and is checked only for containing the id field.
		assertTrue(teacher.getStringExtra("tteacher").contains("\"id\":1"));
		assertEquals(android.view.View.VISIBLE, host.findViewById(R.id.fb_teaching_cycle_headerline).getVisibility());

		// a course banner (both of the seed's are) opens that course's detail, which loads its lessons
		android.support.v4.view.ViewPager pager = pager(host.findViewById(R.id.fb_teaching_cycle_headerline));
		// getChildAt(0) is the pager's first child view, which need not be the current banner, so
		// either seeded course id is accepted below.
		pager.getChildAt(0).performClick();
		Intent course = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CourseDetailActivity1.class.getName(), course.getComponent().getClassName());
		String id = ((TCourse1) course.getSerializableExtra("tcourse")).getId();
		assertTrue(id, id.equals("1") || id.equals("3"));
		CourseDetailActivity1 detail = AppHost.start(CourseDetailActivity1.class, course);
		// The lesson row expected depends on which course the banner opened: "绪论讲解" for id 1,
		// "Topic sentences" for id 3.
		lessonRow(detail, id.equals("1") ? "绪论讲解" : "Topic sentences");
	}

	/**
	 * Searches depth first in child order and returns the first ViewPager found, or null when
	 * there is none. A ViewPager is returned before its own children are searched.
	 */
	private static android.support.v4.view.ViewPager pager(android.view.View v) {
		if (v instanceof android.support.v4.view.ViewPager)
			return (android.support.v4.view.ViewPager) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.support.v4.view.ViewPager p = pager(((android.view.ViewGroup) v).getChildAt(i));
				if (p != null)
					return p;
			}
		return null;
	}
}
