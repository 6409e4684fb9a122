/*
 * Tests the posts feed reached through Home's 微博 app. Posts are published straight through
 * WeiboBiz as the teacher, and feedShowing then signs in as the student, empties the feed's local
 * cache and waits for the post to appear. From there the tests open a post's detail and its likes
 * tab, open a picture in ImageBrowserActivity, and count the StubServer's public_timeline calls to
 * check that paging happens once.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.ui.home.HomeActivity;
import com.talnetec.immc.ui.home.WeiboDetailActivity1;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.util.ui.ImageBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Jobs: the posts feed (Home's 微博 app) opens a post's detail with its tabs; a post with
 * pictures shows them in the feed, and a picture opens in the image browser with nothing read
 * under it yet; the feed pages on once when its last post shows, not on every layout while it stays.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedPostTest {

	/** The student's feed, from the Home tab's 微博 app, once it shows the post text. */
	static HomeActivity feedShowing(String text) throws Exception {
		login(STUDENT, STUDENT_PWD);
		// A new user's device: the feed's cache holds no posts of earlier tests (its DAO is a
		// static of this JVM), so the feed loads from the stand-in.
		WeiboDao.getInstance().clearWeibo();
		// The feed is opened the way a user reaches it, as an app on the Home tab.
		HomeActivity feed = (HomeActivity) Home.openApp("微博");
		ListView lv = feed.findViewById(R.id.lv_home);
		waitFor(() -> AppHost.rowWithText(lv, text) != null, "the post in the feed");
		return feed;
	}

	@Test
	public void aPostOpensFromTheFeedWithItsTabs() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		// Publishing through WeiboBiz skips the editor screen; the empty strings and "[]" fill the
		// arguments this test does not use.
		WeiboBiz.publishWeibo(ORG, "图书馆周末照常开放", "[]", "[]", "", "", "", "");
		HomeActivity feed = feedShowing("图书馆周末照常开放");

		AppHost.rowWithText(feed.findViewById(R.id.lv_home), "图书馆周末照常开放").performClick();
		Activity detail = AppHost.follow(feed);
		assertEquals(WeiboDetailActivity1.class, detail.getClass());
		// The comment tab's label is R.string.comment, a space and the count, so "… 0" shows that
		// both the post and its tabs have loaded.
		waitFor(() -> shows(detail, detail.getString(R.string.comment) + " 0"), "the post loaded with its tabs");
		assertTrue(shows(detail, "图书馆周末照常开放"));
		detail.findViewById(R.id.tv_like_tab).performClick();
		// The likes tab shows R.string.never_like when nobody has liked the post.
		waitFor(() -> shows(detail, detail.getString(R.string.never_like)), "the likes loaded");
		// While the likes tab is chosen, ll_comment stays gone.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_comment).getVisibility());
	}

	@Test
	public void theFeedAsksForItsNextPageOnceWhileItsLastPostShows() throws Exception {
		StubServer s = server();
		login(TEACHER, TEACHER_PWD);
		WeiboBiz.publishWeibo(ORG, "图书馆周末照常开放", "[]", "[]", "", "", "", "");
		// The count is taken before the feed opens, so that calls made by earlier setup are not
		// included.
		int before = s.calls("StatusesApi", "public_timeline");
		feedShowing("图书馆周末照常开放");
		AppHost.settle();
		// asked is the number of calls after the feed first settles. The two settles that follow
		// must add none, which catches a feed that asks again on every layout while its last post
		// stays in view.
		int asked = s.calls("StatusesApi", "public_timeline") - before;
		AppHost.settle();
		AppHost.settle();
		assertEquals(asked, s.calls("StatusesApi", "public_timeline") - before);
		assertTrue("asked " + asked, asked <= 2); // the first page, and the next once the last post showed
	}

	@Test
	public void aPostsPicturesShowInTheFeedAndOpenInTheBrowser() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		// One picture, given as a JSON array with its full-size and thumbnail URLs.
		WeiboBiz.publishWeibo(ORG, "运动会照片", "[{\"picurl\":\"http://127.0.0.1:18080/pics/p1.jpg\","
				+ "\"thumbmiddleurl\":\"http://127.0.0.1:18080/pics/t1.jpg\"}]", "[]", "", "", "", "");
		HomeActivity feed = feedShowing("运动会照片");

		View row = AppHost.rowWithText(feed.findViewById(R.id.lv_home), "运动会照片");
		ViewGroup grid = row.findViewById(R.id.nine_grid_view);
		// The nine-grid holds one child per picture, so exactly one is expected.
		assertEquals(1, grid.getChildCount());
		View picture = grid.getChildAt(0);
		assertNotNull(picture.findViewById(R.id.iv_pic));
		// A width above zero shows that the picture has been laid out, not merely added.
		assertTrue(picture.getWidth() > 0);

		picture.performClick();
		Activity browser = AppHost.follow(feed);
		assertEquals(ImageBrowserActivity.class, browser.getClass());
		// tv_qr_info stays gone for a picture that nothing has been read from yet.
		assertEquals(View.GONE, browser.findViewById(R.id.tv_qr_info).getVisibility());
	}
}
