/*
 * Loads the users followed by the user whose id is set with setUid; uid starts at 0, so setUid
 * must run before the first refresh.
 */
package com.talnetec.immc.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.FriendsBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.FollowedUser;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class FollowedListView extends BaseListView {
	private int uid;
	public FollowedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return FriendsBiz.retrieveFollowings(uid, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The next page is keyed by getId of the last loaded FollowedUser, not the getUserId used
		// for clicks; the first page passes 0.
		return FriendsBiz.retrieveFollowings(uid, ((FollowedUser)listData.get(listData.size()-1)).getId());
	}
	
	public void setUid(int uid) {
		this.uid = uid;
	}

}
