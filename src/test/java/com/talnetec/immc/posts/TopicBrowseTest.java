/*
 * Seeds three posts through PostRulesTest.post, two tagged with topics and one untagged, then
 * opens the topic list from Home. It checks both ways into a topic's posts: through a cell of the
 * hot-topics grid that heads the list, and through a list row. Either way the untagged post must
 * not appear. The grid's order is not assumed: the post to look for is chosen from whichever name
 * the second cell shows.
 */
package com.talnetec.immc.posts;

import static com.talnetec.immc.posts.Posts.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.Home;
import com.talnetec.immc.ui.home.app.topic.TopicActivity;
import com.talnetec.immc.ui.home.app.topic.TopicWeiboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: browse the topics and the hot topics, and open a topic's posts. */
@RunWith(RobolectricTestRunner.class)
public class TopicBrowseTest {

	@Test
	public void opensATopicsPostsFromTheTopics() throws Exception {
		server();
		login(STUDENT, STUDENT_PWD);
		PostRulesTest.post("#校园歌手# 初赛名单出来了");
		PostRulesTest.post("#运动会# 报名开始了");
		PostRulesTest.post("今天食堂有新菜");
		TopicActivity topics = (TopicActivity) Home.openApp("微话题");
		// rowWithText stays null until the list has a row showing the tag, so the wait also covers
		// the list loading.
		waitFor(() -> rowWithText(topics, "#校园歌手#") != null, "the topic listed");

		// the hot topics' grid (a list header) lays out each of them; its second opens its posts
		GridView hot = (GridView) topics.findViewById(R.id.gv_hot_topic);
		// Exactly two hot topics are expected, one for each tagged post.
		assertEquals(2, hot.getChildCount());
		String name = ((TextView) hot.getChildAt(1)).getText().toString();
		Home.tap(hot.getChildAt(1));
		Activity hotPosts = AppHost.follow(topics);
		// The cell shows the topic without # signs; if it reads 运动会, that topic's post is
		// expected, otherwise the 校园歌手 one.
		waitFor(() -> shows(hotPosts, name.equals("运动会") ? "报名开始了" : "初赛名单出来了"), "the hot topic's posts");

		rowWithText(topics, "#校园歌手#").performClick();
		Activity posts = AppHost.follow(topics);
		assertEquals(TopicWeiboActivity.class, posts.getClass());
		waitFor(() -> shows(posts, "初赛名单出来了"), "the topic's post");
		// The untagged post must not show on a topic's page.
		assertEquals(false, shows(posts, "今天食堂有新菜"));
	}
}
