/*
 * List view for the messages of one classroom, built on BaseListView with only the refresh path in
 * use. doRefreshNew puts a batch of messages in front of the ones already shown. It takes them
 * from ClassroomMessageDao, or from ClassroomBiz when the store has none, and saves fetched ones
 * to the store. The batch size is kept in selection so onRefreshSucceed can scroll to the row that
 * was first before the refresh.
 */
package com.talnetec.immc.ui.message.classroom;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.ClassroomBiz;
import com.talnetec.immc.local.data.ClassroomMessageDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassroomMessageListView extends BaseListView {

	ClassroomMessageDao classroomMessageDao = ClassroomMessageDao
			.getInstance();

	/**
	 * Must be set with setClassroomId before a refresh; otherwise both queries use 0.
	 */
	private int classroomId;
	
	/**
	 * Number of rows added by the last doRefreshNew, which is also the new position of the former
	 * first row.
	 */
	private int selection = 0;

	public ClassroomMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		setSelection(selection);
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		// With an empty list the store is queried with a make date of 0.
		long mtime = 0;
		if (listData != null && listData.size() > 0) {
			mtime = ((ClassroomMessage) listData.get(0)).getMakeDate();
		}
		List<BaseModel> bms = new ArrayList<BaseModel>();
		List<ClassroomMessage> classroomMessageList = classroomMessageDao
				.getServingMessageList(classroomId, mtime);
		if (classroomMessageList.size() == 0) {
			// Id of the first shown message with a positive id, or 0 if there is none; it is
			// passed to ClassroomBiz.retrieveMessages with the classroom id.
			int mmId = 0;
			for (BaseModel baseModel : listData) {
				ClassroomMessage cm = (ClassroomMessage) baseModel;
				if (cm.getId() > 0) {
					mmId = cm.getId();
					break;
				}
			}
			classroomMessageList = ClassroomBiz.retrieveMessages(classroomId,
					mmId);
			// Messages fetched from the server are written to the store before they are shown.
			classroomMessageDao.insertOrUpdateServingMessages(
					classroomMessageList, classroomId);
		}
		// Example: 5 messages are shown and 3 are fetched, giving 8 rows and selection 3, so the
		// former first row stays at the top. Only the new batch is sorted; the old rows follow it
		// unchanged.
		selection = classroomMessageList.size();
		bms.addAll(classroomMessageList);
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
	public int getPageCount() {
		return 0;
	}

	@Override
	protected boolean isSupplyLoadMoreEnable() {
		// Footer load-more is switched off, so refresh is the only way rows are added here.
		return false;
	}

	@Override
	protected boolean isSilently() {
		return true;
	}
	
	public void setClassroomId(int classroomId) {
		this.classroomId = classroomId;
	}

}
