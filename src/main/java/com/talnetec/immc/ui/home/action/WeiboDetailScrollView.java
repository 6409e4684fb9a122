/*
 * Scroll view that reports vertical scrolling and reaching the bottom, each to a single listener.
 * Each listener is set through its setter, and a later call replaces the earlier listener.
 */
package com.talnetec.immc.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class WeiboDetailScrollView extends ScrollView {

	private OnScrollingListener onScrollingListener;
	private onScrolledToBottomListener onScrolledToBottomListener;

	public WeiboDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only vertical movement is reported; changes that move only horizontally are skipped.
		if (t != oldt && onScrollingListener != null) {
			if (onScrollingListener != null) {
				onScrollingListener.onScrolling(l, t, oldl, oldt);
			}
		}
		// The bottom is reached when the view height plus the offset meets the scroll range. With
		// height 800 and range 2000, this fires once t reaches 1200, and again on every further
		// change there.
		if ((getHeight() + t) >= computeVerticalScrollRange()
				&& onScrolledToBottomListener != null) {
			onScrolledToBottomListener.onScrolledToBottom();
		}
	}

	public void setOnScrollingListener(OnScrollingListener onScrollingListener) {
		this.onScrollingListener = onScrollingListener;
	}

	public void setOnScrolledToBottomListener(
			onScrolledToBottomListener onScrolledToBottomListener) {
		this.onScrolledToBottomListener = onScrolledToBottomListener;
	}

	public interface OnScrollingListener {
		public void onScrolling(int l, int t, int oldl, int oldt);
	}

	public interface onScrolledToBottomListener {
		public void onScrolledToBottom();
	}
}
