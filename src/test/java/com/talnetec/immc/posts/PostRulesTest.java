/*
 * Checks the rules that the post tests rely on, below the screens: who may delete a comment,
 * timeline paging by the last id shown, how favouriting behaves on repeat and on removal, and how
 * WeiboContentUtil renders a post's text into clickable spans. post and comment are shared helpers
 * that publish and comment as whoever is signed in, through WeiboBiz.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.FavoriteBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.CTResult;
import com.talnetec.immc.model.Comment;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.my.UserInfoActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.ixvaren.exceptions.BizFailure;
import stubserver.StubServer;

/** The rules the post jobs rest on: who may delete a comment, the list's paging, favourites, a post's text. */
@RunWith(RobolectricTestRunner.class)
public class PostRulesTest {

	static Weibo post(String text) throws Exception {
		return WeiboBiz.publishWeibo(ORG, text, "[]", "[]", "", "", "", "");
	}

	/**
	 * The result of WeiboBiz.comment is cast to CTResult to get the stored comment, whose id
	 * deleteComment needs.
	 */
	static Comment comment(Weibo w, String text) throws Exception {
		Comment c = new Comment();
		c.setWeibo(w);
		c.setType(Comment.CommentType.COMMENT_ONLY);
		c.setContent(text);
		return ((CTResult) WeiboBiz.comment(ORG, c)).getComment();
	}

	@Test
	public void onlyTheCommentsAuthorOrThePostsAuthorDeletesAComment() throws Exception {
		StubServer s = server();
		login(TEACHER, TEACHER_PWD);
		Weibo w = post("周五停课通知");
		login(STUDENT, STUDENT_PWD);
		Comment c = comment(w, "收到");
		login(STUDENT2, STUDENT2_PWD);
		// A user who wrote neither the comment nor the post must be refused with a BizFailure.
		try {
			WeiboBiz.deleteComment(c.getCommentId());
			fail("a third user deleted the comment");
		} catch (BizFailure expected) {
		}
		login(TEACHER, TEACHER_PWD);
		// The post's author may delete someone else's comment on the post.
		WeiboBiz.deleteComment(c.getCommentId());
		assertTrue(s.commentsOn("周五停课通知").isEmpty());
	}

	@Test
	public void theTimelineComesInPagesOfTwentyOlderThanTheLastShown() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		// Twenty-five posts, 第1条 to 第25条, published in order, so the newest is 第25条.
		for (int i = 1; i <= 25; i++)
			post("第" + i + "条");
		List<BaseModel> first = WeiboBiz.retrieveWeibos(0, 0, null);
		assertEquals(20, first.size());
		assertEquals("第25条", ((Weibo) first.get(0)).getContent());
		// The first page holds 第25条 down to 第6条; passing the id of its 20th item, 第6条, asks for
		// older posts.
		int last = ((Weibo) first.get(19)).getWeiboId();
		List<BaseModel> second = WeiboBiz.retrieveWeibos(last, 0, null);
		// Only 第5条 down to 第1条 remain, newest first, so the last of the five is 第1条.
		assertEquals(5, second.size());
		assertEquals("第1条", ((Weibo) second.get(4)).getContent());
	}

	@Test
	public void aFavouriteIsListedOnceAndGoesWhenDropped() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		Weibo w = post("图书馆开放时间");
		assertTrue(FavoriteBiz.favorite(w.getWeiboId()));
		// A second favourite of the same post returns false and adds no second entry.
		assertEquals(false, FavoriteBiz.favorite(w.getWeiboId()));
		assertEquals(1, FavoriteBiz.retrieveFavoriteWeibos().size());
		assertTrue(FavoriteBiz.unFavorite(w.getWeiboId()));
		assertTrue(FavoriteBiz.retrieveFavoriteWeibos().isEmpty());
	}

	@Test
	public void aPostsTextShowsLinksMentionsAndTopicsAsLinksAndHidesIds() {
		Context ctx = RuntimeEnvironment.getApplication();
		Weibo w = new Weibo();
		w.setContent("看 http://campus.example/a 和 @李同学(2) 的 #运动会#[ico_praise]");
		TextView tv = new TextView(ctx);
		WeiboContentUtil.setWeiboDetailContent(ctx, w, tv, false);
		// The link is replaced by R.string.web_links, the "(2)" id after the mention is hidden,
		// the [ico_praise] token leaves no text of its own, and the result ends with a space.
		assertEquals("看 " + ctx.getString(R.string.web_links) + " 和 @李同学 的 #运动会# ", tv.getText().toString());
		Spanned text = (Spanned) tv.getText();
		// Three clickable spans: the link, the mention and the topic.
		assertEquals(3, text.getSpans(0, text.length(), ClickableSpan.class).length);
	}

	@Test
	public void aMentionBeforeOtherParenthesesKeepsTheTextAndOpensTheRightUser() {
		// A real activity is used because tapping the mention starts another screen.
		Activity ctx = Robolectric.buildActivity(Activity.class).setup().get(); // the tap starts a screen
		Weibo w = new Weibo();
		w.setContent("@李同学(2) 的课件 PPT(v2) 已上传");
		TextView tv = new TextView(ctx);
		WeiboContentUtil.setWeiboDetailContent(ctx, w, tv, false);
		// Only the parentheses right after the mention are hidden; the "(v2)" later in the text
		// stays.
		assertEquals("@李同学 的课件 PPT(v2) 已上传 ", tv.getText().toString());
		Spanned text = (Spanned) tv.getText();
		// The first span is the mention, and tapping it should open that user's profile.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tv);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the tap's flag clears, as on a device
		Intent open = shadowOf(ctx).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
		// The user id comes from the "(2)" after the mention.
		assertEquals(2, open.getIntExtra("key_user_id", 0));
	}
}
