/*
 * Pages through the videos of one live room. doRefreshNew fetches page 1, doRefreshFooter fetches
 * the page after the last one loaded, and onRefreshSucceed keeps that count. Both loads pass
 * liveRoomId, so setLiveRoomId must be called before the first refresh.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.TeachingBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class LiveRoomVideoListView extends BaseListView {

    private String liveRoomId;
    /**
     * Last page loaded. For example, after a refresh page is 1; a footer load asks for page 2 and,
     * on success, page becomes 2, so the next footer load asks for page 3.
     */
    private int page = 1;

    public LiveRoomVideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int operateType) {
        super.onRefreshSucceed(baseModels, operateType);
        // Operate type 1 resets the count to 1 and any other type advances it by one; the count
        // changes only in this callback.
        if (operateType == 1) {
            page = 1;
        } else {
            page++;
        }
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz.getVideoLis(liveRoomId, 1, getPageCount(), "");
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        return TeachingBiz.getVideoLis(liveRoomId, page + 1, getPageCount(), "");
    }


    public String getLiveRoomId() {
        return liveRoomId;
    }

    public void setLiveRoomId(String liveRoomId) {
        this.liveRoomId = liveRoomId;
    }
}
