/*
 * Pages through the users who liked a weibo, 20 at a time. The first request starts at 0, and each
 * later one passes the id of the last loaded user as maxId. When there are no likes, it supplies a
 * WeiboDetailEmptyView with the never_like text and the empty-like icon.
 */
package com.talnetec.immc.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.WeiboLikedUser;

import java.util.List;

public class WeiboLikedUserListView extends WeiboActionContentListView {

	public WeiboLikedUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.getWeiboLikedUsers(weibo.getWeiboId(), 0, 20);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		// listData must be non-empty and end with a WeiboLikedUser, or this line throws.
		int maxId = ((WeiboLikedUser)listData.get(listData.size() - 1)).getId();
		return WeiboBiz.getWeiboLikedUsers(weibo.getWeiboId(), maxId, 20);
	}

	@Override
	protected View genEmptyView() {
		return new WeiboDetailEmptyView(context, R.string.never_like,
				R.drawable.weibo_detail_icon_empty_like);
	}

}
