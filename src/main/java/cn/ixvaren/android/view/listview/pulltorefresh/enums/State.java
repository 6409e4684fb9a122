/*
 * Values that AbsFooterView.setState dispatches to its matching onState callbacks.
 */
package cn.ixvaren.android.view.listview.pulltorefresh.enums;

/**
 * 下拉刷新Header/Footer的状态
 */
public enum State {

	NORMAL, // 普通状态
	READY, // 可以刷新的状态（松开即刷新）
	REFRESHING // 刷新中
}
