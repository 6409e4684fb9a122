/*
 * Covers forwarding a post with a comment attached, and adding a post to favourites from its
 * screen's more menu. The teacher publishes, and the student acts on WeiboDetailActivity. Results
 * are checked on the StubServer, through WeiboBiz and FavoriteBiz, and on FavoriteWeiboActivity.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.home.WeiboDetailActivity;
import com.talnetec.immc.ui.my.FavoriteWeiboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Jobs: forward a post with a comment; favourite a post and find it under My favourites. */
@RunWith(RobolectricTestRunner.class)
public class ForwardFavouriteTest {

	/**
	 * Opens a post's screen with the post passed whole in the "weibo" extra; CommentReplyTest and
	 * MoreMenuTest reuse it.
	 */
	static WeiboDetailActivity open(Weibo w) {
		Intent i = new Intent();
		i.putExtra("weibo", w);
		return AppHost.start(WeiboDetailActivity.class, i);
	}

	@Test
	public void forwardsAPostWithAComment() throws Exception {
		StubServer s = server();
		login(TEACHER, TEACHER_PWD);
		Weibo w = WeiboBiz.publishWeibo(ORG, "校园开放日报名开始", "[]", "[]", "", "", "", "");
		login(STUDENT, STUDENT_PWD);
		WeiboDetailActivity detail = open(w);
		detail.findViewById(R.id.ll_wb_action_transpond).performClick();
		Activity write = AppHost.follow(detail);
		assertEquals(CreateWeiboActivity.class, write.getClass());
		((EditText) write.findViewById(R.id.edt_weibo_content)).setText("转给同学们");
		// Tapping iv_mark before sending is what the next checks depend on: the forward's text
		// must also be kept as a comment on the original post.
		write.findViewById(R.id.iv_mark).performClick();
		write.findViewById(R.id.header_right).performClick();
		waitFor(() -> s.posts(ORG).contains("转给同学们"), "the forward kept");
		waitFor(() -> s.commentsOn("校园开放日报名开始").contains("转给同学们"), "the comment kept with it");
		// The server's detail for the original post counts exactly one forward.
		assertEquals(1, WeiboBiz.getWeiboDetail(w.getWeiboId()).getTranspondCount());
	}

	@Test
	public void favouritesAPostAndFindsItUnderMyFavourites() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		Weibo w = WeiboBiz.publishWeibo(ORG, "期末考试安排已发布", "[]", "[]", "", "", "", "");
		login(STUDENT, STUDENT_PWD);
		WeiboDetailActivity detail = open(w);
		detail.findViewById(R.id.header_right).performClick();
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		// The third item of the more menu; the check that follows expects one favourite to have
		// been kept.
		shadowOf(more).clickOnItem(2);
		waitFor(() -> favourites() == 1, "the favourite kept");

		FavoriteWeiboActivity fav = AppHost.start(FavoriteWeiboActivity.class, new Intent());
		waitFor(() -> shows(fav, "期末考试安排已发布"), "the post under My favourites");
	}

	/**
	 * Asks the server for the signed-in user's favourite posts and wraps any exception in an
	 * AssertionError, so callers need no throws clause.
	 */
	static int favourites() {
		try {
			return com.talnetec.immc.api.biz.FavoriteBiz.retrieveFavoriteWeibos().size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
