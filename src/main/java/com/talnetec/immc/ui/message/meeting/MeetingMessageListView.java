/*
 * Loads a meeting's messages for a list that only refreshes from its header. Each refresh puts
 * newly read messages above the ones already shown and then scrolls to the first of the old ones.
 */
package com.talnetec.immc.ui.message.meeting;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.MeetingBiz;
import com.talnetec.immc.local.data.MeetingMessageDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MeetingMessage;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeetingMessageListView extends BaseListView {

	private int meetingId;

	private int selection = 0;

	public MeetingMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isSupplyLoadMoreEnable() {
		return false;
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		setSelection(selection);
	}

	MeetingMessageDao meetingMessageDao = MeetingMessageDao.getInstance();

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// The first item's makeDate is passed to the local query, or 0 when the list is empty.
		long mtime = 0;
		if (listData != null && listData.size() > 0) {
			mtime = ((MeetingMessage) listData.get(0)).getMakeDate();
		}

		List<BaseModel> bms = new ArrayList<BaseModel>();

		List<MeetingMessage> meetingMessageList = meetingMessageDao.getServingMessageList(meetingId, mtime);

		// When the local store returns nothing, the id of the first item with a positive id (0 if
		// there is none) is sent to the server. The fetched messages are saved locally before they
		// are used.
		if (meetingMessageList.size() == 0) {
			int mmId = 0;

			for (BaseModel baseModel : listData) {
				MeetingMessage mm = (MeetingMessage) baseModel;
				if (mm.getId() > 0) {
					mmId = mm.getId();
					break;
				}
			}
			meetingMessageList = MeetingBiz.retrieveMessages(meetingId, mmId);
			meetingMessageDao.insertOrUpdateServingMessages(meetingMessageList, meetingId);
		}

		// The number of new items becomes the index that onRefreshSucceed selects. Example: 20 new
		// messages select index 20, which is the previous first message.
		selection = meetingMessageList.size();
		bms.addAll(meetingMessageList);

		// Only the new batch is sorted; the existing items are appended after it unchanged.
		Collections.sort(bms);

		bms.addAll(listData);
		return bms;
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		return super.doRefreshFooter();
	}

	@Override
	protected boolean isSilently() {
		return true;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	@Override
	public int getPageCount() {
		return 0;
	}
}
