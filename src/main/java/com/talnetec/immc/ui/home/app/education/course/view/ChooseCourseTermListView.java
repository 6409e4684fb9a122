/*
 * Each refresh fetches the full notice list from NoticeBiz.getNoticeList. Returning false from
 * isSupplyLoadMoreEnable disables paging, so one call fills the list.
 */
package com.talnetec.immc.ui.home.app.education.course.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.education.biz.NoticeBiz;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class ChooseCourseTermListView extends BaseListView {

	public ChooseCourseTermListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isSupplyLoadMoreEnable() {
		return false;
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {

		return NoticeBiz.getNoticeList();
	}
}
