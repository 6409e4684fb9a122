/*
 * Loads one relation's messages in pages going backwards in time, for a chat list that grows
 * upward. Each refresh takes the mtime of the first loaded message and asks the local DAO for up
 * to 20 messages. If the DAO has none, it fetches from the server starting at the first positive
 * message id and caches the result. New rows are sorted and placed ahead of the existing data, and
 * the selection moves to the old first row so the view does not jump. Footer load-more is
 * disabled.
 */
package com.talnetec.immc.ui.message.osr;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.OneStepRelationBiz;
import com.talnetec.immc.local.data.OneStepRelationMessageDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.OneStepRelationMessage;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.Collections;
import java.util.List;

public class OneStepRelationMessageListView extends BaseListView {

    OneStepRelationMessageDao msgDao = OneStepRelationMessageDao.getInstance();
    private String relationId;
    private int selection = 0;

    public OneStepRelationMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
                                    int operateType) {
        super.onRefreshSucceed(baseModels, operateType);
        // Runs after the base class applies the data. It uses the count stored by doRefreshNew so
        // the previously first message stays at the top.
        setSelection(selection);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // With nothing loaded yet, 0 is passed as the mtime to the DAO query.
        long mtime = 0;
        if (listData != null && listData.size() > 0) {
            mtime = ((OneStepRelationMessage) listData.get(0)).getMtime();
        }

        List<BaseModel> bms = msgDao.getOneStepRelationMessages(relationId, mtime, 20);

        // 本地没有更早的消息时，从服务器拉取并缓存到本地
        if (bms.size() == 0) {
            // Uses the first message in listData with a positive id as the server fetch point, or
            // 0 when there is none.
            long messageId = 0;
            for (BaseModel baseModel : listData) {
                OneStepRelationMessage msg = (OneStepRelationMessage) baseModel;
                if (msg.getMessageId() > 0) {
                    messageId = msg.getMessageId();
                    break;
                }
            }

            bms = OneStepRelationBiz.getRelationMessageList(relationId, messageId);
            msgDao.insertOrUpdateOneStepRelationMessages(bms);
        }

        // The count of new rows becomes the selection. For example, prepending 20 rows to 15
        // existing ones puts the former first row at position 20.
        selection = bms.size();
        Collections.sort(bms);
        bms.addAll(listData);

        return bms;
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure,
            ZYException {
        return super.doRefreshFooter();
    }

    @Override
    protected boolean isSupplyLoadMoreEnable() {
        return false;
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    protected boolean isSilently() {
        return true;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

}
