/*
 * Shared steps for the news tab's tests. signIn resets the server, logs in the student and empties
 * the stored channels and articles. openNewsTab starts Main, taps the news tab and waits for the
 * expected number of channel tabs. find and clickable locate a label and the view that handles its
 * tap, and waitFor uses one fixed timeout for all news waits.
 */
package com.talnetec.immc.newsfeed;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.local.data.NewsfeedChannelDao;
import com.talnetec.immc.local.data.NewsfeedDao;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.newsfeed.model.NewsfeedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the news tab's tests share: the student's login (as LoginActivity does it), the start (Main,
 * then its news tab), the tabs shown, finding and tapping views, and waiting for background work.
 */
final class News {
	private News() {
	}

	/**
	 * A fresh stand-in, and what LoginActivity does for 2017010101. The app's database helper
	 * outlives each test's application, so the user's channels and articles are emptied, as a fresh
	 * install has them.
	 */
	static void signIn() throws Exception {
		AppHost.server().reset();
		AppHost.signIn("2017010101", "student123");
		// Articles are deleted channel by channel before the channel table is cleared. Clearing
		// first would leave no channel ids to delete by.
		for (NewsfeedChannel c : NewsfeedChannelDao.getInstance().getAllChannel())
			NewsfeedDao.getInstance().deleteNewsfeeds(c.getId());
		NewsfeedChannelDao.getInstance().clear();
	}

	/** the start: the main screen, then a tap on its news tab; waits for count channel tabs */
	static MainActivity openNewsTab(int count) {
		MainActivity main = AppHost.start(MainActivity.class, new Intent());
		// The tab label's text view is found, then its clickable ancestor receives the click.
		clickable(find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_newsfeed))).performClick();
		AppHost.settle();
		// Waits until exactly count tabs are shown. Any other count ends in a timeout after 8
		// seconds.
		waitFor(() -> tabs(main).size() == count, "the channels");
		return main;
	}

	static List<String> tabs(MainActivity main) {
		TabLayout tl = (TabLayout) main.findViewById(R.id.tablayout_newsfeed);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < tl.getTabCount(); i++)
			out.add(String.valueOf(tl.getTabAt(i).getText()));
		return out;
	}

	/** the shown text view with this text under v, or null */
	static View find(View v, String text) {
		return AppHost.viewWithText(v, text);
	}

	/** v or the nearest parent that reacts to a tap */
	static View clickable(View v) {
		View c = v;
		// Unlike My.tap, the climb stops at a missing parent and fails the assertion instead of
		// clicking the top view.
		while (c != null && !c.hasOnClickListeners())
			c = c.getParent() instanceof View ? (View) c.getParent() : null;
		assertNotNull("nothing to tap around " + v, c);
		return c;
	}

	static void waitFor(BooleanSupplier cond, String what) {
		// Every news wait uses the same 8-second timeout.
		AppHost.waitFor(cond, 8000, what);
	}
}
