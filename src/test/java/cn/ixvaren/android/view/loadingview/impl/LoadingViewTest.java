/*
 * Checks LoadingView's states: gone at first, then the loading text with its animation running,
 * then the given or default error text with the animation stopped, then gone again after hide. A
 * click reaches the OnReloadListener only while the error is shown.
 */
package cn.ixvaren.android.view.loadingview.impl;

import static cn.ixvaren.android.view.ViewHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.talnetec.immc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixvaren.android.view.loadingview.OnReloadListener;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

	@Test
	public void showsLoadingThenTheErrorAndReloadsOnATap() {
		Activity a = activity();
		LoadingView lv = show(a, new LoadingView(a, attrs().build()), 300, 400);
		// A one-element array, so the anonymous listener can change the count.
		final int[] reloads = {0};
		lv.setOnReloadListener(new OnReloadListener() {
			public void onReload() { reloads[0]++; }
		});
		assertEquals(View.GONE, lv.getVisibility());

		lv.showForLoading();
		// ViewHost.texts ends each visible text with '|', so a single text plus '|' means only
		// that text is showing.
		assertEquals(a.getString(R.string.zylib_loading_view_loading) + "|", texts(lv));
		assertTrue(lv.animDrawable.isRunning());
		lv.performClick();
		assertEquals(0, reloads[0]);

		lv.showForError("network down");
		assertEquals("network down|", texts(lv));
		assertFalse(lv.animDrawable.isRunning());
		lv.performClick();
		assertEquals(1, reloads[0]);
		// no message: the default error text
		lv.showForError();
		assertEquals(a.getString(R.string.zylib_loading_view_error) + "|", texts(lv));

		lv.hide();
		assertEquals(View.GONE, lv.getVisibility());
	}
}
