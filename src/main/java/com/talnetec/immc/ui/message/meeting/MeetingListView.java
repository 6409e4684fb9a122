/*
 * Loads meetings from MeetingBiz for the current user in pages of 20, filtered by type, app id,
 * the get-all flag and the trimmed search key. doRefreshNew starts from 0, and doRefreshFooter
 * passes the id of the last loaded item so the next page follows it. A successful refresh records
 * the key it used as curKey and, for operate type 1, notifies the search listener. Each request
 * reads the fields when it runs, so setters take effect on the next refresh.
 */
package com.talnetec.immc.ui.message.meeting;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.MeetingBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.util.OnSearchSuccessListener;

import java.util.List;

/**
 * 功能描述 筛选会议状态
 */
public class MeetingListView extends BaseListView {
    private String key = "";
    private String curKey = "";
    private OnSearchSuccessListener lis;
    private boolean isGetAllServing = false;
    /**
     * Read once when the view is built, so a user must already be signed in when it is inflated,
     * and later user changes are not picked up.
     */
    private int userId = App.getCurrentUser().getId();
    private int type;
    private String appId;

    public MeetingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** whether a pull refresh or a footer load is running */
    public boolean isRefreshOrLoading() {
        return mPullRefreshing || mPullLoading;
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // Passing 0 where the footer load passes an item id requests the first page.
        return MeetingBiz.retrieveServings(userId, isGetAllServing, 0,
                key.trim(), 20, type, appId);
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int operateType) {
        super.onRefreshSucceed(baseModels, operateType);
        // The listener is called only when operateType is 1 and a listener has been set.
        if (operateType == 1 && lis != null) {
            lis.onSearchSuccess();
        }
        // curKey remembers the key behind the data now shown, so callers can compare it with
        // getKey to see whether the search text has changed since.
        curKey = key;
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Needs at least one loaded item, and that last item must be a Serving, whose id serves as
        // the paging cursor.
        return MeetingBiz.retrieveServings(userId, isGetAllServing,
                ((Serving) listData.get(listData.size() - 1)).getId(),
                key.trim(), 20,type, appId);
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

}
