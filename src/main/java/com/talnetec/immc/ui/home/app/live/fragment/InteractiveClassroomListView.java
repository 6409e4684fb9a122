/*
 * Loads a room's interaction messages. doRefreshNew passes 0 as the id, while doRefreshFooter
 * passes the weibo id of the last loaded item so the next load continues from it. setRoomId must
 * be called before the first load.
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

public class InteractiveClassroomListView extends BaseListView {

    private String roomId;

    public InteractiveClassroomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz.retrieveWeibos(roomId, 0, getPageCount(), 0);
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Needs at least one loaded item, and every item must be a LiveInteractionMessage; on an
        // empty list get(-1) throws.
        int maxId = ((LiveInteractionMessage) listData.get(listData.size() - 1))
                .getWeiboId();
        return TeachingBiz.retrieveWeibos(roomId, maxId, getPageCount(), 0);
    }


    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
