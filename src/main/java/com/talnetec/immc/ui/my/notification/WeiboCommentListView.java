/*
 * A list of the user's received weibo comments, fetched through WeiboBiz.retrieveMyWeiboComments
 * and shown with a transparent divider. A full refresh asks with cursor 0. Loading more passes the
 * comment id of the last loaded item, so listData must hold MyWeiboComment entries and must not be
 * empty when the footer loads.
 */
package com.talnetec.immc.ui.my.notification;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MyWeiboComment;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.util.poll.PollHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WeiboCommentListView extends BaseListView {

	public WeiboCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// Only for operate type 1: updates the stored weibo-comment count and posts an
		// UpdateNewMessageCountEvent on the default EventBus so subscribers can refresh the
		// counts.
		if (operateType == 1) {
			PollHelper.getInstance().getNewMessageCount().updateWeiboCommentCount();
			EventBus.getDefault().post(new UpdateNewMessageCountEvent());
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		List<BaseModel> models = WeiboBiz.retrieveMyWeiboComments(0);
		return models;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		List<BaseModel> models = WeiboBiz.retrieveMyWeiboComments(
				((MyWeiboComment) listData.get(listData.size() - 1)).getComment().getCommentId());
		return models;
	}

}
