/*
 * Checks that CollapsableTextView shows short text whole with its switch hidden and cuts long text
 * to the maxLines attribute. Clicking the switch toggles between that limit and no limit, and
 * swaps its text between the collapsed and uncollapsed attribute values.
 */
package cn.ixvaren.android.view;

import static cn.ixvaren.android.view.ViewHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talnetec.immc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollapsableTextViewTest {

	@Test
	public void longTextIsCutToMaxLinesAndTheSwitchOpensIt() {
		Activity a = activity();
		CollapsableTextView ctv = show(a, new CollapsableTextView(a, attrs().addAttribute(R.attr.maxLines, "2")
				.addAttribute(R.attr.collapsed_switch_text, "more").addAttribute(R.attr.uncollapsed_switch_text, "less")
				.addAttribute(R.attr.content_text, "short").build()), 300, 400);
		// Children are read by index: the content TextView first, the switch second.
		TextView content = (TextView) ctv.getChildAt(0);
		TextView toggle = (TextView) ctv.getChildAt(1);
		// text within maxLines: no switch
		assertEquals("short", content.getText().toString());
		assertEquals(View.GONE, toggle.getVisibility());

		ctv.setText("line1\nline2\nline3\nline4");
		// The limit is checked only after 100 ms of looper time, so whatever the view posts after
		// the new text is laid out has run.
		idle(100);
		assertEquals(2, content.getMaxLines());
		assertEquals("more", toggle.getText().toString());

		toggle.performClick();
		idle(100);
		assertEquals(Integer.MAX_VALUE, content.getMaxLines());
		assertEquals("less", toggle.getText().toString());

		toggle.performClick();
		idle(100);
		assertEquals(2, content.getMaxLines());
	}
}
