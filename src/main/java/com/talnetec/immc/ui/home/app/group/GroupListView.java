/*
 * A paged list of organizations loaded through OrganizationBiz.searchOrganization, filtered by the
 * search key, the all-serving flag and appId. A fresh refresh passes 0 as the cursor, and a footer
 * load passes the id of the last loaded item. After each successful refresh, curKey records the
 * key that produced the shown data. Callers can compare getKey with getCurKey to tell whether the
 * results match the current key.
 */
package com.talnetec.immc.ui.home.app.group;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.util.OnSearchSuccessListener;

import java.util.List;

public class GroupListView extends BaseListView {
	/**
	 * key starts empty, so an unset search sends an empty key. appId stays null until setAppId is
	 * called.
	 */
	private String key = "";
	private String curKey = "";
	private boolean isGetAllServing = false;
	private OnSearchSuccessListener lis;
	private String appId ;

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return OrganizationBiz.searchOrganization(key, 0, isGetAllServing,
				getPageCount(),appId);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		// The listener fires only for operateType 1, but curKey is updated after every successful
		// refresh type.
		super.onRefreshSucceed(baseModels, operateType);
		// 1: refresh of the newest page
		if (operateType == 1
				&& lis != null)
			lis.onSearchSuccess();
		curKey = key;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Requires a non-empty listData whose last element is an Organization. With an empty list,
		// get(-1) throws IndexOutOfBoundsException.
		return OrganizationBiz.searchOrganization(key,
				((Organization) listData.get(listData.size() - 1)).getId(),
				isGetAllServing, getPageCount(),appId);
	}

	public void setGetAllServing(boolean flag) {
		isGetAllServing = flag;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getCurKey() {
		return curKey;
	}

	/**
	 * Despite the name, this stores the success listener that onRefreshSucceed calls.
	 */
	public void setOnSearchCanceledListener(OnSearchSuccessListener lis) {
		this.lis = lis;
	}

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}

}
