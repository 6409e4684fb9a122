/*
 * Checks RollingAnimationHeaderView and RollingAnimationFooterView inside a plain vertical
 * LinearLayout. The header's visible height must follow setVisiableHeight without going below 0,
 * and onPull must rotate the header image through its matrix. REFRESHING must put an animation on
 * the image, and NORMAL must remove it again and reset the matrix.
 */
package cn.ixvaren.android.view.listview.pulltorefresh;

import static cn.ixvaren.android.view.ViewHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixvaren.android.view.listview.pulltorefresh.enums.State;
import cn.ixvaren.android.view.listview.pulltorefresh.footerview.impl.RollingAnimationFooterView;
import cn.ixvaren.android.view.listview.pulltorefresh.headerview.impl.RollingAnimationHeaderView;

/** The list's pull-to-refresh header and footer: shown as far as pulled, turning, spinning while refreshing. */
@RunWith(RobolectricTestRunner.class)
public class RollingAnimationViewsTest {

	/**
	 * Goes down through the first child depth times and returns the first child found there; the
	 * header's image is two levels down and the footer's one.
	 */
	private static ImageView image(ViewGroup v, int depth) {
		for (int i = 0; i < depth; i++) v = (ViewGroup) v.getChildAt(0);
		return (ImageView) v.getChildAt(0);
	}

	@Test
	public void headerFollowsThePullAndFooterSpinsWhileLoading() {
		Activity a = activity();
		LinearLayout list = new LinearLayout(a);
		list.setOrientation(LinearLayout.VERTICAL);
		RollingAnimationHeaderView header = new RollingAnimationHeaderView(a, attrs().build());
		RollingAnimationFooterView footer = new RollingAnimationFooterView(a, attrs().build());
		list.addView(header);
		list.addView(footer);
		show(a, list, 300, 400);
		ImageView turning = image(header, 2);
		ImageView spinning = image(footer, 1);

		assertEquals(0, header.getVisiableHeight());
		header.setVisiableHeight(50);
		idle(100);
		assertEquals(50, header.getVisiableHeight());
		// A negative height is expected to end as 0.
		header.setVisiableHeight(-20);
		idle(100);
		assertEquals(0, header.getVisiableHeight());

		// a pull of 150 turns the image by 90 degrees (0 up to 100, 180 from 200)
		header.onPull(150);
		float[] m = new float[9];
		turning.getImageMatrix().getValues(m);
		// The rotation angle is atan2 of the matrix's skew-y and scale-x entries. At 90 degrees
		// these are sin 90 = 1 and cos 90 = 0, and atan2(1, 0) gives 90.
		assertEquals(90, Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]))));

		header.setState(State.READY);
		header.setState(State.REFRESHING);
		assertNotNull(turning.getAnimation());
		header.setState(State.NORMAL);
		assertNull(turning.getAnimation());
		// Returning to NORMAL also clears the rotation that onPull set.
		assertTrue(turning.getImageMatrix().isIdentity());
		assertEquals(State.NORMAL, header.getState());

		footer.setState(State.REFRESHING);
		assertNotNull(spinning.getAnimation());
		footer.setState(State.NORMAL);
		assertNull(spinning.getAnimation());
	}
}
