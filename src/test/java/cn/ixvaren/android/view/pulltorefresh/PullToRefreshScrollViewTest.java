/*
 * Drags a PullToRefreshScrollView set to both modes with synthetic touches. A short pull must
 * spring back, and a long pull down must call onPullDownToRefresh and hold the header open until
 * onRefreshComplete. A long pull up must do the same with the footer and onPullUpToRefresh.
 */
package cn.ixvaren.android.view.pulltorefresh;

import static cn.ixvaren.android.view.ViewHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnetec.immc.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshScrollViewTest {

	@Test
	public void pullingDownOrUpRefreshesThroughTheHeaderOrFooter() {
		Activity a = activity();
		PullToRefreshScrollView p = new PullToRefreshScrollView(a, attrs().addAttribute(R.attr.ptrMode, "both").build());
		TextView content = new TextView(a);
		content.setText("content");
		p.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		show(a, p, 300, 300);
		// Content added to the wrapper ends up inside the inner ScrollView, not as a direct child.
		assertSame(p.getRefreshableView(), content.getParent());
		final List<String> calls = new ArrayList<>();
		p.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> v) { calls.add("down"); }
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> v) { calls.add("up"); }
		});
		// Child 0 is the header and child 2 the footer. The header's height is the offset it is
		// expected to stay open at while refreshing.
		int loadingHeight = p.getChildAt(0).getHeight();
		assertTrue(loadingHeight > 0);

		// a short pull (less than the header's height) springs back without refreshing
		drag(p, 20, 80);
		idle(1000);
		assertEquals(0, p.getScrollY());
		assertTrue(calls.isEmpty());

		drag(p, 20, 300);
		idle(1000);
		assertEquals(List.of("down"), calls);
		// A negative scroll by the header's height keeps the header shown above the content.
		assertEquals(-loadingHeight, p.getScrollY());
		assertEquals(a.getString(R.string.pull_to_refresh_refreshing_label) + "|", texts(p.getChildAt(0)));
		p.onRefreshComplete();
		idle(1000);
		assertEquals(0, p.getScrollY());

		// Going from 280 to 0 is a pull up of 280 px, which opens the footer; its height is
		// expected to equal the header's.
		drag(p, 280, 0);
		idle(1000);
		assertEquals(List.of("down", "up"), calls);
		assertEquals(loadingHeight, p.getScrollY());
		assertEquals(a.getString(R.string.pull_to_refresh_from_bottom_refreshing_label) + "|", texts(p.getChildAt(2)));
		p.onRefreshComplete();
		idle(1000);
		assertEquals(0, p.getScrollY());
	}
}
