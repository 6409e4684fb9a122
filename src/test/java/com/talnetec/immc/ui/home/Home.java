/*
 * Shared helpers for the Home tab's tests. server() resets the seed data; open() signs in and
 * calls openMain(), which empties the cached Home tables and then starts MainActivity and waits
 * for the app grid. cell, appCell and find search the view tree, and tap clicks a cell through its
 * grid's item click. waitFor runs AppHost.settle in a loop against a wall-clock deadline.
 * nextStarted reads the application's next started intent.
 */
package com.talnetec.immc.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.local.data.HeadlineDao;
import com.talnetec.immc.local.data.ZyAppDao;
import com.talnetec.immc.ui.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the Home tab's tests share: the stand-in with its seed data, a user logged in as
 * LoginActivity does it, MainActivity on its first tab (Home), and finding and tapping what the
 * user sees there.
 */
public final class Home {
	public static final String TEACHER = "T1001", TEACHER_PWD = "teacher123";
	public static final String STUDENT = "2017010101", STUDENT_PWD = "student123";

	private Home() {
	}

	public static StubServer server() {
		// Called before the reset, as every Home test's first step.
		AppHost.quiet();
		StubServer s = AppHost.server();
		// Returns the server to its seed data, so one test's changes do not reach the next.
		s.reset();
		return s;
	}

	/**
	 * Logs in as LoginActivity does and starts MainActivity, which opens on the Home tab. The app's
	 * database helper is a static that outlives each test's application, so the Home tab's tables
	 * (the user's rows) are emptied before the start, as a fresh install has them.
	 */
	public static MainActivity open(String account, String password) throws Exception {
		AppHost.signIn(account, password);
		return openMain();
	}

	/** MainActivity on its Home tab, for the user signed in, as open() starts it. */
	public static MainActivity openMain() {
		// openApp also comes through here, so its screens start from empty Home tables as well.
		ZyAppDao.getInstance().clear();
		HeadlineDao.getInstance().clear();
		MainActivity main = AppHost.start(MainActivity.class, new Intent());
		// The add cell, whose name is empty, serves as the sign that the grid has been filled.
		waitFor(() -> cell(main.findViewById(R.id.gv_app), "") != null, 15000, "the Home app grid");
		return main;
	}

	/** The grid's cell that shows text ("" is the add cell, the one without a name), or null. */
	public static View cell(View grid, String text) {
		// A null or non-grid view yields null, so a missing grid reads as "no such cell" and not
		// as a crash.
		if (!(grid instanceof GridView))
			return null;
		GridView g = (GridView) grid;
		// Only attached child views are scanned, so a cell that is not laid out cannot be found.
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			TextView name = (TextView) c.findViewById(R.id.tv_app_name);
			if (name != null && name.getText().toString().equals(text))
				return c;
		}
		return null;
	}

	/**
	 * Opens the Home tab for the user signed in and taps the app named name (on the grid, else in
	 * its category below it), as the user does: the screen that the app opens.
	 */
	public static Activity openApp(String name) {
		MainActivity main = openMain();
		waitFor(() -> appCell(main, name) != null, 15000, name + " on Home");
		tap(appCell(main, name));
		return AppHost.follow(main);
	}

	/** The cell of the app named name on the Home grid or in a category's grid below it, or null. */
	public static View appCell(MainActivity main, String name) {
		View c = cell(main.findViewById(R.id.gv_app), name);
		ViewGroup categories = (ViewGroup) main.findViewById(R.id.ll_app_container);
		// Stops at the first match; each category's child is searched for its own gv_app grid.
		for (int i = 0; c == null && i < categories.getChildCount(); i++)
			c = cell(categories.getChildAt(i).findViewById(R.id.gv_app), name);
		return c;
	}

	/** Taps a grid cell as the user does: the grid's item click for the cell's position. */
	public static void tap(View cell) {
		// The cell's parent must be the grid, an AdapterView, or the cast fails.
		AdapterView<?> grid = (AdapterView<?>) cell.getParent();
		int position = grid.getPositionForView(cell);
		// The item click goes through the grid with the cell's adapter position and id, which is
		// what the grid's item-click handling receives on a real tap.
		grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
		AppHost.settle();
	}

	/** The page of the headline banner that is on the screen (the pager's current item). */
	public static View currentBannerPage(View banner) throws Exception {
		ViewPager pager = find((ViewGroup) banner, ViewPager.class);
		// The pager's child order need not match page positions, so each page's position is read
		// from the non-public field of its LayoutParams through reflection.
		java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
		position.setAccessible(true);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (position.getInt(page.getLayoutParams()) == pager.getCurrentItem())
				return page;
		}
		// Null if no child holds the current item.
		return null;
	}

	/**
	 * Depth-first and in child order, returning the first descendant of that class; g itself is
	 * not tested.
	 */
	public static <T extends View> T find(ViewGroup g, Class<T> cls) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (cls.isInstance(c))
				return cls.cast(c);
			if (c instanceof ViewGroup) {
				T t = find((ViewGroup) c, cls);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Lets the app's own work (looper, background tasks) go on until cond holds. */
	public static void waitFor(BooleanSupplier cond, long millis, String what) {
		// The deadline is wall-clock time, but the app settles before each check. So cond is
		// always checked at least once, even with millis 0, and a timeout throws an AssertionError
		// that names what.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			AppHost.settle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** What a browser shows for url fetched with these headers (what the WebView was asked to load). */
	public static String fetch(String url, Map<String, String> headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).GET();
		// Null headers send a plain GET.
		if (headers != null)
			for (Map.Entry<String, String> h : headers.entrySet())
				b.header(h.getKey(), h.getValue());
		// The body is decoded with the charset the response declares, else UTF-8.
		return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	public static boolean shows(Activity a, String text) {
		// Requires an exact match with one whole text on the screen.
		return AppHost.texts(a).contains(text);
	}
}
