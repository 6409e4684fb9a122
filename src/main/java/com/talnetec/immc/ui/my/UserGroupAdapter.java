/*
 * Binds one group per row of the shared info-content list. It casts the item at the position to
 * Group, loads its logo into the icon with the default group logo as placeholder and error image,
 * and shows its name. listData must hold only Group items or the cast throws.
 */
package com.talnetec.immc.ui.my;

import android.content.Context;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Group;

import java.util.List;

/**
 * 适配器 - 我的群组
 * 
 */
public class UserGroupAdapter extends UserInfoContentAdapter {

    public UserGroupAdapter(Context context, List<BaseModel> listData) {
        super(context, listData);
    }

    @Override
    protected void setView(ViewHolder vh, int position) {
        Group group = (Group) listData.get(position);
        LoadImageUtil.loadImage(context, group.getLogo(),
                R.drawable.default_group_logo, R.drawable.default_group_logo,
                vh.ivIcon);
        vh.tvName.setText(group.getName());
    }
}
