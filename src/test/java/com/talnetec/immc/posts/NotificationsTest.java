package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;

import android.content.Intent;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.Comment;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.my.notification.AtMeActivity;
import com.talnetec.immc.ui.my.notification.CommentActivity;
import com.talnetec.immc.ui.my.notification.LikeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the notifications of mentions, comments and likes of one's posts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Test
	public void showsMentionsCommentsAndLikesOfOnesPosts() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		Weibo mine = WeiboBiz.publishWeibo(ORG, "摄影展作品征集", "[]", "[]", "", "", "", "");
		login(STUDENT2, STUDENT2_PWD);
		WeiboBiz.publishWeibo(ORG, "@李同学(2) 一起去看展吧", "[]", "[]", "", "", "", "");
		Comment c = new Comment();
		c.setWeibo(mine);
		c.setType(Comment.CommentType.COMMENT_ONLY);
		c.setContent("我报名");
		WeiboBiz.comment(ORG, c);
		WeiboBiz.likeWeibo(mine.getWeiboId());

		login(STUDENT, STUDENT_PWD);
		AtMeActivity atMe = AppHost.start(AtMeActivity.class, new Intent());
		waitFor(() -> shows(atMe, "一起去看展吧"), "the mention");
		CommentActivity comments = AppHost.start(CommentActivity.class, new Intent());
		waitFor(() -> shows(comments, "我报名"), "the comment on one's post");
		LikeActivity likes = AppHost.start(LikeActivity.class, new Intent());
		waitFor(() -> shows(likes, "赵同学"), "who liked one's post");
	}
}
