/*
 * Checks the notification screens. The second student mentions the student, comments on and likes
 * the student's post, and the student then finds each of these on AtMeActivity, CommentActivity
 * and LikeActivity. A new follower's notice is then tested: it shows on NotificationActivity, and
 * opening that screen clears the notice count both in PollHelper and on the server.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;

import android.content.Intent;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.FriendsBiz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.util.poll.PollHelper;
import com.talnetec.immc.model.NewMessageCount;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.Comment;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.my.notification.AtMeActivity;
import com.talnetec.immc.ui.my.notification.CommentActivity;
import com.talnetec.immc.ui.my.notification.LikeActivity;
import com.talnetec.immc.ui.my.notification.NotificationActivity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs: the notifications of mentions, comments and likes of one's posts; the notices screen and its count. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Test
	public void showsMentionsCommentsAndLikesOfOnesPosts() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		Weibo mine = WeiboBiz.publishWeibo(ORG, "摄影展作品征集", "[]", "[]", "", "", "", "");
		login(STUDENT2, STUDENT2_PWD);
		// The "(2)" after the name is the mentioned user's id, which PostRulesTest shows is hidden
		// from the text and used on tap.
		WeiboBiz.publishWeibo(ORG, "@李同学(2) 一起去看展吧", "[]", "[]", "", "", "", "");
		Comment c = new Comment();
		c.setWeibo(mine);
		c.setType(Comment.CommentType.COMMENT_ONLY);
		c.setContent("我报名");
		// The comment and the like are made by the second student on the student's post, so both
		// count as notifications for the student.
		WeiboBiz.comment(ORG, c);
		WeiboBiz.likeWeibo(mine.getWeiboId());

		// Signing back in as the student makes the screens read that user's notifications.
		login(STUDENT, STUDENT_PWD);
		AtMeActivity atMe = AppHost.start(AtMeActivity.class, new Intent());
		waitFor(() -> shows(atMe, "一起去看展吧"), "the mention");
		CommentActivity comments = AppHost.start(CommentActivity.class, new Intent());
		waitFor(() -> shows(comments, "我报名"), "the comment on one's post");
		LikeActivity likes = AppHost.start(LikeActivity.class, new Intent());
		waitFor(() -> shows(likes, "赵同学"), "who liked one's post");
	}

	/**
	 * Reads the NOTIFICATION count straight from the server through UserBiz.countNew, independent
	 * of PollHelper.
	 */
	static int noticeCount() throws Exception {
		return UserBiz.countNew(ORG, 0).getCountByType(NewMessageCount.CountType.NOTIFICATION);
	}

	@Test
	public void theNoticesScreenShowsANewFollowerAndClearsTheCount() throws Exception {
		server();
		login(STUDENT2, STUDENT2_PWD);
		// Follows user 2, which the notice that follows expects to be the student.
		FriendsBiz.follow(2);
		login(STUDENT, STUDENT_PWD);
		assertEquals(1, noticeCount());
		// Feeds the server's counts into PollHelper, as a poll would, so that the screen has a
		// nonzero local count to clear.
		PollHelper.getInstance().update(UserBiz.countNew(ORG, 0)); // as the poll finds it

		NotificationActivity notices = AppHost.start(NotificationActivity.class, new Intent()); // as My's "notices" opens it
		waitFor(() -> shows(notices, "赵同学关注了你"), "the new follower's notice");
		assertEquals(true, shows(notices, notices.getString(R.string.sys_notice)));
		// Opening the screen must clear both the local count and the server's count.
		assertEquals(0, PollHelper.getInstance().getNewMessageCount().getCountByType(NewMessageCount.CountType.NOTIFICATION));
		assertEquals(0, noticeCount());
	}
}
