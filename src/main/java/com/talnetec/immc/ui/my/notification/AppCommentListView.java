/*
 * Loads the signed-in user's app comments for the app-comment tab, fetching the newest page first
 * and older pages from the footer. The next page is chosen by the id of the last comment loaded.
 * After a refresh of the newest items it updates the shared app-comment count held by PollHelper
 * and posts UpdateNewMessageCountEvent, which CommentActivity handles to redraw its badges.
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
import com.talnetec.immc.model.MyAppComment;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.util.poll.PollHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AppCommentListView extends BaseListView {

	public AppCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A transparent divider keeps rows separate without drawing a visible line between them.
		setDivider(context.getResources().getDrawable(
				R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// 1: refresh of the newest items
		if (operateType == 1) {
			PollHelper.getInstance().getNewMessageCount().updateAppCommentCount();
			// The event is posted only after the count changes, so subscribers read the updated
			// value.
			EventBus.getDefault().post(new UpdateNewMessageCountEvent());
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// The newest page is requested with 0 as the argument, while later pages pass a real
		// comment id.
		return WeiboBiz.retrieveMyAppComments(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Pages by the id of the last comment loaded; listData must be non-empty here or get(size
		// - 1) throws.
		return WeiboBiz.retrieveMyAppComments(((MyAppComment) listData.get(
				listData.size() - 1)).getAppComment().getId());
	}
}
