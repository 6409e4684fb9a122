/*
 * Pages teachers for a TColumn into a BaseListView, 10 per call. Each call goes through
 * TeachingBiz.getMoreTeachersByColumn with the column's category id and order type. A new load
 * always fetches page 1, and a footer load fetches page + 1. onRefreshSucceed then resets or
 * advances page. setTColumn must be called before any load, because both fetches read from
 * tColumn.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.model.TColumn;

import java.util.List;

public class MoreTeacherListView extends BaseListView {

	private int page = 1;
	private TColumn tColumn;

	public MoreTeacherListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// With operateType 1 page becomes 1; with any other value it advances by one, even for an
		// empty batch. For example, two footer loads after a refresh leave page at 3.
		if (operateType == 1) {
			page = 1;
		} else {
			page++;
		}
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		return TeachingBiz.getMoreTeachersByColumn(
				tColumn.getCategoryId(), tColumn.getOrderType(),
				1, getPageCount());
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		return TeachingBiz.getMoreTeachersByColumn(
				tColumn.getCategoryId(), tColumn.getOrderType(),
				page + 1, getPageCount());
	}

	public void setTColumn(TColumn tColumn) {
		this.tColumn = tColumn;
	}

	@Override
	public int getPageCount() {
		// Passed as the page size to every getMoreTeachersByColumn call.
		return 10;
	}

}
