/*
 * Draws each member row with a name, an avatar and a selection mark. The mark is shown when the
 * user is in the selected list shared with the activity. setSelectedMembers must be called before
 * the first getView, since getView calls indexOf on that list.
 */
package com.talnetec.immc.ui.message.pl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.User;

import java.util.List;

public class PersonalLetterDeleteMembersAdapter extends BaseAdapter {
	
	private List<User> members;
	private List<User> selectedMembers;
	private Context context;

	/**
	 * View.setTag(int, Object) requires an application resource id as the key, so string resource
	 * ids are used as tag keys.
	 */
	public static final int CONVERTVIEW_VIEWHOLDER_TAG = R.string.convertview_viewholder_tag;
	public static final int CONVERTVIEW_CLICKLISTENER_TAG = R.string.convertview_clicklistener_tag;
	
	public PersonalLetterDeleteMembersAdapter(List<User> members, Context context) {
		this.context = context;
		this.members = members;
	}
	
	public void setSelectedMembers(List<User> selectedMembers) {
		this.selectedMembers = selectedMembers;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public User getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_pl_delete_member, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(CONVERTVIEW_VIEWHOLDER_TAG, vh);

		} else {
			// A recycled row reuses the holder stored under the same tag, which avoids calling
			// findViewById again.
			vh = (ViewHolder) convertView.getTag(CONVERTVIEW_VIEWHOLDER_TAG);
		}

		User user = members.get(position);
		vh.tvPlDeleteMemberName.setText(user.getUserName());
		// 加载组成员头像
		LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar_in_profile,
				R.drawable.default_avatar_in_profile, vh.ivPlDeleteMemberAvatar);

		// The lookup depends on User.equals. GONE also removes the space the mark would take up.
		if(selectedMembers.indexOf(user) != -1) {
			vh.ivPlDeleteMemberSelectedMark.setVisibility(View.VISIBLE);
		} else {
			vh.ivPlDeleteMemberSelectedMark.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivPlDeleteMemberAvatar;
		TextView tvPlDeleteMemberName;
		ImageView ivPlDeleteMemberSelectedMark;
		
		public ViewHolder(View itemView) {
			ivPlDeleteMemberAvatar = (ImageView) itemView.findViewById(R.id.iv_pl_delete_member_avatar);
			tvPlDeleteMemberName = (TextView) itemView.findViewById(R.id.tv_pl_delete_member_name);
			ivPlDeleteMemberSelectedMark = (ImageView) itemView.findViewById(R.id.iv_pl_delete_member_selected_mark);
		}

	}
    

}
