/*
 * Opens a teacher's page from a teacher code alone and checks that the page loads that teacher,
 * then toggles the follow button twice. After each toggle it waits for the button's selected state
 * and then reads the server's follow records for the student. This shows that the page and the
 * server agree.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.teacher.TeacherDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job: a teacher's page shows the teacher; follow, then unfollow, as the server keeps it. */
@RunWith(RobolectricTestRunner.class)
public class TeacherPageTest {

	@Test
	public void followAndUnfollowATeacherFromTheirPage() throws Exception {
		StubServer s = server();
		login();
		TeacherDetailActivity page = AppHost.start(TeacherDetailActivity.class,
				new Intent().putExtra("tteacher_code", "T1001"));
		waitFor(() -> shows(page, "王建国"), 5000, "the teacher");
		assertTrue(shows(page, "信息工程学院"));
		View follow = page.findViewById(R.id.iv_user_follow);
		// Not selected means not followed; the seed's student does not follow teacher 1.
		assertFalse(follow.isSelected());

		follow.performClick();
		waitFor(follow::isSelected, 5000, "followed");
		// The server's own record of whom the student follows must now hold teacher id 1.
		assertTrue(s.teachingFollows(STUDENT).contains(1L));

		follow.performClick();
		waitFor(() -> !follow.isSelected(), 5000, "unfollowed");
		// Equivalent to assertFalse: the server record must be gone after the second click.
		assertEquals(false, s.teachingFollows(STUDENT).contains(1L));
	}
}
