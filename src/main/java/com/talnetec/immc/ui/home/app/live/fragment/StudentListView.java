/*
 * Pages through a live room's member list using TeachingBiz.getMemberList. A fresh load always
 * asks for page 1, a footer load asks for page + 1, and page only moves once a load succeeds.
 * setLiveRoomId must be called first, because both fetches read it.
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

public class StudentListView extends BaseListView {

    private String liveRoomId;
    private int page;

    public StudentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int operateType) {
        super.onRefreshSucceed(baseModels, operateType);

        //刷新成功后，更新页码
        if (operateType == 1) {
            page = 1;
        } else {
            page++;
        }
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz.getMemberList(liveRoomId, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        return TeachingBiz.getMemberList(liveRoomId, page + 1, getPageCount());
    }

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public void setLiveRoomId(String liveRoomId) {
        this.liveRoomId = liveRoomId;
    }
}
