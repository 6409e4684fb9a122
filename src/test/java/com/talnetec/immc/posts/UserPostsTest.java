/*
 * Publishes one post as the teacher and one as the student directly through WeiboBiz, then opens
 * UserWeiboActivity for each of them and checks that each page lists only its owner's post. Each
 * publish runs under whoever signed in last, so the login order decides whose post is whose. The
 * User that login returns is passed to postsOf in the "user" extra.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.my.UserWeiboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: read one's own posts and another user's. */
@RunWith(RobolectricTestRunner.class)
public class UserPostsTest {

	static UserWeiboActivity postsOf(User u) {
		Intent i = new Intent();
		i.putExtra("user", u);
		return AppHost.start(UserWeiboActivity.class, i);
	}

	@Test
	public void readsOnesOwnPostsAndAnotherUsersPosts() throws Exception {
		server();
		User teacher = login(TEACHER, TEACHER_PWD);
		// Only the organization and the text are filled in; every other argument is an empty
		// string or "[]".
		WeiboBiz.publishWeibo(ORG, "本周实验课调到周四", "[]", "[]", "", "", "", "");
		User student = login(STUDENT, STUDENT_PWD);
		WeiboBiz.publishWeibo(ORG, "我的实验报告写完了", "[]", "[]", "", "", "", "");

		UserWeiboActivity mine = postsOf(student);
		waitFor(() -> shows(mine, "我的实验报告写完了"), "one's own post");
		// The teacher's post must be absent from the student's page, and the reverse is checked
		// below.
		assertFalse(shows(mine, "本周实验课调到周四"));
		UserWeiboActivity his = postsOf(teacher);
		waitFor(() -> shows(his, "本周实验课调到周四"), "the teacher's post");
		assertFalse(shows(his, "我的实验报告写完了"));
	}
}
