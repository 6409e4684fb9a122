/*
 * Pages live video lists from TempLiveBiz, 20 per page, filtered by the following, my and appId
 * settings, which take effect on the next load. doRefreshNew loads page 1, doRefreshFooter loads
 * the page after pageNum, and onRefreshSucceed then records which page was loaded.
 */
package com.talnetec.immc.ui.home.app.live.temp;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.TempLiveBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class TempLiveVideoListView extends BaseListView {
	private boolean isFollowing = false;
	private boolean isMy = false;
	/**
	 * The last page loaded; it starts at 1 to match the first page of doRefreshNew.
	 */
	private int pageNum = 1;
	private String appId;
	
	public TempLiveVideoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return TempLiveBiz.getLiveVideoList("", "", isFollowing, isMy, 1, 20, appId);
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		return TempLiveBiz.getLiveVideoList("", "", isFollowing, isMy, pageNum + 1, 20, appId);
	}
	
	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// pageNum moves only here, so a footer load that never reaches this method asks for the
		// same page again; operateType 1 resets to page 1, and any other value advances one page,
		// e.g. 1 becomes 2 after a footer load of page 2.
		if (operateType == 1) {
			pageNum = 1;
		} else {
			pageNum ++;
		}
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
