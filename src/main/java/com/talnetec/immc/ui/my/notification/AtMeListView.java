/*
 * Loads posts that mention the user, the newest page first and older pages from the footer, using
 * the last post's weibo id to pick the next page. After a refresh of the newest items it updates
 * the mention count in PollHelper and posts UpdateNewMessageCountEvent so that badge views can
 * redraw.
 */
package com.talnetec.immc.ui.my.notification;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.util.poll.PollHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AtMeListView extends BaseListView {

	public AtMeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.weibo_list_divider));
		// The divider height is given in dp and converted to pixels, so the 9dp gap looks the same
		// on every screen density.
		setDividerHeight(DensityUtil.dip2px(context, 9.0F));
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// 1: refresh of the newest items
		if (operateType == 1) {
			PollHelper.getInstance().getNewMessageCount().updateAtMeCount();
			EventBus.getDefault().post(new UpdateNewMessageCountEvent());
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// As with app comments, 0 asks for the newest page; footer loads pass a real post id.
		return WeiboBiz.retrieveMentions(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// listData must be non-empty and its last item a Weibo, or this call throws.
		return WeiboBiz.retrieveMentions(((Weibo) listData
				.get(listData.size() - 1)).getWeiboId());
	}
}
