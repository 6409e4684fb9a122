/*
 * A ListView base that loads its rows in pages of PAGE_COUONT through subclass hooks. While the
 * list is reloaded a spinning image shows in a header, and while the next page is appended one
 * shows in a footer. setAdapter takes the data list from a ZYAdapter and starts refreshNew when
 * that list is empty. refresh runs doRefreshNew or doRefreshFooter on a BizDataAsyncTask, and
 * onRefreshSuccess replaces or extends that list, decides from the page size whether more pages
 * may be loaded, and notifies the adapter. The isRefreshing flag keeps at most one load running at
 * a time.
 */
package com.talnetec.immc.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.RotatableImageView;

import java.util.List;

public abstract class XXListView extends ListView {

    /**
     * Drives the header and footer loading images: REFRESHING starts their animation and IDLE ends
     * it.
     */
    public enum State {
	REFRESHING, IDLE
    }

    /**
     * Task of the most recent refresh; a new one is only created after the previous one has reset
     * isRefreshing.
     */
    private BizDataAsyncTask<List<BaseModel>> loadTask;

    private RotatableImageView headerViewLoadingImage;

    private RelativeLayout footerView;

    private RotatableImageView footerViewLoadingImage;

    private TextView footerViewHintText;

    private RelativeLayout headerView;

    protected Context context;

    public static final int REFRESH_FOOTER = 9393;

    public static final int REFRESH_NEW = 9292;

    /**
     * True from the start of refresh until the task's onPostExecute; while it is set, refresh
     * calls do nothing.
     */
    protected boolean isRefreshing;

    /**
     * Page size: a result with fewer rows than this means there is nothing more to load.
     */
    protected static final int PAGE_COUONT = 20;
    protected BaseAdapter adapter;
    protected List<BaseModel> listData;
    /**
     * Starts false and is only changed in onRefreshSuccess, so refreshFooter has no effect until a
     * load has returned a full page.
     */
    protected boolean refreshFooterEnabled = false;

    public XXListView(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
	this.setDivider(context.getResources().getDrawable(
		R.drawable.xx_list_view_common_divider));
	setSelector(R.drawable.topic_item_selector);
	setCacheColorHint(0);
	setVerticalScrollBarEnabled(false);
	setScrollingCacheEnabled(false);
	setFooterDividersEnabled(false);
	setHeaderDividersEnabled(false);
	setFocusable(false);
	// init must run first because it inflates the header and footer views added just below; adding
	// them here puts them in place before any setAdapter call.
	init();
	addHeaderView(headerView);
	addFooterView(footerView);

    }

