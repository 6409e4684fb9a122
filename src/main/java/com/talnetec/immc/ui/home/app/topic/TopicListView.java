/*
 * Loads hot topics page by page through WeiboBiz for the org and app id set beforehand, which
 * default to 0 and null; a refresh restarts at page 1.
 */
package com.talnetec.immc.ui.home.app.topic;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

/**
 * Pages through the hot topics of one organization, 20 per page, with page numbers starting at 1.
 */
public class TopicListView extends BaseListView {

    private int nextPageIndex;
    private int orgId;
    private String appId;

    public TopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        nextPageIndex = 1;
        return WeiboBiz.retrieveHotTopics(orgId, nextPageIndex, PAGE_COUNT, appId);
    }


    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // The index moves on only after the call returns, so a thrown failure leaves it in place
        // and the next footer load asks for the same page; right after a refresh this asks for
        // page 2.
        List<BaseModel> result = WeiboBiz.retrieveHotTopics(orgId, nextPageIndex + 1, PAGE_COUNT, appId);
        nextPageIndex++;
        return result;
    }


    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }
}
