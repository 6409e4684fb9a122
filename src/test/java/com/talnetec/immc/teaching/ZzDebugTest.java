package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.heaven7.android.dragflowlayout.DragFlowLayout;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzDebugTest {
	static String kids(ViewGroup g) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) { View c = g.getChildAt(i); sb.append(c.getTag()).append("@").append(c.getLeft()).append(",").append(c.getTop()).append("-").append(c.getRight()).append(",").append(c.getBottom()).append(" "); }
		return sb.toString();
	}
	@Test
	public void dbg() throws Exception {
		server();
		login();
		MainActivity main = AppHost.start(MainActivity.class, new Intent());
		((View) viewWithText(main.getWindow().getDecorView(), main.getString(R.string.main_tab_teaching)).getParent()).performClick();
		AppHost.settle();
		for (int i = 0; i < 5; i++) AppHost.settle();
		main.findViewById(R.id.iv_edit_space).performClick();
		DragFlowLayout added = (DragFlowLayout) main.findViewById(R.id.edit_space).findViewById(R.id.drag_flowLayout);
		added.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		added.layout(0, 0, 1080, added.getMeasuredHeight());
		System.out.println("DBG kids0 " + kids(added) + " vis=" + main.findViewById(R.id.edit_space).getVisibility());
		View english = added.getChildAt(2), structures = added.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		float x = english.getLeft() + 5, y = english.getTop() + 5;
		System.out.println("DBG down handled " + added.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
		AppHost.settle();
		System.out.println("DBG kids1 " + kids(added) + " t=" + t + " now=" + SystemClock.uptimeMillis());
		System.out.println("DBG move handled " + added.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, structures.getLeft() + 5, structures.getTop() + 5, 0)));
		System.out.println("DBG kids2 " + kids(added));
		added.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, structures.getLeft() + 5, structures.getTop() + 5, 0));
		System.out.println("DBG kids3 " + kids(added));
		main.findViewById(R.id.edit_space).findViewById(R.id.iv_close).performClick();
		System.out.println("DBG closed; vis=" + main.findViewById(R.id.edit_space).getVisibility());
		android.support.design.widget.TabLayout tl = (android.support.design.widget.TabLayout) main.findViewById(R.id.tablayout_teaching);
		for (int i = 0; i < tl.getTabCount(); i++) System.out.println("DBG tab " + tl.getTabAt(i).getText());
		android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager_teaching);
		for (int i = 0; i < vp.getAdapter().getCount(); i++) System.out.println("DBG title " + vp.getAdapter().getPageTitle(i));
		AppHost.settle();
		for (int i = 0; i < tl.getTabCount(); i++) System.out.println("DBG tab2 " + tl.getTabAt(i).getText());
	}
}
