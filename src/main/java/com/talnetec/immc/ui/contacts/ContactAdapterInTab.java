/*
 * Turns a list of users into rows showing an avatar and a name. The mode depends on whether a
 * selection list was passed. Without one, tapping a row shows that user's info. With one, each row
 * shows a selection mark, and a tap hands the user to CreateMessageActivity as a new member item.
 */
package com.talnetec.immc.ui.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;
import com.talnetec.immc.ui.model.MemberItem;
import com.talnetec.immc.util.CommonOperation;

import java.util.List;

/**
 * 联系人列表的adapter，也用于创建消息时选择联系人
 */
public class ContactAdapterInTab extends BaseAdapter {
    /**
     * Held by reference and not copied; setUserList only swaps the reference, so callers must call
     * notifyDataSetChanged themselves.
     */
    private List<User> userList;
    private Context context;
    /**
     * Null means browse mode, and non-null means selection mode, for both row marks and tap
     * handling.
     */
    List<MemberItem> curSelMemberList; // 正在选择的联系人列表

    public ContactAdapterInTab(Context context, List<User> userList) {
        this.context = context;
        this.userList = userList;
    }

    public ContactAdapterInTab(Context context, List<User> userList,
                               List<MemberItem> curSelMemberList) {
        this.context = context;
        this.userList = userList;
        this.curSelMemberList = curSelMemberList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    @Override
    public int getCount() {
        // There is no null check, so the user list must be non-null.
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // The holder is stored under its own resource-keyed tag, so it never collides with the
        // per-row user tag set below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.contacts_fragment_list_item, null);
            vh = new ViewHolder();
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.ivSelMark = (ImageView) convertView.findViewById(R.id.iv_selected_mark);
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        User user = userList.get(position);

        String face = user.getFace();
        // default_avatar serves as both the placeholder and the error image.
        LoadImageUtil.loadImage(context, face, R.drawable.default_avatar,
                R.drawable.default_avatar, vh.ivAvatar);
        vh.tvName.setText(user.getUserName());
        if (curSelMemberList == null) {
            vh.ivSelMark.setVisibility(View.GONE);
        } else {
            // The mark is shown only when indexOf finds a list element equal to this user by
            // equals.
            if (curSelMemberList.indexOf(user) == -1) {
                vh.ivSelMark.setVisibility(View.GONE);
            } else {
                vh.ivSelMark.setVisibility(View.VISIBLE);
            }
        }

        // Re-tagged on every bind, so the single shared listener reads the user of the recycled
        // row's current position.
        convertView.setTag(R.string.convertview_clicklistener_tag, user);
        convertView.setOnClickListener(cli);

        return convertView;
    }

    View.OnClickListener cli = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = (User) v.getTag(R.string.convertview_clicklistener_tag);
            // In selection mode the context is cast to CreateMessageActivity, so any other context
            // throws a ClassCastException here.
            if (curSelMemberList != null) {
                ((CreateMessageActivity) context).updateSelectedMember(new MemberItem(new Employee(user, null)));
            } else {
                CommonOperation.showUserInfo(user.getId(), context);
            }
        }
    };

    private class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        ImageView ivSelMark;
    }
}
