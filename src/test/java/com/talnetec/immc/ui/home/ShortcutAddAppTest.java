/*
 * Checks that the add cell of the Home grid opens ShortcutAddAppActivity, and that changes made
 * there reach both the grid and the store. In the chooser, an app's mark is selected while the app
 * is on the grid, and a click toggles it. The test adds 教学空间, an app past its category's first
 * row, removes 图书馆, confirms with the header's right button, then checks the same grid view and
 * the store. choice() is also used by HomeGridRulesTest to find a chooser cell by name.
 */
package com.talnetec.immc.ui.home;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.local.data.ZyAppDao;
import com.talnetec.immc.model.ZyApp;
import com.talnetec.immc.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job: add an app (one past its category's first row) to the Home grid from ShortcutAddAppActivity, and take one off. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutAddAppTest {

	@Test
	public void addsAnAppAndRemovesOne() throws Exception {
		server();
		MainActivity main = open(STUDENT, STUDENT_PWD);
		// The grid view is kept across the chooser's visit, so the later checks show that
		// MainActivity updates this same grid rather than rebuilding its screen.
		View grid = main.findViewById(R.id.gv_app);

		tap(cell(grid, "")); // the add cell after the apps
		Intent intent = nextStarted();
		assertEquals(ShortcutAddAppActivity.class.getName(), intent.getComponent().getClassName());
		ShortcutAddAppActivity add = AppHost.start(ShortcutAddAppActivity.class, intent);
		ViewGroup chooser = (ViewGroup) add.findViewById(R.id.ll_container);
		waitFor(() -> choice(chooser, "教学空间") != null, 15000, "the apps to choose from");

		View space = choice(chooser, "教学空间"), library = choice(chooser, "图书馆");
		// A selected mark means the app is on the Home grid now, so clicking it takes the app off.
		assertTrue(library.findViewById(R.id.iv_mark).isSelected()); // on the grid now
		// Clicking the unselected mark of 教学空间 adds it, and clicking 图书馆's selected mark removes
		// it; nothing is saved until the confirm button.
		space.findViewById(R.id.iv_mark).performClick();
		library.findViewById(R.id.iv_mark).performClick();
		add.findViewById(R.id.header_right).performClick();
		// The chooser finishes once the change is saved, so the grid is checked only after that.
		waitFor(add::isFinishing, 15000, "the chooser to close");

		waitFor(() -> cell(grid, "教学空间") != null, 15000, "教学空间 on the grid");
		assertNull(cell(grid, "图书馆"));
		List<String> stored = new ArrayList<>();
		for (ZyApp app : ZyAppDao.getInstance().getAddedApps())
			stored.add(app.getAppName());
		assertTrue(stored.contains("教学空间"));
		// The store follows the grid: the added app is in it and the removed app is out of it.
		assertTrue(!stored.contains("图书馆"));
		// An app that was not touched stays on the grid.
		assertNotNull(cell(grid, "微博"));
	}

	/** The chooser's cell of the app with this name. */
	static View choice(ViewGroup chooser, String name) {
		// Each child of the chooser is one category section; a child without a gv_app GridView
		// yields null and is skipped.
		for (int i = 0; i < chooser.getChildCount(); i++) {
			View grid = chooser.getChildAt(i).findViewById(R.id.gv_app);
			View c = grid instanceof GridView ? cell(grid, name) : null;
			if (c != null)
				return c;
		}
		// Returns the first matching cell in section order, or null when no section has the name,
		// which lets callers wait on it.
		return null;
	}
}
