/*
 * Walks through a post's screen as the student: it shows the post passed in, the comment action
 * opens CreateWeiboActivity and the comment reaches the StubServer, and the like action toggles
 * the server's like count from 0 to 1 and back.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.home.WeiboDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Jobs: open a post and read it, comment on it, like it and take the like back. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

	@Test
	public void readsAPostCommentsOnItAndLikesAndUnlikesIt() throws Exception {
		StubServer s = server();
		login(TEACHER, TEACHER_PWD);
		Weibo w = WeiboBiz.publishWeibo(ORG, "下周一早八点升旗仪式", "[]", "[]", "", "", "", "");
		login(STUDENT, STUDENT_PWD);
		Intent i = new Intent();
		i.putExtra("weibo", w);
		WeiboDetailActivity detail = AppHost.start(WeiboDetailActivity.class, i);
		// The post arrives whole in the intent, so its text shows without waiting for a load.
		assertTrue(shows(detail, "下周一早八点升旗仪式"));

		detail.findViewById(R.id.ll_wb_action_comment).performClick();
		Activity write = AppHost.follow(detail);
		assertEquals(CreateWeiboActivity.class, write.getClass());
		((EditText) write.findViewById(R.id.edt_weibo_content)).setText("一定准时到");
		write.findViewById(R.id.header_right).performClick();
		// The comment is checked on the server, since sending completes asynchronously.
		waitFor(() -> s.commentsOn("下周一早八点升旗仪式").contains("一定准时到"), "the comment kept");

		detail.findViewById(R.id.ll_wb_action_like).performClick();
		waitFor(() -> likes(w) == 1, "the like kept");
		// A second tap on the same action takes the like back.
		detail.findViewById(R.id.ll_wb_action_like).performClick();
		waitFor(() -> likes(w) == 0, "the like taken back");
	}

	/**
	 * Reads the post's like count from the server and wraps any exception in an AssertionError, so
	 * callers need no throws clause.
	 */
	static int likes(Weibo w) {
		try {
			return WeiboBiz.getWeiboDetail(w.getWeiboId()).getLikes();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
