/*
 * XListView calls onRefresh after a released over-threshold pull and onLoadMore after a footer
 * click.
 */
package com.talnetec.immc.ui.listview;

/**
 * XListView 下拉刷新与上拉加载的回调
 */
public interface IXListViewListener {
	void onRefresh();

	void onLoadMore();
}
