/*
 * Shows the messages of one serving as a list that only grows by pulling newer items in at the
 * top. Each refresh first asks the local DAO for messages after the top item's time. If it gets
 * none, it fetches messages from the server, keyed by a message id, and saves them locally. The
 * count of new items is kept in selection, and after the base class shows the result the list
 * scrolls there.
 */
package com.talnetec.immc.ui.message.serving;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.ServingBiz;
import com.talnetec.immc.local.data.ServingMessageDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServingMessageListView extends BaseListView {
	private int servingId;
	ServingMessageDao servingMessageDao = ServingMessageDao.getInstance();
	private int selection = 0;
	public ServingMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// Uses the count set by doRefreshNew: with 3 new messages put in front, index 3 is the
		// item that was first before the refresh.
		setSelection(selection);
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		// Stays 0 when the list is empty.
		long mtime = 0;
		
		// 如果已经有消息，就用最新的一条消息的时间戳
		if (listData != null && listData.size() > 0) {
			// Index 0 is taken as the newest item because each refresh puts the fetched messages
			// before the existing ones.
			mtime = ((ServingMessage) listData.get(0)).getMakeDate();
		}
		
		List<BaseModel> bms = new ArrayList<>();
		
		// 取更新的消息
		List<ServingMessage> servingMessageList = servingMessageDao.getServingMessageList(servingId, mtime);
		
		// 如果没有最新消息就通过servingId获取
		if (servingMessageList.size() == 0) {
			int smId = 0;
			
			// Uses the first item with a positive id; if there is none, smId stays 0 for the
			// server call.
			for (BaseModel baseModel : listData) {
				ServingMessage sm = (ServingMessage) baseModel;
				
				if (sm.getId() > 0) {
					smId = sm.getId();
					break;
				}
			}
			
			servingMessageList = ServingBiz.retrieveMessages(servingId, smId);
			servingMessageDao.insertOrUpdateServingMessages(servingMessageList, servingId);
		}
		selection = servingMessageList.size();
		
		bms.addAll(servingMessageList);
		// Only the new batch is sorted, by BaseModel's natural order; the existing items follow it
		// in their current order.
		Collections.sort(bms);
		bms.addAll(listData);
		return bms;
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		return super.doRefreshFooter();
	}
	
	@Override
	protected boolean isSupplyLoadMoreEnable() {
		return false;
	}

	@Override
	public int getPageCount() {
		return 0;
	}
	
	@Override
	protected boolean isSilently() {
		return true;
	}
	
	public void setServingId(int servingId) {
		this.servingId = servingId;
	}

}
