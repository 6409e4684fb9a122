/*
 * Binds one service per row of the shared info-content list. It casts the item at the position to
 * Serving, loads its logo into the icon with the default serving logo as placeholder and error
 * image, and shows its name. Every item in listData must be a Serving or the cast throws.
 */
package com.talnetec.immc.ui.my;

import android.content.Context;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Serving;

import java.util.List;

/**
 * 适配器 - 我的服务
 * 
 */
public class UserServiceAdapter extends UserInfoContentAdapter {

    public UserServiceAdapter(Context context, List<BaseModel> listData) {
        super(context, listData);
    }

    @Override
    protected void setView(ViewHolder vh, int position) {
        Serving serving = (Serving) listData.get(position);
        LoadImageUtil.loadImage(context, serving.getLogo(),
                R.drawable.default_serving_logo, R.drawable.default_serving_logo,
                vh.ivIcon);
        vh.tvName.setText(serving.getName());
    }

}
