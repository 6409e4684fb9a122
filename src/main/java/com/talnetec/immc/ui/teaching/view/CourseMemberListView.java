/*
 * Loads course members into a paged list and drops every member whose user code is
 * "administrator". A refresh fetches page 1, and each footer load fetches the page after the last
 * one loaded. setCourseId must be called before loading, since both loads pass courseId.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.model.TCourseMember;

import java.util.Iterator;
import java.util.List;

public class CourseMemberListView extends BaseListView {

	public CourseMemberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Pages are counted by server page, not by rows shown. Filtering can leave a page short of
	 * getPageCount rows, but the next request still asks for the next server page.
	 */
	private int page = 1;

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
			int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// Type 1 marks a full refresh and resets the count. Any other type adds one page.
		if (operateType == 1) {
			page = 1;
		} else {
			page++;
		}
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure,
			ZYException {

		List<TCourseMember> tCourseMembers = TeachingBiz.getCourseMembers(courseId,
				1, getPageCount());
		// Removal goes through the iterator so that the list can be changed while it is walked.
		Iterator<TCourseMember> iterator = tCourseMembers.iterator();  
		while(iterator.hasNext()){  
			TCourseMember tCourseMember = iterator.next();  
		    if ("administrator".equals(tCourseMember.getUser().getCode()))
		    	iterator.remove();
		} 
		return tCourseMembers;
	}

	@Override
	protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
			ZYException {

		List<TCourseMember> tCourseMembers =  TeachingBiz.getCourseMembers(courseId,
				page + 1, getPageCount());
		Iterator<TCourseMember> iterator = tCourseMembers.iterator();  
		while(iterator.hasNext()){  
			TCourseMember tCourseMember = iterator.next();  
		    // Same filter as the refresh, so no load from either path shows administrators.
		    if ("administrator".equals(tCourseMember.getUser().getCode()))
		    	iterator.remove();
		} 
		return tCourseMembers;
	}

	private long courseId;

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}
}
