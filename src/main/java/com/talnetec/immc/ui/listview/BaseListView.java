/*
 * Base for paged lists that load data through pull-to-refresh and load-more. A header pull, a
 * load-more, or reaching the last item calls refresh with REFRESH_NEW or REFRESH_FOOTER. refresh
 * runs a background task that calls the subclass hook doRefreshNew or doRefreshFooter. When the
 * task ends, the header or footer indicator is stopped and failures go to onRefreshFailed. Results
 * are written into listData, which is the adapter's own model list, before the adapter is
 * notified. Subclasses can also override getPageCount and isSilently.
 */
package com.talnetec.immc.ui.listview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cn.ixvaren.android.view.listview.pulltorefresh.enums.State;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.ui.home.HomeListView;

import java.util.List;

@SuppressLint("HandlerLeak")
public abstract class BaseListView extends XListView {
	/**
	 * Default page size; a load that returns fewer items than this is treated as the last page.
	 */
	public static final int PAGE_COUNT = 20;
	/**
	 * Operation codes passed to refresh: REFRESH_NEW replaces the list and REFRESH_FOOTER appends
	 * the next page.
	 */
	public static final int REFRESH_NEW = 1;
	public static final int REFRESH_FOOTER = 3;
	protected View emptyHeaderView;
	protected Activity activity;
	protected BaseFragment fragment;
	protected BaseAdapter adapter;
	protected BizDataAsyncTask<List<? extends BaseModel>> refreshTask;
	/**
	 * The same list object that the ZYAdapter returns from getBaseModelList, so changes made here
	 * change what the adapter shows.
	 */
	protected List<BaseModel> listData;

	public BaseListView(Context context) {
		super(context);
		// The context must be an Activity, because any other Context fails this cast.
		this.activity = (Activity) context;
		init();
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		init();
	}

	private void init() {
		setScrollbarFadingEnabled(true);
		setCacheColorHint(Color.TRANSPARENT);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		setSelector(R.drawable.transparent_image);

		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh(REFRESH_NEW);
			}

