/*
 * Shows the liked-posts list, fetching pages through WeiboBiz while BaseListView drives refresh
 * and load-more. A fresh load asks from 0, and each further page asks from the id of the last
 * loaded item. A successful refresh of operate type 1 updates the like count in the shared poll
 * state and posts an event so listeners redisplay counts.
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
import com.talnetec.immc.model.LikedWeibo;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.util.poll.PollHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LikeListView extends BaseListView {

	public LikeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);

		if (operateType == 1) {
			PollHelper.getInstance().getNewMessageCount().updateLikeCount();
			EventBus.getDefault().post(new UpdateNewMessageCountEvent());
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveLikedWeibos(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Requires listData to be non-empty with a LikedWeibo last; the next page is keyed by that
		// item's id.
		return WeiboBiz.retrieveLikedWeibos(((LikedWeibo) listData.get(listData.size() - 1))
				.getId());
	}

}
