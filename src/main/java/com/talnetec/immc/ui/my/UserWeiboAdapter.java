/*
 * Adapts the home feed list for one user's own posts: HomeAdapter1 builds each row, and this
 * subclass only replaces the second text line with the post's time and the organisation it came
 * from.
 */
package com.talnetec.immc.ui.my;

import android.content.Context;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.ui.home.HomeAdapter1;

import java.util.List;

public class UserWeiboAdapter extends HomeAdapter1 {
    public UserWeiboAdapter(List<BaseModel> listData, BaseFragment baseFragment) {
        super(listData, baseFragment);
    }

    public UserWeiboAdapter(List<BaseModel> listData, Context context) {
        super(listData, context);
    }

    @Override
    protected String genSecondLineTextViewContent(Weibo weibo) {
        // Joins the formatted timestamp, two spaces, the localized "from" label and the
        // organisation name; no space is added between the label and the name, so any spacing must
        // come from the string resource.
        return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + context.getString(R.string.from) + weibo.getOrgName();
    }
}
