/*
 * XListView calls this once each time its last row comes into view.
 */
package com.talnetec.immc.ui.listview;

/**
 * 列表滚动到最后一项可见时的回调（用于自动加载更多）
 */
public interface OnLastItemVisibleListener {
	void onLastItemVisible();
}
