/*
 * Wraps both touch entry points of ViewPager in the same catch.
 */
package cn.ixvaren.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages that zoom with two fingers (PhotoView): when a zoomed page lets go of one
 * finger, ViewPager can read a pointer index that no longer exists and throw
 * IllegalArgumentException ("pointerIndex out of range"). This pager swallows it and treats the
 * event as not handled.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Reporting no interception leaves the gesture with the child page; only the event
			// that threw is affected, and the next one reaches ViewPager again.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The failing event counts as unhandled instead of crashing the view.
			return false;
		}
	}
}
