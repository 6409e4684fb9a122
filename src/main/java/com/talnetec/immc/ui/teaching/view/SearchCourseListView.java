/*
 * Fetches course search results for the keyword set through setKeyword, one page at a time via
 * TeachingBiz1.searchCourses, and tracks the last loaded page in page.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;

import java.util.List;

/**
 * 搜索课程列表
 *
 */
public class SearchCourseListView extends BaseListView {

	/** keyword */
	private String keyword;
	/** 当前页 */
	private int page = 1;

	public SearchCourseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);

		// Type 1 restarts at page 1, matching what doRefreshNew requests. Otherwise the footer
		// load succeeded, and page moves to the page it fetched.
		if (operateType == 1) {
			page = 1;
		} else {
			page += 1;
		}
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		return TeachingBiz1.searchCourses(keyword, 1, getPageCount());
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		return TeachingBiz1.searchCourses(keyword, page + 1, getPageCount());
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter is routed to BaseListView's two-argument setAdapter, with false as the
		// second argument.
		super.setAdapter(adapter, false);
	}

}
