/*
 * Loads the room host's messages through TeachingBiz.retrieveHostWeibos. The next page is fetched
 * by using the last loaded message's weibo id as a cursor, not by a page number. setRoomId must be
 * called before either fetch runs.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.TeachingBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.LiveInteractionMessage;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class TeacherSayListView extends BaseListView {

    private String roomId;

    public TeacherSayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz.retrieveHostWeibos(roomId, 0, getPageCount(), 0);
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        //以列表最后一条微博的id翻页
        int maxId = ((LiveInteractionMessage) listData.get(listData.size() - 1)).getWeiboId();
        return TeachingBiz.retrieveHostWeibos(roomId, maxId, getPageCount(), 0);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
