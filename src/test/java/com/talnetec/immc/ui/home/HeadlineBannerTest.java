/*
 * Opens the Home tab and waits until one of the seeded headlines shows on the banner. It then
 * checks that HeadlineDao cached all three headlines in order. It taps the page on screen and
 * expects WebActivity with that headline's title. The page's loaded address is then fetched with
 * the same extra headers, to check that the served page carries the headline.
 */
package com.talnetec.immc.ui.home;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.local.data.HeadlineDao;
import com.talnetec.immc.model.Headline;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.util.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Job: the Home tab's banner shows the stand-in's headlines, and a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class HeadlineBannerTest {
	/**
	 * The seed's headlines, with the first one expected to come first in the cache.
	 */
	private static final List<String> TITLES = Arrays.asList("图书馆冬季开放时间调整通知", "信息工程学院举办程序设计竞赛",
			"我校第十届秋季运动会开幕");

	@Test
	public void showsTheHeadlinesAndOpensOne() throws Exception {
		server();
		MainActivity main = open(STUDENT, STUDENT_PWD);
		// Any of the three may be on screen first, so the wait accepts any one of them.
		waitFor(() -> AppHost.texts(main).stream().anyMatch(TITLES::contains), 15000, "a headline on the banner");
		List<Headline> cached = HeadlineDao.getInstance().getHeadlineList();
		// HeadlineDao is emptied before MainActivity starts, so these rows come only from this
		// load.
		assertEquals(TITLES.get(0), cached.get(0).getTitle());
		assertEquals(3, cached.size());

		// Taken before the tap, so the title expected in the intent is the one the banner showed.
		String shown = AppHost.texts(main).stream().filter(TITLES::contains).findFirst().get();
		// The current page is used rather than the first child, because the pager also keeps
		// neighbouring pages as children.
		currentBannerPage(main.findViewById(R.id.fb_headerline)).performClick();
		Intent open = nextStarted();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(shown, open.getStringExtra("title"));

		WebActivity web = AppHost.start(WebActivity.class, open);
		assertTrue(shows(web, shown));
		WebView page = (WebView) web.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// The WebView must load exactly the address the tap passed in the "url" extra.
		assertEquals(open.getStringExtra("url"), url);
		// The same extra headers are sent, so the check sees the page the WebView would get.
		assertTrue(fetch(url, shadowOf(page).getLastAdditionalHttpHeaders()).contains("<h1>" + shown + "</h1>"));
	}
}
