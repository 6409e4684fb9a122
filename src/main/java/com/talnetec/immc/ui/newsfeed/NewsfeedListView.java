/*
 * Lists the newsfeed items of one channel page by page: a fresh load fetches page 1 and a footer
 * load fetches the page after the last one loaded. setChannel must be called before any load, as
 * both fetches read channel.getId().
 */
package com.talnetec.immc.ui.newsfeed;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.ui.newsfeed.biz.NewsfeedBiz1;
import com.talnetec.immc.ui.newsfeed.model.NewsfeedChannel;

import java.util.List;

/**
 * 信息中心列表视图类
 */
public class NewsfeedListView extends BaseListView {
	
	/**
	 * Last page loaded successfully. It changes only in onRefreshSucceed, so a failed footer load
	 * retries the same page. Example: after a fresh load page is 1, the footer asks for 2, and on
	 * success page becomes 2.
	 */
	private int page = 1;
	private NewsfeedChannel channel;

	public NewsfeedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> result, int operateType) {
		super.onRefreshSucceed(result, operateType);
		if (operateType == 1) {
			page = 1;
		} else {
			page++;
		}
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		return NewsfeedBiz1.getNewsfeedListByChannel(
				channel.getId(), 1, getPageCount());
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		return NewsfeedBiz1.getNewsfeedListByChannel(
				channel.getId(), page + 1, getPageCount());
	}

	public NewsfeedChannel getChannel() {
		return channel;
	}

	public void setChannel(NewsfeedChannel channel) {
		this.channel = channel;
	}
}
