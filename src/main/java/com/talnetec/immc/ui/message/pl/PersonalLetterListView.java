/*
 * Loads a group's letters for PersonalLetterListView, older ones first taken from local storage
 * and otherwise from the server. Each refresh puts the new batch ahead of the rows already shown,
 * then keeps the view on the row that was on top before. plGroupId must be set before a refresh
 * can load the right group.
 */
package com.talnetec.immc.ui.message.pl;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.PersonalLetterBiz;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 类描述：列表控件
 * </p>
 */
public class PersonalLetterListView extends BaseListView {

    private int plGroupId;

    PLMsgDao plMsgDao = PLMsgDao.getInstance();

    /**
     * Count of rows added by the last refresh; the row index that the view returns to afterwards.
     */
    private int selection = 0;

    public PersonalLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int operateType) {
        super.onRefreshSucceed(baseModels, operateType);
        // Jumps past the newly added rows, e.g. with 15 prepended rows the previous first row sits
        // at index 15.
        setSelection(selection);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        long mtime = 0;
        // Uses the first row's mtime as the query bound, or 0 when the list is empty.
        if (listData != null && listData.size() > 0) {
            mtime = ((PersonalLetter) listData.get(0)).getMtime();
        }

        // Reads up to 20 letters from local storage.
        List<BaseModel> bms = plMsgDao.getPersonalLetters(plGroupId, mtime, 20);
        if (bms.size() == 0) {
            // With nothing stored, the server is asked, starting from the first row that has a
            // positive message id or 0 if none does, and its result is saved locally.
            int messageId = 0;
            for (BaseModel baseModel : listData) {
                PersonalLetter pl = (PersonalLetter) baseModel;
                if (pl.getMessageId() > 0) {
                    messageId = pl.getMessageId();
                    break;
                }
            }
            bms = PersonalLetterBiz.retrievePersonalLetters(plGroupId, messageId);
            plMsgDao.insertOrUpdatePersonlLetters(bms);
        }
        selection = bms.size();
        Collections.sort(bms);
        // The sorted batch is placed before the existing rows.
        bms.addAll(listData);
        return bms;
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        return super.doRefreshFooter();
    }

    @Override
    protected boolean isSupplyLoadMoreEnable() {
        return false;
    }

    @Override
    protected boolean isSilently() {
        return true;
    }

    public void setPlGroupId(int plGroupId) {
        this.plGroupId = plGroupId;
    }
}
