/*
 * Covers replying to someone else's comment and deleting that reply on a post's screen. Three
 * users take turns through Posts.login: the teacher posts, the second student comments, and the
 * student opens the post and replies. The StubServer's comment list and the screen's rows are both
 * checked, because sending and deleting complete asynchronously.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.home.WeiboDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Jobs on a post's screen: reply to another's comment, and delete one's own comment. */
@RunWith(RobolectricTestRunner.class)
public class CommentReplyTest {

	/** the row of the comment list whose text holds text, or null */
	static View commentRow(Activity a, String text) {
		// Only children that are currently laid out are searched, so a comment scrolled off the
		// screen is not found.
		ListView list = a.findViewById(R.id.lv_comment);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.tv_comment_content);
			// Rows without tv_comment_content are skipped, and the match uses contains because a
			// reply's text starts with a prefix.
			if (t != null && t.getText().toString().contains(text))
				return list.getChildAt(i);
		}
		return null;
	}

	@Test
	public void repliesToACommentAndDeletesTheReply() throws Exception {
		// The order of logins sets each action's author; the reply button only appears on a
		// comment written by someone else.
		StubServer s = server();
		login(TEACHER, TEACHER_PWD);
		Weibo w = PostRulesTest.post("明天下午开班会");
		login(STUDENT2, STUDENT2_PWD);
		PostRulesTest.comment(w, "几点开始？");
		login(STUDENT, STUDENT_PWD);
		WeiboDetailActivity detail = ForwardFavouriteTest.open(w);
		waitFor(() -> commentRow(detail, "几点开始？") != null, "the comment shown");

		commentRow(detail, "几点开始？").findViewById(R.id.iv_reply_comment).performClick();
		Activity write = AppHost.follow(detail);
		assertEquals(CreateWeiboActivity.class, write.getClass());
		EditText edt = write.findViewById(R.id.edt_weibo_content);
		// The reply screen starts with 回复@ followed by the commenter's name, and the typed text is
		// appended after it.
		assertTrue(edt.getText().toString().startsWith("回复@赵同学"));
		edt.append("下午三点");
		write.findViewById(R.id.header_right).performClick();
		// The post now has two comments, the question and the reply; index 1 is the reply.
		waitFor(() -> s.commentsOn("明天下午开班会").size() == 2, "the reply kept");
		assertTrue(s.commentsOn("明天下午开班会").get(1).endsWith("下午三点"));
		waitFor(() -> commentRow(detail, "下午三点") != null, "the reply shown");

		commentRow(detail, "下午三点").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // delete
		// Choosing the menu item only opens a prompt, and the comment is removed only after the
		// positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> s.commentsOn("明天下午开班会").size() == 1, "the reply deleted");
		waitFor(() -> commentRow(detail, "下午三点") == null, "the reply gone from the screen");
		// Deleting the reply must leave the comment it answered.
		assertTrue(commentRow(detail, "几点开始？") != null);
	}
}
