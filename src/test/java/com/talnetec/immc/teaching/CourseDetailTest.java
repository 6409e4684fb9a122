/*
 * Stores a note through TeachingBiz1 before the screen opens, so the notes tab has something to
 * load. The test then opens the recommended course and switches its radio tabs in turn: lessons
 * first, then introduction, then notes. For each tab it checks what is shown and, for the
 * introduction, what is no longer shown.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.course.CourseDetailActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: a course opened from the Teaching tab's recommendations shows its lessons by
 * chapter and unit, and its tabs: the introduction (summary, teacher) and the student's notes.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

	@Test
	public void aCourseShowsItsLessonsIntroductionAndNotes() throws Exception {
		server();
		login();
		// The note is stored under course 1 and lesson 12, whose title 逻辑结构与存储结构 is what the
		// origin check at the end expects.
		TeachingBiz1.addNoteWork("1", "12", "逻辑结构分线性与非线性");
		CourseDetailActivity1 detail = AppHost.start(CourseDetailActivity1.class,
				new Intent().putExtra("tcourse", recommended("数据结构")));

		lessonRow(detail, "绪论讲解");
		assertTrue(shows(detail, "第一章 绪论"));
		// The action button reads continue_learning for this course and student.
		assertEquals(detail.getString(R.string.continue_learning), ((TextView) detail.findViewById(R.id.tv_action)).getText().toString());

		detail.findViewById(R.id.rb_introduction).performClick();
		// settle lets the tab switch finish before the test reads the visible text.
		AppHost.settle();
		assertTrue(shows(detail, "数据结构的基本概念与常用算法。"));
		assertTrue(shows(detail, "王建国"));
		// The lesson title disappearing shows that the introduction replaced the lesson list
		// rather than being added below it.
		assertFalse(shows(detail, "绪论讲解"));

		detail.findViewById(R.id.rb_note).performClick();
		// Notes come from the server after the tab is chosen, so the test polls instead of
		// asserting at once.
		waitFor(() -> shows(detail, "逻辑结构分线性与非线性"), 5000, "the student's note");
		assertTrue(shows(detail, detail.getString(R.string.teaching_origin, "逻辑结构与存储结构")));
	}
}
