/*
 * Loads a course's comments into a paged list. A refresh loads page 1. Each load from the footer
 * asks for the page after the last one loaded. setCourseId must be called before loading, since
 * both loads pass courseId.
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

public class CommentSpaceListView extends BaseListView {

	public CommentSpaceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Holds the last page loaded. Example: after a refresh page is 1, the footer asks for page 2,
	 * and on success page becomes 2.
	 */
	private int page = 1;

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// Type 1 is taken as the full refresh, which resets the count. Any other type counts as
		// one more page loaded.
		if (operateType == 1) {
			page = 1;
		} else {
			page++;
		}
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {

		return TeachingBiz1
				.getCourseComment(courseId, 1, getPageCount());
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {

		return TeachingBiz1.getCourseComment(courseId,
				page + 1, getPageCount());
	}

	private String courseId;

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
}
