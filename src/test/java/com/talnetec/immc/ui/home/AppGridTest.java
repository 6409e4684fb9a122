/*
 * Opens the Home tab for the seeded student and checks which apps the grid shows, including some
 * that must be absent. It then taps three of them: a web app, a native screen and the Weibo feed.
 * Each tap is judged by the next recorded intent. The Weibo feed is also started from its intent
 * to check its content.
 */
package com.talnetec.immc.ui.home;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.util.ui.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the Home tab's grid shows the user's apps, and a tap opens one, native or web. */
@RunWith(RobolectricTestRunner.class)
public class AppGridTest {

	@Test
	public void showsTheUsersAppsAndOpensOne() throws Exception {
		server();
		// open returns only once the grid shows its add cell, so the app cells are already laid
		// out.
		MainActivity main = open(STUDENT, STUDENT_PWD);
		View grid = main.findViewById(R.id.gv_app);
		assertNotNull(cell(grid, "微博"));
		assertNotNull(cell(grid, "课程表"));
		assertNotNull(cell(grid, "图书馆"));
		assertNull(cell(grid, "一卡通")); // not one of the first-shown apps
		assertNull(cell(grid, "微点名")); // the teachers' app

		tap(cell(grid, "图书馆"));
		// nextStarted removes the intent it returns, so each tap is paired with its own launch.
		Intent web = nextStarted();
		assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
		// A web app opens WebAppActivity with its address and its title as the "url" and "title"
		// extras.
		assertEquals("http://127.0.0.1:18080/immc/webapp/library", web.getStringExtra("url"));
		assertEquals("图书馆", web.getStringExtra("title"));

		tap(cell(grid, "课程表"));
		Intent timetable = nextStarted();
		assertEquals("com.talnetec.immc.ui.home.app.timetable.TimeTableActivity", timetable.getComponent().getClassName());

		tap(cell(grid, "微博")); // the Weibo app: the official organization's feed
		Intent weibo = nextStarted();
		assertEquals(HomeActivity.class.getName(), weibo.getComponent().getClassName());
		// The feed is chosen by the "app_id" extra and not by a separate activity class.
		assertEquals("app_weibo", weibo.getStringExtra("app_id"));
		// Starting the feed from the very intent the tap produced checks that the extras suffice
		// to load it.
		HomeActivity feed = AppHost.start(HomeActivity.class, weibo);
		assertTrue(shows(feed, "示范学院"));
	}
}
