/*
 * Loads the notes of a course and lesson into the list one page at a time through
 * TeachingBiz1.getnoteWorkList, with page remembering the last page loaded. The ids from
 * setCourseId and setLessonId are read on every load, so they need to be set before the first
 * refresh.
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

/**
 * 对应的布局文件：R.layout.item_talk_space 笔记空间列表所用的listview
 *
 */
public class NoteSpaceListView extends BaseListView {

	/** courseId */
	private String courseId;
	/** lessonId */
	private String lessonId;
	/** 当前页 */
	private int page = 1;

	public NoteSpaceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// Type 1 resets to the first page, which is the page doRefreshNew asks for. Any other type
		// advances by one: after page 1, a footer load asks for page 2, and when it succeeds page
		// becomes 2.
		if (operateType == 1) {
			page = 1;
		} else {
			page += 1;
		}
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {
		return TeachingBiz1.getnoteWorkList(courseId, lessonId, 1,
				getPageCount());
	}

	/**
	 * 加载更多
	 */
	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {
		return TeachingBiz1.getnoteWorkList(courseId, lessonId, page + 1,
				getPageCount());
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

}