    private void init() {
	footerView = (RelativeLayout) View.inflate(context,
		R.layout.xx_listview_footer_view, null);
	footerViewLoadingImage = (RotatableImageView) footerView
		.findViewById(R.id.iv_footer_loading_image);
	footerViewHintText = (TextView) footerView
		.findViewById(R.id.tv_footer_hint_text);

	headerView = (RelativeLayout) View.inflate(context,
		R.layout.xx_listview_header, null);
	headerViewLoadingImage = (RotatableImageView) headerView
		.findViewById(R.id.iv_header_loading_image);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
	super.setAdapter(adapter);
	// The adapter must be a ZYAdapter, since it is cast both to BaseAdapter and to ZYAdapter; any
	// other adapter throws ClassCastException.
	this.adapter = (BaseAdapter) adapter;
	listData = ((ZYAdapter) adapter).getBaseModelList();
	// Exactly one full page already present shows the footer hint, but footer loading itself still
	// waits for refreshFooterEnabled.
	if (listData.size() == PAGE_COUONT) {
	    footerViewHintText.setVisibility(View.VISIBLE);
	}
	// An empty list starts the first load at once.
	if (listData.size() == 0) {
	    refreshNew();
	}
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	// AT_MOST with a very large bound lets the list take the full height of all its rows. Shifting
	// right by two keeps the number inside the 30 bits MeasureSpec uses for the size, below the
	// two mode bits.
	int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
		MeasureSpec.AT_MOST);
	super.onMeasure(widthMeasureSpec, expandSpec);
    }

    protected View genEmptyView() {
	return null;
    }

    @Override
    public void setEmptyView(View emptyView) {
	// The empty view is added to the list's own parent, so the list must already be attached to a
	// ViewGroup; otherwise a RuntimeException is thrown.
	View parent = (View) getParent();
	if (parent == null) {
	    throw new RuntimeException(
		    "a listView can setEmptyView,must be in one ViewGroup!!!");
	} else {
	    ((ViewGroup) parent).addView(emptyView);
	    super.setEmptyView(emptyView);
	}
    }

    protected abstract List<BaseModel> doRefreshNew() throws BizFailure,
	    ZYException;

    protected abstract List<BaseModel> doRefreshFooter() throws BizFailure,
	    ZYException;

    protected void refresh(final int operateType) {
	if (!isRefreshing) {
	    // Set here, before the task starts, so a second call before its body runs is ignored too.
	    isRefreshing = true;
	    if (operateType == REFRESH_NEW) {
		updateHeaderViewByState(State.REFRESHING);
		// With an empty view registered the list may have been hidden, so it is made visible again
		// so the header animation can be seen while there are no rows.
		if (getEmptyView() != null) {
		    if (listData.size() == 0) {
			setVisibility(View.VISIBLE);
		    }
		}
	    } else if (operateType == REFRESH_FOOTER) {
		updateFooterViewByState(State.REFRESHING);
	    }
	    loadTask = new BizDataAsyncTask<List<BaseModel>>() {

		@Override
		protected List<BaseModel> doExecute() throws ZYException,
			BizFailure {
		    // Any other operateType yields a null result.
		    return operateType == REFRESH_NEW ? doRefreshNew()
			    : operateType == REFRESH_FOOTER ? doRefreshFooter()
				    : null;
		}

		protected void onExecuteSucceeded(List<BaseModel> result) {
		    onRefreshSuccess(operateType, result);
		};

		@Override
		protected void onPostExecute(Boolean result) {
		    // Cleared here so that a later refresh can start.
		    isRefreshing = false;
		    if (operateType == REFRESH_NEW) {
			updateHeaderViewByState(State.IDLE);
		    } else if (operateType == REFRESH_FOOTER) {
			updateFooterViewByState(State.IDLE);
		    }
		    super.onPostExecute(result);
		}

	    };
	    loadTask.execute();
	}
    }

    protected void onRefreshSuccess(int operateType, List<BaseModel> result) {

	// The empty view is created lazily at the first successful load; with the default genEmptyView
	// returning null, nothing is added.
	if (getEmptyView() == null) {
	    View emptyView = genEmptyView();
	    if (emptyView != null) {
		setEmptyView(emptyView);
	    }
	}

	switch (operateType) {
	case REFRESH_NEW:
	    listData.clear();
	    listData.addAll(result);
	    break;
	case REFRESH_FOOTER:
	    listData.addAll(result);
	    break;
	default:
	    break;
	}
	// For example, a page of 12 rows disables further footer loads and hides the hint, while a
	// page of 20 enables them and shows it.
	if (result.size() < PAGE_COUONT) {
	    // 没有更多数据了
	    refreshFooterEnabled = false;
	    footerViewHintText.setVisibility(View.GONE);
	} else {
	    refreshFooterEnabled = true;
	    footerViewHintText.setVisibility(View.VISIBLE);
	}
	adapter.notifyDataSetChanged();
    }

    public void updateFooterViewByState(State state) {
	// Both states first show the image and hide the hint; IDLE then runs the finish animation and
	// shows the hint again.
	footerViewLoadingImage.show();
	footerViewHintText.setVisibility(View.GONE);
	if (state == State.REFRESHING) {
	    // The start animation is posted, so it runs on a later pass of the UI thread's message
	    // queue rather than within this call.
	    footerViewLoadingImage.post(new Runnable() {

		@Override
		public void run() {
		    footerViewLoadingImage.showStartAnim();
		}
	    });
	} else if (state == State.IDLE) {
	    footerViewLoadingImage.hideFinishAnim();
	    footerViewHintText.setVisibility(View.VISIBLE);
	}

    }

    public void updateHeaderViewByState(State state) {
	if (state == State.REFRESHING) {
	    headerViewLoadingImage.showStartAnim();
	} else if (state == State.IDLE) {
	    headerViewLoadingImage.hideFinishAnim();
	}
    }

    public void refreshNew() {
	refresh(REFRESH_NEW);
    }

    public void refreshFooter() {
	// Ignored until a load has returned a full page.
	if (refreshFooterEnabled) {
	    refresh(REFRESH_FOOTER);
	}
    }
}
