/*
 * Binds one organization per row of the shared info-content list. It casts the item at the
 * position to Organization, loads its logo URL into the icon with the default org logo as
 * placeholder and error image, and shows its name. Every item in listData must be an Organization
 * or the cast throws.
 */
package com.talnetec.immc.ui.my;

import android.content.Context;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;

import java.util.List;

/**
 * 适配器 - 我的组织
 * 
 */
public class UserOrgAdapter extends UserInfoContentAdapter {

    public UserOrgAdapter(Context context, List<BaseModel> listData) {
        super(context, listData);
    }

    @Override
    protected void setView(ViewHolder vh, int position) {
        Organization org = (Organization) listData.get(position);
        LoadImageUtil.loadImage(context, org.getLogUrl(),
                R.drawable.default_org_logo, R.drawable.default_org_logo,
                vh.ivIcon);
        vh.tvName.setText(org.getName());
    }
}
