/*
 * Drives the comment flow end to end under Robolectric, with each screen reached through
 * AppHost.follow from the screen that started it. The test starts the stub server and logs in,
 * opens the recommended course, then goes from a lesson to its learning screen and on to the
 * comment screen, where it sends a comment. It then checks the result twice: in the course
 * detail's comments tab, and through TeachingBiz1 on the server. The steps must run in this order,
 * because each screen only exists after the click before it.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.course.AddCommentActivity;
import com.talnetec.immc.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.immc.ui.teaching.model.TComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job: while learning a lesson, the student comments on it; the comment is kept by the
 * teaching server and shows in the course's comments tab with the lesson it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseCommentTest {

	@Test
	public void aCommentOnALessonShowsInTheCoursesComments() throws Exception {
		server();
		login();
		CourseDetailActivity1 detail = AppHost.start(CourseDetailActivity1.class,
				new Intent().putExtra("tcourse", recommended("数据结构")));
		// Clicking the lesson row starts the learning screen, and follow returns that activity.
		lessonRow(detail, "顺序表讲义").performClick();
		Activity learn = AppHost.follow(detail);

		learn.findViewById(R.id.iv_add_comment).performClick();
		Activity add = AppHost.follow(learn);
		assertEquals(AddCommentActivity.class, add.getClass());
		((EditText) add.findViewById(R.id.et_comment_content)).setText("讲义的例子很清楚");
		add.findViewById(R.id.header_right).performClick();
		// Sending is asynchronous, so the add screen finishing is what tells the test the send
		// completed.
		waitFor(add::isFinishing, 5000, "the comment sent");

		detail.findViewById(R.id.rb_comment).performClick();
		waitFor(() -> shows(detail, "讲义的例子很清楚"), 5000, "the comment in the course's comments");
		// The expected origin line is built from the same teaching_origin format the screen uses,
		// with the lesson title as its argument.
		assertTrue(shows(detail, detail.getString(R.string.teaching_origin, "顺序表讲义")));
		List<?> kept = TeachingBiz1.getCourseComment("1", 1, 20);
		assertEquals(1, kept.size());
		// "22" is the id of the lesson titled 顺序表讲义; LearnLessonTest studies that lesson and waits
		// for "22" as its last study id.
		assertEquals("22", ((TComment) kept.get(0)).getMappingId());
	}
}
