/*
 * Opens MainActivity's Teaching tab for the seeded student and checks its space tabs and its space
 * editor. The tabs show the recommendations first and then the courses the student studies. A
 * course tab lists its lessons. In the editor, a long-press drag is simulated with raw touch
 * events on the flow layout, and after the editor closes, both the tabs and TSpaceDao's stored
 * order must show the new order.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.heaven7.android.dragflowlayout.DragFlowLayout;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.local.data.TSpaceDao;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.teaching.model.TSpace1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs: open the Teaching tab and see one's spaces (the recommendations and the courses one
 * studies); edit them: drag a course before another, close, and the tabs and the stored order
 * follow.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachingTabTest {

	private MainActivity openTeachingTab() throws Exception {
		server();
		login();
		TSpaceDao.getInstance().clear(); // as on a fresh install: the store outlives a test in this process
		return teachingTab();
	}

	/**
	 * Collects the tab titles in tab order; a tab without text becomes the string "null", which
	 * fails any equality check.
	 */
	private static List<String> tabs(MainActivity main) {
		TabLayout tl = (TabLayout) main.findViewById(R.id.tablayout_teaching);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < tl.getTabCount(); i++) {
			out.add(String.valueOf(tl.getTabAt(i).getText()));
		}
		return out;
	}

	@Test
	public void theTeachingTabShowsTheStudentsSpaces() throws Exception {
		MainActivity main = openTeachingTab();
		// Three tabs: the recommendations plus the two seeded courses.
		waitFor(() -> tabs(main).size() == 3, 5000, "the spaces");
		assertEquals(Arrays.asList("推荐", "数据结构", "大学英语写作"), tabs(main));
	}

	@Test
	public void aCoursesSpaceListsItsLessons() throws Exception {
		MainActivity main = openTeachingTab();
		waitFor(() -> tabs(main).size() == 3, 5000, "the spaces");
		TabLayout tl = (TabLayout) main.findViewById(R.id.tablayout_teaching);
		((ViewGroup) tl.getChildAt(0)).getChildAt(1).performClick(); // the course's tab
		// Settling lets the tab switch load the course's space before its lessons are searched.
		AppHost.settle();
		// The first seeded course's first lesson must be reachable in the list; lessonRow times
		// out otherwise.
		lessonRow(main, "绪论讲解");
	}

	@Test
	public void draggingASpaceBeforeAnotherReordersTheTabsAndTheStore() throws Exception {
		MainActivity main = openTeachingTab();
		waitFor(() -> tabs(main).size() == 3, 5000, "the spaces");
		main.findViewById(R.id.iv_edit_space).performClick();
		// The flow layout inside the edit panel holds the added spaces in tab order.
		DragFlowLayout added = (DragFlowLayout) main.findViewById(R.id.edit_space).findViewById(R.id.drag_flowLayout);
		// Measuring and laying out by hand gives the children real positions, so the touch
		// coordinates below land on them; the width is exact and the height is left free so the
		// layout can wrap.
		added.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		added.layout(0, 0, 1080, added.getMeasuredHeight());
		// Index 0 is the recommendations space; 1 and 2 are the two courses, in the order of the
		// tabs.
		View english = added.getChildAt(2), structures = added.getChildAt(1);

		// Every event shares the down time t, as one gesture must; the later event times put the
		// move well past the long press.
		long t = SystemClock.uptimeMillis();
		// A point 5 pixels inside the dragged course's top-left corner.
		float x = english.getLeft() + 5, y = english.getTop() + 5;
		added.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Settling after the down event runs the delayed long-press check, which puts the layout
		// into its drag state.
		AppHost.settle(); // long press: the drag state
		// Moving onto the other course and releasing there drops the dragged course before it.
		added.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, structures.getLeft() + 5, structures.getTop() + 5, 0));
		added.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, structures.getLeft() + 5, structures.getTop() + 5, 0));
		// Closing the editor is the step that applies the new order to the tabs and the store.
		main.findViewById(R.id.edit_space).findViewById(R.id.iv_close).performClick();
		AppHost.settle();

		assertEquals(Arrays.asList("推荐", "大学英语写作", "数据结构"), tabs(main));
		List<String> stored = new ArrayList<>();
		for (TSpace1 s : TSpaceDao.getInstance().getAddedTspaces()) {
			stored.add(s.getName());
		}
		// The store holds the recommendations space too, and in the same order as the tabs.
		assertEquals(Arrays.asList("推荐", "大学英语写作", "数据结构"), stored);
		assertTrue(main.findViewById(R.id.edit_space).getVisibility() != View.VISIBLE);
	}
}
