/*
 * Touch moves resize the header, and mPullRefreshing and mPullLoading keep a refresh and a load
 * more from running at once until the owner calls stopRefresh or stopLoadMore. The view is its own
 * scroll listener, so it can watch for the last row and forward every scroll callback to the
 * listener set from outside.
 */
package com.talnetec.immc.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ixvaren.android.view.listview.pulltorefresh.enums.State;
import cn.ixvaren.android.view.listview.pulltorefresh.footerview.AbsFooterView;
import cn.ixvaren.android.view.listview.pulltorefresh.footerview.impl.RollingAnimationFooterView;
import cn.ixvaren.android.view.listview.pulltorefresh.headerview.AbsHeaderView;
import cn.ixvaren.android.view.listview.pulltorefresh.headerview.impl.RollingAnimationHeaderView;

/**
 * 可下拉刷新、上拉加载更多的 ListView，头部与底部使用库中的 RollingAnimationHeaderView /
 * RollingAnimationFooterView。下拉超过头部的驻留高度后松开即刷新；最后一项可见时通知
 * OnLastItemVisibleListener，点击底部则加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉距离与头部可见高度的比例
	private static final float OFFSET_RADIO = 1.8f;

	protected AbsHeaderView mHeaderView;
	protected AbsFooterView mFooterView;

	/**
	 * Set when a refresh or load more starts and cleared only by stopRefresh or stopLoadMore; if
	 * the owner never calls them, no further refresh or load more starts.
	 */
	protected boolean mPullRefreshing = false;
	protected boolean mPullLoading = false;
	protected boolean mAutoLoadMoreEnable = true;

	private boolean mEnablePullRefresh = true;
	/**
	 * -1 means no gesture is tracked; onTouchEvent sets it back to -1 when a gesture ends.
	 */
	private float mLastY = -1;

	private IXListViewListener mListViewListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;
	private OnScrollListener mScrollListener;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Registers with the parent class directly, because the overridden setOnScrollListener
		// below only stores the listener and would not hook the list.
		super.setOnScrollListener(this);

		mHeaderView = new RollingAnimationHeaderView(context);
		addHeaderView(mHeaderView, null, false);

		// Called from the constructor, so a subclass override runs before the subclass's own
		// fields are set and must not rely on them; when false, mFooterView stays null.
		if (isSupplyLoadMoreEnable()) {
			mFooterView = new RollingAnimationFooterView(context);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			addFooterView(mFooterView, null, false);
		}
	}

	/**
	 * 是否提供上拉加载更多（底部视图）；子类按需覆盖
	 */
	protected boolean isSupplyLoadMoreEnable() {
		return true;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeaderView.setVisiableHeight(0);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderView.setState(State.NORMAL);
		mHeaderView.setVisiableHeight(0);
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		if (mFooterView != null) {
			mFooterView.setState(State.NORMAL);
		}
	}

	private void startLoadMore() {
		// Only reached from the footer click, so mFooterView is set here; a click during a refresh
		// or running load is ignored.
		if (mPullRefreshing || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(State.REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta is already divided by OFFSET_RADIO and cut to an int, so a 90 px finger move adds
		// 50 px; a negative delta shrinks the header.
		int height = (int) delta + mHeaderView.getVisiableHeight();
		mHeaderView.setVisiableHeight(height);
		mHeaderView.onPull(height);
		if (!mPullRefreshing) {
			if (height > mHeaderView.getHeaderViewSuspendHeight()) {
				mHeaderView.setState(State.READY);
			} else {
				mHeaderView.setState(State.NORMAL);
			}
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (mPullRefreshing) {
			// While refreshing, the header stays open but no taller than its suspend height;
			// otherwise it closes fully.
			mHeaderView.setVisiableHeight(Math.min(height, mHeaderView.getHeaderViewSuspendHeight()));
		} else {
			mHeaderView.setVisiableHeight(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN never reached this method, so the first move does not
		// measure from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header follows the finger only at the top of the list and not during a load
			// more, and only when moving down or when it is already open and can be pushed back
			// up.
			if (mEnablePullRefresh && !mPullLoading && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing && !mPullLoading
						&& mHeaderView.getVisiableHeight() > mHeaderView.getHeaderViewSuspendHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(State.REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs after the refresh check, so a refresh that just started leaves the header
				// at suspend height instead of closing it.
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Needs at least one row besides headers and footers; with one header, one footer and ten
		// items the total is 12, and first 8 plus 4 visible reaches 12.
		boolean lastItemVisible = totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		// told once each time the last item comes into view, not on every layout pass while it stays
		if (mOnLastItemVisibleListener != null && lastItemVisible && !mLastItemVisible) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		mLastItemVisible = lastItemVisible;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
