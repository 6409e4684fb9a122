/*
 * Pages through a teacher's discussion topics ten at a time for BaseListView. The base class calls
 * doRefreshNew for a fresh load and doRefreshFooter for the next page, and reports success through
 * onRefreshSucceed. teacherId starts at 0, so setTeacherId must be called before the first load.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;

import java.util.List;

public class TeacherOfDiscussListView extends BaseListView {
    private long teacherId;
	private int page = 1;

    public TeacherOfDiscussListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
                                    int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// Type 1 is a fresh load that fetched page 1; any other type is a footer load that fetched
		// page + 1. Either way, page ends up equal to the last page loaded: after a refresh page
		// is 1, the footer then asks for page 2, and on success page becomes 2.
		if (operateType == 1) {
			page = 1;
		} else {// 加载下一页
			page += 1;
		}
	}

	@Override
	protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz.getTeacherTalks(teacherId, 1, getPageCount());
	}

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // page changes only in onRefreshSucceed, so this request reads the value left by the last
        // successful load.
        return TeachingBiz.getTeacherTalks(teacherId, page + 1, getPageCount());
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    @Override
    public int getPageCount() {
        return 10;
    }
}
