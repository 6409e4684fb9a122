/*
 * Loads a folder's entries page by page: from TeachingBiz1 when a teacher id is set, and from
 * FileBiz with the session token otherwise. A fresh refresh always asks for page 1. A footer load
 * asks for the page after the last one loaded, and onRefreshSucceed keeps that counter.
 */
package com.talnetec.immc.ui.home.app.cloud_disk;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;

import java.util.List;

public class CloudNodeListView extends BaseListView {

    protected long nodeId;
    protected String token;
    protected String searchWord;
    protected int teacherId;
    /**
     * The last page loaded successfully; it starts at 1.
     */
    protected int page = 1;

    public CloudNodeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int operateType) {
        super.onRefreshSucceed(baseModels, operateType);
        // Operate type 1 is treated as a fresh load and resets the counter to 1; any other type
        // counts as one more page, so after two footer loads page is 3.
        if (operateType == 1)
            page = 1;
        else
            page++;
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // The "none" argument and the list type are passed unchanged; subclasses can override
        // getListType to change the type.
        return teacherId != 0 ? TeachingBiz1.getCloudNodeList(nodeId, "none", searchWord, getListType(), 1, teacherId)
                : FileBiz.getCloudNodeList(token, nodeId, "none", searchWord, getListType(), 1);
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        return teacherId != 0 ? TeachingBiz1.getCloudNodeList(nodeId, "none", searchWord, getListType(), page + 1, teacherId)
                : FileBiz.getCloudNodeList(token, nodeId, "none", searchWord, getListType(), page + 1);
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    protected String getListType() {
        return "all";
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }
}