			@Override
			public void onLoadMore() {
				refresh(REFRESH_FOOTER);
			}
		});

		setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Automatic load-more fires only when a footer exists and mAutoLoadMoreEnable is
				// set; updateListDataOnRefreshSucceed clears that flag when a page comes back
				// short.
				if (mFooterView != null && mAutoLoadMoreEnable) {
					loadMore();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		setAdapter(adapter, true);
	}

	/**
	 * The adapter must be both a BaseAdapter and a ZYAdapter, or the casts below throw. When
	 * load-more is supported, an empty list hides the footer and shows the empty header, and a
	 * non-empty list shows the footer and removes that header. An empty list also starts
	 * refreshNew unless autoRefreshWhenNoData is false.
	 */
	public void setAdapter(ListAdapter adapter, boolean autoRefreshWhenNoData) {
		super.setAdapter(adapter);
		this.adapter = (BaseAdapter) adapter;
		this.listData = ((ZYAdapter) adapter).getBaseModelList();
		if (isSupplyLoadMoreEnable()) {
			if (listData.size() > 0) {
				mFooterView.setVisibility(VISIBLE);
				if (emptyHeaderView != null) {
					removeHeaderView(emptyHeaderView);
				}
			} else {
				mFooterView.setVisibility(GONE);
				if (emptyHeaderView != null) {
					// Removing the view before adding it keeps the empty header from being added
					// twice when this code runs more than once.
					removeHeaderView(emptyHeaderView);
					addHeaderView(emptyHeaderView);
				}
			}
		}
		if (listData.size() == 0 && autoRefreshWhenNoData) {
			refreshNew();
		}
	}

	protected void onPostRefresh(int operateType) {
		switch (operateType) {
		case REFRESH_NEW:
			stopRefresh();
			break;
		case REFRESH_FOOTER:
			stopLoadMore();
			break;
		}
	}

	protected void refresh(final int operateType) {
		// A new refresh hides the footer until its result decides whether more pages exist; a
		// load-more shows the footer so its loading state is visible.
		if (isSupplyLoadMoreEnable() && operateType == REFRESH_NEW) {
			mFooterView.setVisibility(GONE);
		} else if (isSupplyLoadMoreEnable() && operateType == REFRESH_FOOTER) {
			mFooterView.setVisibility(VISIBLE);
		}
		// isSilently is passed to the task constructor, and each call replaces refreshTask with a
		// new task.
		refreshTask = new BizDataAsyncTask<List<? extends BaseModel>>(
				isSilently()) {
			@Override
			protected List<? extends BaseModel> doExecute() throws ZYException,
					BizFailure {
				List<? extends BaseModel> data = null;
				switch (operateType) {
				case REFRESH_NEW:
					data = doRefreshNew();
					break;
				case REFRESH_FOOTER:
					data = doRefreshFooter();
					break;
				}

				return data;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				onPostRefresh(operateType);
				if (!result) {
					onRefreshFailed(operateType);
				}
			}

			@Override
			protected void onExecuteSucceeded(List<? extends BaseModel> result) {
				onRefreshSucceed(result, operateType);

			}
		};
		refreshTask.execute();
	}

	public void refreshNew() {
		// Does nothing while a refresh or load-more is marked as in progress. Otherwise it scrolls
		// to the top, marks the list as refreshing and opens the header to its full height, so the
		// refresh is visible without a pull.
		if (!mPullRefreshing && !mPullLoading) {
			setSelection(0);

			mPullRefreshing = true;
			mHeaderView.setVisiableHeight(getContext().getResources().getDimensionPixelSize(R.dimen.xlistview_header_height));
			// header state: refreshing
			mHeaderView.setState(State.REFRESHING);

			refresh(REFRESH_NEW);
		}

	}

	public void loadMore() {
		// The same in-progress guard as refreshNew applies here, so a load-more is not started
		// during a refresh.
		if (!mPullRefreshing && !mPullLoading) {
			mPullLoading = true;
			// footer state: loading
			mFooterView.setState(State.REFRESHING);

			refresh(REFRESH_FOOTER);
		}
	}

	protected void updateListDataOnRefreshSucceed(
			List<? extends BaseModel> baseModels, int operateType) {
		// A null result leaves the list unchanged; for a new refresh it still shows the no-data
		// prompt.
		if (baseModels == null) {
			if (operateType == REFRESH_NEW) {
				promptNoData();
			}
			return;
		}

		if (isSupplyLoadMoreEnable()) {
			// Worked example with a page size of 20: a page of 20 items keeps the footer and auto
			// load-more on, while a page of 15 hides the footer and turns auto load-more off.
			if (baseModels.size() < getPageCount()) {
				mFooterView.setVisibility(GONE);
				mAutoLoadMoreEnable = false;
			} else {
				mFooterView.setVisibility(VISIBLE);
				mAutoLoadMoreEnable = true;
			}
			// For a HomeListView, auto load-more stays on whatever the page size, and the footer
			// is shown whenever the page has any items.
			if (this instanceof HomeListView) {
				mAutoLoadMoreEnable = true;
				if (mAutoLoadMoreEnable && baseModels.size() > 0) {
					mFooterView.setVisibility(VISIBLE);
				}
			}
		}
		switch (operateType) {
		case REFRESH_NEW:
			// A new refresh replaces the contents of the existing list instead of swapping in a
			// new list, because the adapter holds this same list.
			listData.clear();
			listData.addAll(baseModels);
			if (listData.size() == 0) {
				promptNoData();
			} else {
				if (emptyHeaderView != null) {
					removeHeaderView(emptyHeaderView);
				}
			}
			break;
		case REFRESH_FOOTER:
			// Load-more appends the page; an empty page adds nothing and never clears the list.
			listData.addAll(baseModels);
			break;
		}

	}

	/**
	 * Shows the empty header if one is set; otherwise shows a no-data message unless loading is
	 * silent.
	 */
	protected void promptNoData() {
		if (emptyHeaderView != null) {
			removeHeaderView(emptyHeaderView);
			addHeaderView(emptyHeaderView);
		} else {
			if (!isSilently()) {
				App.Logger.t(activity, R.string.msg_no_data);
			}
		}
	}

	protected void updateNewMsgCountOnRefreshSucceed(int operateType,
			List<? extends BaseModel> baseModels) {

	}

	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		updateListDataOnRefreshSucceed(baseModels, operateType);
		// Runs after the list is updated, so the adapter redraws with the new contents.
		adapter.notifyDataSetChanged();
	}

	public void setEmptyHeaderView(View emptyView) {
		emptyHeaderView = emptyView;
		// Gives the view AbsListView.LayoutParams that match the parent in both directions, which
		// is the params type a list uses for its rows.
		emptyView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));
	}

	/*
	 * 以下是需要子类实现的功能
	 */

	/**
	 * 刷新失败后需要处理的逻辑
	 */
	protected void onRefreshFailed(int operateType) {

	}

	/**
	 * 刷新获取最新数据
	 */
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {

		// The default returns null, which updateListDataOnRefreshSucceed treats as no data, so a
		// subclass overrides this to load the first page.
		return null;
	}

	/**
	 * 刷新获取之前的数据
	 */
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {

		// Also null by default, which leaves the list unchanged on load-more.
		return null;
	}

	public void setFragment(BaseFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 获取分页大小
	 */
	public int getPageCount() {
		// The value returned here decides when a page counts as the last one, and subclasses may
		// override it.
		return PAGE_COUNT;
	}

	/**
	 * 是否静默获取数据。静默时不显示“没有数据”提示
	 */
	protected boolean isSilently() {
		// By default loading is not silent, so the no-data message is shown.
		return false;
	}
}
