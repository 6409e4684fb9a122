/*
 * Pages course search results for key into a BaseListView, 10 per call. doRefreshNew always asks
 * for page 1, and doRefreshFooter asks for page + 1. onRefreshSucceed then resets or advances
 * page, so page holds the number of the last page loaded. setKey should be called before loading;
 * until then the key is null.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;

import java.util.List;

public class MoreCourseListView extends BaseListView {
	private String key;
	private int page = 1;

	public MoreCourseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);

		// For example, after a type 1 load page is 1, the footer requests 2 and success sets page
		// to 2, and the next footer requests 3. page still advances when a footer load returns no
		// items.
		if (operateType == 1) {
			page = 1;
		} else {
			page++;
		}
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		return TeachingBiz1.searchCourses("", key, 1,
				getPageCount());
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		return TeachingBiz1.searchCourses("", key, page + 1,
				getPageCount());
	}

	@Override
	public int getPageCount() {
		// Passed as the page size to searchCourses on every load.
		return 10;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
