/*
 * Fetches live rooms in pages of 20 through LiveBiz, filtered by the following and own flags and
 * the app id that the activity sets. A pull for new data loads page 1, a footer load asks for the
 * page after pageNum, and onRefreshSucceed keeps pageNum in step with what has been loaded.
 */
package com.talnetec.immc.ui.home.app.live;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.LiveBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class LiveVideoListView extends BaseListView {
	private boolean isFollowing = false;
	private boolean isMy = false;
	/**
	 * The last page loaded: 1 after a refresh, and one higher after each footer load.
	 */
	private int pageNum = 1;
	private String appId;
	
	public LiveVideoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Rows are drawn with no divider between them.
		setDivider(null);
	}
	
	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
	        ZYException {
	    return LiveBiz.getLiveVideoList("", "", isFollowing, isMy, 1, 20, appId);
	}
	
	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
	        ZYException {
	    // Asks for pageNum + 1, so a refresh followed by two footer loads requests pages 2 and
	    // then 3.
	    return LiveBiz.getLiveVideoList("", "", isFollowing, isMy, pageNum + 1, 20, appId);
	}
	
	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
	        int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// 1 marks a full refresh; anything else appended a page
		if (operateType == 1)
			pageNum = 1;
		else
			pageNum++;
	}
	
	public boolean isFollowing() {
		return isFollowing;
	}
	
	public void setFollowing(boolean isFollowing) {
		this.isFollowing = isFollowing;
	}
	
	public boolean isMy() {
		return isMy;
	}
	
	public void setMy(boolean isMy) {
		this.isMy = isMy;
	}
	
	@Override
	public int getPageCount() {
		return 100;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
}
