/*
 * Checks FlyBanner's auto-play. The indicator must show the current title and enable only the
 * current point, and the page must advance every 3000 ms of looper time, wrapping from the last
 * page to the first. A click on a page must reach onItemClick with its position, and a banner with
 * one image must hide its indicator and stay on page 0.
 */
package cn.ixvaren.android.view.banner;

import static cn.ixvaren.android.view.ViewHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.immc.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixvaren.android.view.banner.adapter.BaseFlyBannerAdaper;

@RunWith(RobolectricTestRunner.class)
public class FlyBannerTest {
	/**
	 * Positions passed to onItemClick, in click order.
	 */
	private final List<Integer> clicked = new ArrayList<>();

	private BaseFlyBannerAdaper adapter(Activity a, int count) {
		List<BaseFlyBannerAdaper.ImageInfo> infos = new ArrayList<>();
		// Titles are title plus the index, as the indicator strings below expect. genItemView
		// makes a TextView reading page plus the index, so a page can be found by its text.
		for (int i = 0; i < count; i++) infos.add(new BaseFlyBannerAdaper.ImageInfo("http://127.0.0.1/" + i, "title" + i, null));
		return new BaseFlyBannerAdaper(a, infos) {
			protected View genItemView(int position) {
				TextView tv = new TextView(context);
				tv.setText("page" + position);
				return tv;
			}
			protected void onItemClick(int position) { clicked.add(position); }
		};
	}

	/** the indicator: the title, then the points; "title|enabled points" */
	private static String indicator(FlyBanner fb) {
		// Read by child index: the banner's second child is the indicator, whose first child is
		// the title and second the row of points. An enabled point prints o and any other a dot,
		// so title1|.o. means page 1 of 3.
		LinearLayout ind = (LinearLayout) fb.getChildAt(1);
		LinearLayout points = (LinearLayout) ind.getChildAt(1);
		StringBuilder sb = new StringBuilder(((TextView) ind.getChildAt(0)).getText() + "|");
		for (int i = 0; i < points.getChildCount(); i++) sb.append(points.getChildAt(i).isEnabled() ? 'o' : '.');
		return sb.toString();
	}

	@Test
	public void playsRoundTheImagesWithTitleAndPoints() {
		Activity a = activity();
		FlyBanner fb = show(a, new FlyBanner(a, attrs().addAttribute(R.attr.indicatorStyle, "both")
				.addAttribute(R.attr.indicatorPointPosition, "right").build()), 300, 100);
		final List<Integer> selected = new ArrayList<>();
		fb.setOnPageSelectedListener(new FlyBanner.OnPageSelectedListener() {
			public void onPageSelected(int p) { selected.add(p); }
		});
		fb.setup(adapter(a, 3));
		idle(100);
		assertEquals("title0|o..", indicator(fb));

		idle(3000);
		assertEquals("title1|.o.", indicator(fb));
		ViewPager pager = (ViewPager) fb.getChildAt(0);
		// The pager can hold several pages as children at once, so the page showing page1 is found
		// by its text, not by index.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((TextView) pager.getChildAt(i)).getText().equals("page1")) pager.getChildAt(i).performClick();
		assertEquals(List.of(1), clicked);

		// after the last image the first comes again
		idle(3000);
		// These two 3000 ms periods go from page 1 to 2 and on to 0.
		idle(3000);
		assertEquals("title0|o..", indicator(fb));
		// Only the first four selections are compared, so any later ones do not matter.
		assertEquals(List.of(0, 1, 2, 0), selected.subList(0, 4));

		// one image: no indicator and no playing
		FlyBanner single = show(a, new FlyBanner(a, attrs().build()), 300, 100);
		single.setup(adapter(a, 1));
		idle(4000);
		assertEquals(View.GONE, single.getChildAt(1).getVisibility());
		assertEquals(0, ((ViewPager) single.getChildAt(0)).getCurrentItem());
	}
}
