/*
 * Pages through teacher search results for the keyword from setKeyword using
 * TeachingBiz.searchTeachers, and passes each page through AdminFilter.getFilterAdminBaseModels
 * before it reaches the list. The getPageCount override fixes the page size at 10.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.util.AdminFilter;

import java.util.List;

/**
 * 对应的布局文件：R.layout.item_search_teacher 搜索老师教师列表
 *
 */
public class SearchTeacherListView extends BaseListView {

	/** keyword */
	private String keyword;
	/** 当前页 */
	private int page = 1;

	public SearchTeacherListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
									int operateType) {
		super.onRefreshSucceed(baseModels, operateType);

		if (operateType == 1) {
			page = 1;
		} else {
			// page counts server pages, not rows shown, so it advances by one even when the filter
			// drops entries. For example, if page 1 returns 10 users and one is dropped, 9 are
			// shown, and the next footer load still asks for page 2.
			page += 1;
		}
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		List<BaseModel> tUsers = TeachingBiz.searchTeachers(1,
				getPageCount(), keyword);
		return AdminFilter.getFilterAdminBaseModels(tUsers);
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		List<BaseModel> tUsers = TeachingBiz.searchTeachers(
				page + 1, getPageCount(), keyword);
		return AdminFilter.getFilterAdminBaseModels(tUsers);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}


	@Override
	public int getPageCount() {
		return 10;
	}
}
