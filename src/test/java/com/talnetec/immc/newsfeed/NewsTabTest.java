package com.talnetec.immc.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.util.ui.WebNewsfeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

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

		MainActivity main = openNewsTab();
		waitFor(() -> tabs(main).size() == 3, "the channels");
		assertEquals(Arrays.asList("要闻", "通知", "学术"), tabs(main));
		waitFor(() -> find(main.getWindow().getDecorView(), "图书馆延长开放时间") != null, "the articles of 要闻");
		assertNotNull(find(main.getWindow().getDecorView(), "新学期开学典礼举行"));

		clickable(find(main.getWindow().getDecorView(), "图书馆延长开放时间")).performClick();
		Activity article = AppHost.follow(main);
		assertTrue(article instanceof WebNewsfeedActivity);
		assertEquals("图书馆延长开放时间", article.getIntent().getStringExtra("title"));
		assertTrue(article.getIntent().getStringExtra("url").contains("/articleDetail/articleId/102"));
	}

	private static MainActivity openNewsTab() {
		MainActivity main = AppHost.start(MainActivity.class, new Intent());
		clickable(find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_newsfeed))).performClick();
		AppHost.settle();
		return main;
	}

	private static List<String> tabs(MainActivity main) {
		TabLayout tl = (TabLayout) main.findViewById(R.id.tablayout_newsfeed);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < tl.getTabCount(); i++)
			out.add(String.valueOf(tl.getTabAt(i).getText()));
		return out;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	private static View clickable(View v) {
		View c = v;
		while (c != null && !c.hasOnClickListeners())
			c = c.getParent() instanceof View ? (View) c.getParent() : null;
		assertNotNull("nothing to tap around " + v, c);
		return c;
	}

	private static void waitFor(BooleanSupplier cond, String what) {
		AppHost.waitFor(cond, 8000, what);
	}
}
