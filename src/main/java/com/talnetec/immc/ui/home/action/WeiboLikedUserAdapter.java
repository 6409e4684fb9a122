/*
 * Shows the users who liked a weibo as rows of avatar and name, inflated from
 * item_weibo_liked_user_list. getView reuses recycled rows through a ViewHolder kept under
 * convertview_viewholder_tag. It stores the bound WeiboLikedUser under
 * convertview_clicklistener_tag, so one shared click listener can open that user's profile by uid.
 */
package com.talnetec.immc.ui.home.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.WeiboLikedUser;
import com.talnetec.immc.util.CommonOperation;

import java.util.List;

public class WeiboLikedUserAdapter extends WeiboActionContentAdapter {

    public WeiboLikedUserAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    /**
     * Shared by all rows; it reads the user that getView placed on the tapped row.
     */
    private View.OnClickListener converviewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WeiboLikedUser user = (WeiboLikedUser) v.getTag(R.string.convertview_clicklistener_tag);
            CommonOperation.showUserInfo(user.getUid(), context);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_weibo_liked_user_list, null);
            vh = new ViewHolder();
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        // Every item in baseModelList must be a WeiboLikedUser, or this cast throws.
        WeiboLikedUser user = (WeiboLikedUser) baseModelList.get(position);

        LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar,
                vh.ivAvatar);
        vh.tvName.setText(user.getUserName());

        // Tagged again on every bind, since a recycled row would otherwise open the previous
        // user's profile.
        convertView.setTag(R.string.convertview_clicklistener_tag, user);
        convertView.setOnClickListener(converviewListener);


        return convertView;
    }

    /**
     * Holds the avatar and name views, so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
    }
}
