/*
 * A refreshable list of one user's posts: BaseListView drives the loading, and this subclass
 * supplies the two fetches, a fresh first page and a next page after the last loaded post, both
 * keyed by the uid set from outside.
 */
package com.talnetec.immc.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class UserWeiboListView extends BaseListView {

    /**
     * Whose posts are fetched; it must be set through setUid before the first refresh, or the
     * default 0 is sent.
     */
    private int uid;

    public UserWeiboListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(context.getResources().getDrawable(R.drawable.weibo_list_divider));
        // The divider height is given as 9 dp and converted to pixels for the screen's density.
        setDividerHeight(DensityUtil.dip2px(context, 9));
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return WeiboBiz.retrieveWeibosOfUser(uid);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Expects listData to be non-empty and to hold Weibo items, since the id of the last one
        // is the cursor for the next page.
        return WeiboBiz.retrieveWeibosOfUser(uid, ((Weibo) listData.get(listData.size() - 1)).getWeiboId());
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

}
