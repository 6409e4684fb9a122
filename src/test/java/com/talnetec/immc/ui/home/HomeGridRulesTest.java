/*
 * Checks how the Home tab builds its app grid and its shortcut store. On a first start, the grid,
 * the category sections and the store all come from what the server offers the signed-in user. On
 * the next start, the grid is read back from the store, then synced with the server so that an app
 * marked deleted there disappears from both. The first test runs as the teacher and the second as
 * the student; each starts its own server through server().
 */
package com.talnetec.immc.ui.home;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.local.data.ZyAppDao;
import com.talnetec.immc.model.ZyApp;
import com.talnetec.immc.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The grid's order and the shortcut list's store, on a first start and on the next. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridRulesTest {

	@Test
	public void firstStartShowsLockedAndFirstShownAppsLockedFirst() throws Exception {
		server();
		MainActivity main = open(TEACHER, TEACHER_PWD);
		// 微博 is locked; the others are first-shown, in the back end's order; 旧版办公 is taken down
		assertEquals(Arrays.asList("微博", "课程表", "图书馆", "微点名", ""), names((GridView) main.findViewById(R.id.gv_app)));

		// Each child of this container is one category section, with its name in tv_category_name
		// and its own gv_app grid.
		ViewGroup categories = (ViewGroup) main.findViewById(R.id.ll_app_container);
		List<String> sections = new ArrayList<>();
		for (int i = 0; i < categories.getChildCount(); i++)
			sections.add(((TextView) categories.getChildAt(i).findViewById(R.id.tv_category_name)).getText().toString());
		assertEquals(Arrays.asList("校园服务", "教学", "校园生活", "办公", "课堂与活动", "生活服务", "个人事务"), sections);
		// The first section, 校园服务, lists 图书馆 as well, so an app can sit on the Home grid and in
		// its category at the same time.
		assertEquals(Arrays.asList("图书馆", "一卡通", "学院风采"), names((GridView) categories.getChildAt(0).findViewById(R.id.gv_app)));

		// The store holds exactly the four apps shown on the grid, in grid order, keyed by id
		// rather than by name.
		List<String> stored = new ArrayList<>();
		for (ZyApp app : ZyAppDao.getInstance().getAddedApps())
			stored.add(app.getId());
		assertEquals(Arrays.asList("app_weibo", "app_timetable", "app_library", "app_ctr"), stored);
		// Every app offered but not added is stored as unadded, so both lists are written on the
		// first start.
		assertEquals(19, ZyAppDao.getInstance().getUnAddedApps().size());
	}

	@Test
	public void nextStartComesFromTheStoreAndDropsAppsTakenDown() throws Exception {
		// The server is kept so the test can mark an app deleted between the two starts.
		StubServer server = server();
		MainActivity first = open(STUDENT, STUDENT_PWD);
		tap(cell(first.findViewById(R.id.gv_app), "")); // keep 一卡通 too
		// The chooser is started with the intent the add cell's tap asked for, as the app would
		// do.
		ShortcutAddAppActivity add = AppHost.start(ShortcutAddAppActivity.class, nextStarted());
		ViewGroup chooser = (ViewGroup) add.findViewById(R.id.ll_container);
		// The chooser fills its sections only after loading, so its cells are awaited before one
		// is used.
		waitFor(() -> ShortcutAddAppTest.choice(chooser, "一卡通") != null, 15000, "the apps to choose from");
		ShortcutAddAppTest.choice(chooser, "一卡通").findViewById(R.id.iv_mark).performClick();
		add.findViewById(R.id.header_right).performClick();
		waitFor(add::isFinishing, 15000, "the chooser to close");

		// The deletion happens on the server only; the store still holds app_library until the
		// next start syncs.
		server.setAppDeleted("app_library", true);
		// An empty intent and no second login, so this start can only read the grid from what the
		// first start stored.
		MainActivity next = AppHost.start(MainActivity.class, new Intent());
		GridView grid = (GridView) next.findViewById(R.id.gv_app);
		// Both conditions are awaited together: the stored grid can show 一卡通 while 图书馆 is still
		// there, before the sync.
		waitFor(() -> cell(grid, "一卡通") != null && cell(grid, "图书馆") == null, 15000, "the stored grid, synced");
		// 一卡通, added through the chooser, follows the apps kept from the first start, and 图书馆
		// leaves a gap that is not filled.
		assertEquals(Arrays.asList("微博", "课程表", "一卡通", ""), names(grid));
		List<String> stored = new ArrayList<>();
		// getAllApps covers added and unadded apps alike, so the taken-down app is gone from the
		// store entirely, not just moved off the grid.
		for (ZyApp app : ZyAppDao.getInstance().getAllApps())
			stored.add(app.getId());
		assertFalse(stored.contains("app_library"));
		assertTrue(stored.contains("app_card"));
	}

	/**
	 * Reads tv_app_name from each child view in child order, so it lists only the cells the grid
	 * has laid out, the add cell included.
	 */
	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++)
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
		return names;
	}
}
