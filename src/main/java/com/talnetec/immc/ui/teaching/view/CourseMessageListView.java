/*
 * Loads the messages of one course into a BaseListView. doRefreshNew asks the TCourseMessageDao
 * singleton for messages of courseId, passing the timestamp of the first loaded item, or -1 when
 * the list is empty. onRefreshSucceed then inserts the batch at the top and keeps the scroll
 * position. courseId stays 0 until setCourseId is called, so set it before the first refresh.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.local.data.TCourseMessageDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;

import java.util.List;

public class CourseMessageListView extends BaseListView {
	private TCourseMessageDao tCourseMessageDao;
	private long courseId;

	public CourseMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tCourseMessageDao = TCourseMessageDao.getInstance();
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		// Nothing here calls super, so a null or empty batch, or any operateType other than 1,
		// leaves listData and the adapter untouched.
		if (baseModels == null || baseModels.size() == 0)
			return;

		if (operateType == 1) {
			// older messages are prepended; keep the view near the previous top
			BaseModel bm = baseModels.get(baseModels.size() - 1);
			listData.addAll(0, baseModels);

			// For example, if 5 items are prepended to 3 existing ones, bm is at index 4 and
			// selection becomes 5, the row that was on top before the load. If nothing else is in
			// the list, bm is the last item and selection stays on it.
			int selection = listData.indexOf(bm);
			if (selection < listData.size() - 1) {
				selection++;
			}

			adapter.notifyDataSetChanged();
			setSelection(selection);
		}
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		long timestamp = -1;
		// The cast assumes every item in listData is a TCourseMessage.
		if (listData.size() != 0) {
			timestamp = ((TCourseMessage) listData.get(0)).getTimestamp();
		}
		return tCourseMessageDao.getCourseMessageList(courseId, timestamp);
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

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

}
