/*
 * Pages a course's question list for BaseListView, fetching 10 items per request through
 * TeachingBiz1.getProblemList and tracking the last page loaded. A header refresh asks for page 1,
 * and a footer refresh asks for the page after the last one loaded. onRefreshSucceed then moves
 * the counter to match. setCourseId must be called before any refresh so the requests name the
 * course.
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

public class TProblemListView extends BaseListView {

    private String courseId;
    /**
     * Last page loaded. Footer loads request page + 1.
     */
    private int page = 1;

    public TProblemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example, after a header load page is 1. A footer load then requests page 2, and after
     * onRefreshSucceed page becomes 2, so the next footer load asks for page 3.
     */
    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int targetState) {
        super.onRefreshSucceed(baseModels, targetState);
        // 1: refreshed from the header, page count restarts
        if (targetState == 1) {
            page = 1;
        } else {
            page++;
        }
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz1.getProblemList(courseId, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        return TeachingBiz1.getProblemList(courseId, page + 1, getPageCount());
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Page size sent with every request.
     */
    @Override
    public int getPageCount() {
        return 10;
    }

}
