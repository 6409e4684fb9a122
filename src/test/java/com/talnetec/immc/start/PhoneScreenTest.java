/*
 * Walks a new user by touch from Login through the disclaimer to each of Main's six tabs, on a 360
 * by 740 dp configuration with native graphics so layout yields real sizes. After each screen,
 * check walks the whole view tree and gathers faults into one list, so a single assertion reports
 * every problem on that screen. Views that take clicks, edit fields and non-empty texts are
 * tested: they must be nonzero in size, and must sit inside the root unless something above them
 * scrolls. A clickable view must also own the touch at its visible centre, as found by hit, which
 * imitates dispatch by trying children from last to first.
 */
package com.talnetec.immc.start;

import static com.talnetec.immc.start.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.LoginActivity;
import com.talnetec.immc.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: a new user on a phone of 360 by 740 dp goes by touch from Login through the disclaimer to
 * each of Main's tabs. Every control and text shown there has room, lies on the screen (or in
 * something that scrolls) and takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenTest {

	@Test
	public void fromLoginThroughEachTabEveryControlFitsAndTakesATouch() throws Exception {
		fresh();
		answered(2, false, true);
		LoginActivity login = SignInTest.login();
		check(login.getWindow().getDecorView(), "Login");
		type(login, R.id.edt_account, STUDENT);
		type(login, R.id.edt_password, STUDENT_PWD);
		touch(login.findViewById(R.id.btn_login));

		waitFor(() -> dialog() != null, "the disclaimer");
		View disclaimer = dialog().getWindow().getDecorView();
		check(disclaimer, "the disclaimer");
		touch(disclaimer.findViewById(R.id.tv_agreement_continue));
		// Waits for the disclaimer's continue to open MainActivity and returns it.
		MainActivity main = next(MainActivity.class);

		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tabs);
		// The loop below taps each of the six tabs in order and checks the selection and layout of
		// each one.
		assertEquals(6, tabs.getChildCount());
		for (int i = 0; i < tabs.getChildCount(); i++) {
			touch(tabs.getChildAt(i));
			AppHost.settle();
			assertTrue("tab " + i + " selected by its touch", tabs.getChildAt(i).isSelected());
			check(main.getWindow().getDecorView(), "tab " + i);
		}
	}

	/** A tap at the view's centre, as a finger gives it. */
	private static void touch(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// For example, a view at (20, 100) of 80 by 40 px is tapped at (60, 120).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 80 ms later at the same point, so the two events form a plain tap.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.settle();
	}

	private static void check(View root, String screen) {
		List<String> faults = new ArrayList<>();
		check(root, root, false, faults);
		assertTrue(screen + ": " + faults, faults.isEmpty());
	}

	private static void check(View root, View v, boolean scrolls, List<String> faults) {
		if (v.getVisibility() != View.VISIBLE || v instanceof WebView) {
			// Returning here also skips every child of a hidden view or a WebView.
			return; // a hidden view, or a page that the host can't lay out
		}
		// Empty texts are not checked, so a blank label of zero width raises no fault.
		boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
		if (v.hasOnClickListeners() || v instanceof EditText || text) {
			String name = name(v);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			Rect shown = new Rect();
			// The tests are in order and only the first failure is reported: zero size, then
			// off-screen, then the touch test.
			if (v.getWidth() == 0 || v.getHeight() == 0) {
				faults.add(name + " is 0 px");
			} else if (!scrolls && (at[0] < 0 || at[1] < 0 || at[0] + v.getWidth() > root.getWidth()
					|| at[1] + v.getHeight() > root.getHeight())) {
				// For example, with a root 1080 px wide, a view at x 1000 that is 120 px wide ends
				// at 1120 and is reported.
				faults.add(name + " is off the screen");
			} else if (v.hasOnClickListeners() && v.getGlobalVisibleRect(shown)) {
				// Uses the centre of the visible part of the view, so a view that is partly
				// clipped is tested where it actually shows.
				View takes = hit(root, shown.centerX(), shown.centerY());
				// A hit on the view or on anything inside it counts, so a clickable child of a
				// clickable row does not fail the row.
				if (!within(takes, v)) {
					faults.add(name + " is not reached by a touch: " + (takes == null ? "nothing" : name(takes)) + " takes it");
				}
			}
		}
		if (v instanceof ViewGroup) {
			// Once a container scrolls, by its type or by the suffix of its class name, everything
			// below it is exempt from the off-screen test.
			boolean inner = scrolls || v instanceof ScrollView || v instanceof HorizontalScrollView
					|| v instanceof AbsListView || v.getClass().getName().matches(".*(ViewPager|RecyclerView|ScrollView)$");
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(root, ((ViewGroup) v).getChildAt(i), inner, faults);
			}
		}
	}

	/** The view that a touch at x, y (window coordinates) goes to: the front-most clickable one. */
	private static View hit(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Bounds are taken in window coordinates, so x and y must be too; a hidden view and
		// anything under it are never hit.
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			// Children are tried last to first, because later children are drawn on top and get
			// the touch first.
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View h = hit(((ViewGroup) v).getChildAt(i), x, y);
				if (h != null) {
					return h;
				}
			}
		}
		// When no child takes the touch, the view takes it only if it is clickable; otherwise the
		// search returns null to the parent.
		return v.isClickable() ? v : null;
	}

	private static boolean within(View v, View ancestor) {
		// Climbs parent by parent and stops when the parent is no longer a View, which happens at
		// the top of the window.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}

	private static String name(View v) {
		String id = "";
		try {
			id = v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			// no id, or one made by the code
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Gives, for example, "Button btn_login" followed by the view's text in quotes, for any
		// TextView.
		return v.getClass().getSimpleName() + " " + id + text;
	}
}
