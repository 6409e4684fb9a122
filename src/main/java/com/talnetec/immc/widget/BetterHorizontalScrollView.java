/*
 * Horizontal scroll view that tests, on each dispatched touch, whether its first child is wider
 * than the space inside its padding. When it is, it records the raw x and the scroll offset of
 * move events before handing every event on to the default dispatch.
 */
package com.talnetec.immc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class BetterHorizontalScrollView extends HorizontalScrollView {
	private float lastIndex = -1;
	private int lastScrollX = -1;

	public BetterHorizontalScrollView(Context context) {
		super(context);
	}

	public BetterHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the content fits, events go straight to the default dispatch and lastIndex is not
		// updated.
		if (!canScroll()) {
			return super.dispatchTouchEvent(ev);
		} else {
			float x = ev.getRawX();
			int scrollX = getScrollX();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				canScroll();
				break;
			case MotionEvent.ACTION_MOVE:
				if (x > lastIndex) {
					
				}
				lastScrollX = scrollX;
			case MotionEvent.ACTION_UP:
				break;
			}
			lastIndex = ev.getRawX();
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * 判断该控件能否被滚动
	 */
	private boolean canScroll() {
		// Example: a 300 px wide view with 10 px padding on each side can scroll only when its
		// child is wider than 280 px. With no child it reports false.
		View child = getChildAt(0);
		if (child != null) {
			int childWidth = child.getWidth();
			return getWidth() < childWidth + getPaddingLeft()
					+ getPaddingRight();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
}
