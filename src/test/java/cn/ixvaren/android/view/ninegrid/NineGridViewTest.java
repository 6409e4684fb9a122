/*
 * Checks NineGridView's grid layout and clicks. Items are placed in rows of up to three, each a
 * third of the width left after the gaps, and data beyond nine items gets no view.
 */
package cn.ixvaren.android.view.ninegrid;

import static cn.ixvaren.android.view.ViewHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talnetec.immc.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NineGridViewTest {

	@Test
	public void laysOutUpToNineItemsAndReportsClicks() {
		Activity a = activity();
		NineGridView<String> grid = new NineGridView<>(a, attrs().addAttribute(R.attr.itemGap, "3px")
				.addAttribute(R.attr.showStyle, "grid").build());
		final List<String> shown = new ArrayList<>();
		final List<String> clicked = new ArrayList<>();
		grid.setAdapter(new NineGridViewAdapter<String>() {
			protected View genItemView(Context c) { return new View(c); }
			protected void onDisplayItem(Context c, View v, String d) {
				// Records each item with the position and width it has when onDisplayItem runs, as
				// data@left,top:width.
				shown.add(d + "@" + v.getLeft() + "," + v.getTop() + ":" + v.getWidth());
			}
			protected void onItemClick(Context c, View v, int idx, List<String> data) { clicked.add(idx + data.get(idx)); }
		});
		show(a, grid, 300, 400);

		// four items make 2 x 2 of a third of the width each
		grid.setData(List.of("a", "b", "c", "d"));
		idle(100);
		// With a width of 300 and two 3 px gaps, each cell is (300 - 2 * 3) / 3 = 98 px, and the
		// next column or row starts at 98 + 3 = 101.
		assertEquals(List.of("a@0,0:98", "b@101,0:98", "c@0,101:98", "d@101,101:98"), shown);
		// Child 3 is d, so the click reports index 3 together with data.get(3).
		grid.getChildAt(3).performClick();
		assertEquals(List.of("3d"), clicked);

		// more than nine: the first nine, 3 x 3
		List<String> twelve = new ArrayList<>();
		for (int i = 0; i < 12; i++) twelve.add("x" + i);
		shown.clear();
		grid.setData(twelve);
		idle(100);
		assertEquals(9, grid.getChildCount());
		assertEquals(9, shown.size());
		// The ninth item, index 8, sits in the third row and third column, at 2 * 101 = 202 on
		// both axes.
		assertEquals("x8@202,202:98", shown.get(8));
	}
}
