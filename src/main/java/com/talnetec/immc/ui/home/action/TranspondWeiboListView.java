/*
 * Loads the list of forwards for the Weibo set on the view, in pages of 20. A first refresh passes
 * 0 as the cursor, and each footer load passes the id of the last loaded item as maxId, so pages
 * follow on from one another. setWeibo must be called before any refresh.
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
import com.talnetec.immc.model.Weibo;

import java.util.List;

public class TranspondWeiboListView extends WeiboActionContentListView {
	public TranspondWeiboListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.getTranspondWeibos(weibo.getWeiboId(), weibo.getTranspondId(), 0, 20);
	}
	
	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// This needs listData to hold at least one Weibo, since the last element's id becomes the
		// paging cursor.
		int maxId = ((Weibo)listData.get(listData.size() - 1)).getWeiboId();
		return WeiboBiz.getTranspondWeibos(weibo.getWeiboId(), weibo.getTranspondId(), maxId, 20);
	}
	
	@Override
	protected View genEmptyView() {
		// Shown when there are no forwards, with its own text and icon.
		return new WeiboDetailEmptyView(context, R.string.never_transpond, 
				R.drawable.weibo_detail_icon_empty_transpond);
	}
}
