/*
 * Loads pages of organizations through OrganizationBiz.searchWeeCourse, using the search key, the
 * mode flag and the app id that the hosting activity sets. A fresh load starts from 0, and each
 * further page starts after the id of the last loaded item. After a successful refresh the key
 * that was applied is stored in curKey, and the listener may be told.
 */
package com.talnetec.immc.ui.home.app;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.util.OnSearchSuccessListener;

import java.util.List;

public class WeeCourseListView extends BaseListView {
    private String appId;
    /**
     * key is what the next load sends; curKey is the key the shown data was loaded with.
     */
    private String key = "";
    private String curKey = "";

    private boolean isGetAllServing = false;

    private OnSearchSuccessListener lis;

    public WeeCourseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return OrganizationBiz.searchWeeCourse(key, 0, isGetAllServing, appId);
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int operateType) {
        super.onRefreshSucceed(baseModels, operateType);

        // Only refreshes with operateType 1 reach the listener. It runs before curKey is updated,
        // so inside the callback getCurKey still returns the previous key.
        if (operateType == 1 && lis != null) {
            lis.onSearchSuccess();
        }

        curKey = key;
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // The cursor is the last item's id, so listData must be non-empty and its last element an
        // Organization.
        return OrganizationBiz.searchWeeCourse(key, ((Organization) listData.get(listData.size() - 1)).getId(), isGetAllServing, appId);
    }

    public void setGetAllServing(boolean flag) {
        isGetAllServing = flag;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public String getKey() {
        return key;
    }

    public String getCurKey() {
        return curKey;
    }

    public void setOnSearchCanceledListener(OnSearchSuccessListener lis) {
        this.lis = lis;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
