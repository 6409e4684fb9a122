/*
 * Binds a list of MemberItem rows into a ListView that mixes category headers with selectable
 * members. getView inflates item_choose_member only for a fresh view and caches its children in a
 * MemberItemViewHolder stored as the view's tag. It then shows either the header text or the
 * member block, depending on isCategory. The adapter keeps a reference to the list it was given,
 * so later changes to that list appear once the owner calls notifyDataSetChanged.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.model.MemberItem;

import java.util.List;

public class MemberItemForChooseAdapter extends BaseAdapter {

    private List<MemberItem> memberItemList;
    private Context context;

    public MemberItemForChooseAdapter(List<MemberItem> memberItemList, Context context) {
        this.memberItemList = memberItemList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return memberItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id names a slot rather than a particular member.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberItemViewHolder vh;

        // Only a fresh inflation looks up the children; a recycled view returns its holder through
        // getTag, which avoids findViewById calls on every scroll.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_member, null);
            vh = new MemberItemViewHolder();
            vh.tvCategoryModule = (TextView) convertView.findViewById(R.id.tv_member_category);
            vh.llMemberModule = (LinearLayout) convertView.findViewById(R.id.ll_member_module);
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
            vh.ivSelectedMark = (ImageView) convertView.findViewById(R.id.iv_selected_mark);

            convertView.setTag(vh);
        } else {
            vh = (MemberItemViewHolder) convertView.getTag();
        }
        MemberItem memberItem = memberItemList.get(position);
        // Both branches set the visibility of both modules, because a recycled view may last have
        // shown the other kind of row.
        if (memberItem.isCategory()) {
            vh.tvCategoryModule.setVisibility(View.VISIBLE);
            vh.llMemberModule.setVisibility(View.GONE);

            vh.tvCategoryModule.setText(memberItem.getCategoryName());
            // Resource 0 clears the background, so header rows get no press selector while member
            // rows get topic_item_selector below.
            convertView.setBackgroundResource(0);
        } else {
            vh.tvCategoryModule.setVisibility(View.GONE);
            vh.llMemberModule.setVisibility(View.VISIBLE);

            LoadImageUtil.loadImage(context, memberItem.getEmployee().getUserface(), R.drawable.default_avatar, R.drawable.default_avatar, vh.ivAvatar);
            vh.tvName.setText(memberItem.getEmployee().getName());
            // 0 shows the female icon and 1 the male icon; any other value sets a transparent
            // image, so a recycled row never keeps an old icon.
            int sex = memberItem.getEmployee().getSex();
            if(sex==0){
                 vh.ivSex.setImageResource(R.drawable.female);
            }else if(sex==1){
                vh.ivSex.setImageResource(R.drawable.male);
            }else{
                vh.ivSex.setImageResource(R.drawable.transparent_image);
            }

            if (memberItem.isSelected()) {
                vh.ivSelectedMark.setVisibility(View.VISIBLE);
            } else {
                vh.ivSelectedMark.setVisibility(View.GONE);
            }
            convertView.setBackgroundResource(R.drawable.topic_item_selector);
        }
        return convertView;
    }

    private class MemberItemViewHolder {
        TextView tvCategoryModule;

        LinearLayout llMemberModule;
        ImageView ivAvatar;
        TextView tvName;
        ImageView ivSex;
        ImageView ivSelectedMark;
    }
}
