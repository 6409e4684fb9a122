/*
 * After News.signIn(), opens the news tab on a tall h1600dp screen and checks its three channel
 * titles and that the first channel's articles appear. It then jumps the ViewPager away and back
 * and counts the channel pages that still hold a view, each of which must be registered on the
 * default EventBus. Finally it clicks an article and checks that the started screen gets the
 * article's title and url.
 */
package com.talnetec.immc.newsfeed;

import static com.talnetec.immc.newsfeed.News.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.newsfeed.NewsfeedChannelFragment;
import com.talnetec.immc.util.ui.WebNewsfeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

/**
 * Job: the news tab shows the channels and the first channel's articles; one opens in the article
 * screen (the channel editor: NewsChannelsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NewsTabTest {

	@Test
	public void newsTabShowsChannelsAndOpensAnArticle() throws Exception {
		News.signIn();

		MainActivity main = openNewsTab(3);
		assertEquals(Arrays.asList("要闻", "通知", "学术"), tabs(main));
		waitFor(() -> find(main.getWindow().getDecorView(), "图书馆延长开放时间") != null, "the articles of 要闻");
		assertNotNull(find(main.getWindow().getDecorView(), "新学期开学典礼举行"));

		// swiped to 学术 and back: 要闻's page, its view rebuilt, still hears of the articles read
		ViewPager channels = (ViewPager) main.findViewById(R.id.viewpager_newsfeed);
		// setCurrentItem(…, false) jumps without the smooth scroll, and the settle after each jump
		// lets the pages be rebuilt before the next step.
		channels.setCurrentItem(2, false);
		AppHost.settle();
		channels.setCurrentItem(0, false);
		AppHost.settle();
		int pages = 0;
		// The channel pages sit in the child fragment manager of each top-level fragment, and a
		// tab that is not added contributes an empty list. Only pages that currently have a view
		// are counted, and 2 is the count expected once back on item 0.
		for (Fragment tab : main.getSupportFragmentManager().getFragments())
			for (Fragment page : tab.isAdded() ? tab.getChildFragmentManager().getFragments() : Arrays.<Fragment>asList())
				if (page instanceof NewsfeedChannelFragment && page.getView() != null) {
					assertTrue(EventBus.getDefault().isRegistered(page));
					pages++;
				}
		assertEquals(2, pages);

		clickable(find(main.getWindow().getDecorView(), "图书馆延长开放时间")).performClick();
		Activity article = AppHost.follow(main);
		assertTrue(article instanceof WebNewsfeedActivity);
		assertEquals("图书馆延长开放时间", article.getIntent().getStringExtra("title"));
		// Only the url's article path is checked, by containment.
		assertTrue(article.getIntent().getStringExtra("url").contains("/articleDetail/articleId/102"));
	}
}
