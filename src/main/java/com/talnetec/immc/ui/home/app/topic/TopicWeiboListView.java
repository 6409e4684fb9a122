/*
 * Pages through the posts for one topic, 20 per request, using the organization id, topic and app
 * id set on it. doRefreshNew restarts at page 1, and doRefreshFooter fetches the page after the
 * last one loaded.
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

public class TopicWeiboListView extends BaseListView {

    private int nextPageIndex;
    private String topic;
    /**
     * Stays 0 until setOrgID is called.
     */
    private int orgId;
    private String appId;

    public TopicWeiboListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // For example, after a refresh and two footer loads, pages 1, 2 and 3 have been requested
        // and nextPageIndex is 3.
        nextPageIndex = 1;
        return WeiboBiz.retrieveWeibosByHotTopic(orgId, topic, nextPageIndex, 20, appId);
    }


    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // The index moves forward only after the request returns, so a failed load asks for the
        // same page on the next try.
        List<BaseModel> result = WeiboBiz.retrieveWeibosByHotTopic(orgId, topic, nextPageIndex + 1, 20, appId);
        nextPageIndex++;
        return result;
    }


    public void setTopic(String topic) {
        this.topic = topic;
    }


    public void setOrgID(int orgID) {
        this.orgId = orgID;
    }


    public String getAppId() {
        return appId;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }
}
