/*
 * Loads a relation's members page by page for the all-members screen. doRefreshNew asks for page
 * 1, and doRefreshFooter asks for the page after the current one. onRefreshSucceed then resets or
 * advances the page counter, so the counter only moves once a load has succeeded. setRelation must
 * be called before any fetch, since both fetches read the relation's id and name.
 */
package com.talnetec.immc.ui.message.osr;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.OneStepRelationBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class OneStepRelationAllMemberListView extends BaseListView {
	
	private OneStepRelation relation;
	/**
	 * Number of the last page loaded.
	 */
	private int page = 1;

	public OneStepRelationAllMemberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// 1: refreshed from the top, otherwise a further page was loaded
		if (operateType == 1) {
			page = 1;
		} else {
			page ++;
		}		
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew()
			throws BizFailure, ZYException {
		List<User> members = OneStepRelationBiz.getOneStepRelationMembers(relation.getId(), relation.getName(), getPageCount(), 1);
		return members;
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter()
			throws BizFailure, ZYException {
		// Example: after a top refresh page is 1, so this asks for page 2; when that load succeeds
		// page becomes 2 and the next footer load asks for page 3.
		List<User> members = OneStepRelationBiz.getOneStepRelationMembers(relation.getId(), relation.getName(), getPageCount(), page + 1);
		return members;
	}
	
	public void setRelation(OneStepRelation relation){
		this.relation = relation;
	}
}
