/*
 * Binds live-room member rows for a list. getView inflates a row or reuses one, caches its three
 * child views in a ViewHolder, then fills in the name, sex icon and avatar from the User at that
 * position. Each row also carries that User under a second tag. The one shared click listener
 * reads that tag and opens the member's info by id. Every item in baseModelList must be a User,
 * since each is cast without a check.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.User;
import com.talnetec.immc.util.CommonOperation;

import java.util.List;

public class StudentAdapter extends ZYAdapter {

    /**
     * Holds a row's child views so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView tvName;
        ImageView ivAvatar;
        ImageView ivSex;
    }

    public StudentAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = View.inflate(context, R.layout.item_live_room_student_list, null);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);

            // A keyed tag needs a resource id as its key, and a string resource id serves here; a
            // second key below keeps the bound User apart from the holder.
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        //数据映射
        User user = (User) baseModelList.get(position);
        vh.tvName.setText(user.getUserName());
        // Sex 0 shows the female icon; any other value, including unexpected ones, shows the male
        // icon.
        vh.ivSex.setImageResource(user.getSex() == 0 ? R.drawable.female : R.drawable.male);
        LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar, vh.ivAvatar);

        // Rows are recycled, so this tag is reset on every bind; a stale tag would open the user
        // the row showed before.
        convertView.setTag(R.string.convertview_clicklistener_tag, user);
        convertView.setOnClickListener(clickLis);

        return convertView;
    }

    private View.OnClickListener clickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = (User) v.getTag(R.string.convertview_clicklistener_tag);
            CommonOperation.showUserInfo(user.getId(), context);
        }
    };
}
