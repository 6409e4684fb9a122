/*
 * Loads a weibo's comments for the list. The first page is fetched by weibo id alone, and later
 * pages also pass the id of the last loaded comment. When there are no comments, it supplies a
 * WeiboDetailEmptyView with the never_comment text and the empty-comment icon.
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
import com.talnetec.immc.model.Comment;

import java.util.List;

public class WeiboCommentListView extends WeiboActionContentListView {

	public WeiboCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveComments(weibo.getWeiboId());
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		// listData must be non-empty and end with a Comment, or get or the cast throws.
		return WeiboBiz.retrieveComments(weibo.getWeiboId(),
				((Comment)listData.get(listData.size() - 1)).getCommentId());
	}

	@Override
	protected View genEmptyView() {
		return new WeiboDetailEmptyView(context, R.string.never_comment,
				R.drawable.weibo_detail_icon_empty_comment);
	}

}
