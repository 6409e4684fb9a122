/*
 * Lists the users who liked a weibo, one avatar-and-name row each, inflated from
 * item_weibo_liked_user_list1. Recycled rows get their ViewHolder back from the
 * convertview_viewholder_tag tag. The bound WeiboLikedUser goes under
 * convertview_clicklistener_tag, and a single shared listener reads it to open that user's profile
 * by uid.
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

public class WeiboLikedUserAdapter1 extends WeiboActionContentAdapter {

    public WeiboLikedUserAdapter1(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    /**
     * One listener instance serves every row, using the user tag set in getView.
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
            convertView = View.inflate(context, R.layout.item_weibo_liked_user_list1, null);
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

        // The row is tagged on each bind rather than only on inflation, because rows are reused
        // for different users.
        convertView.setTag(R.string.convertview_clicklistener_tag, user);
        convertView.setOnClickListener(converviewListener);


        return convertView;
    }

    /**
     * Caches the row's child views so a reused row skips findViewById.
     */
    private class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
    }
}
