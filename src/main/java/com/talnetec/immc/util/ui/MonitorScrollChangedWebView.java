/*
 * WebView that passes each scroll position change to one registered ScrollInterface. Setting
 * another listener replaces the first, and setting null stops the forwarding.
 */
package com.talnetec.immc.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动位置变化的WebView
 */
public class MonitorScrollChangedWebView extends WebView {

	public interface ScrollInterface {
		/**
		 * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
		 * previous ones.
		 */
		void onSChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollInterface scrollInterface;

	public MonitorScrollChangedWebView(Context context) {
		super(context);
	}

	public MonitorScrollChangedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonitorScrollChangedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// WebView's own handling runs before the listener sees the new position.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollInterface != null) {
			scrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}

	public void setOnCustomScrollChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}
}
