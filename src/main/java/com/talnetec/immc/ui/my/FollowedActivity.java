/*
 * Lists the users that a given user follows. The user arrives as the serializable "user" extra,
 * and its id is given to FollowedListView before the adapter is attached; the list view's hooks
 * fetch the data for that id. Each row reuses the member-picker item layout with its category
 * heading and selection mark hidden, and tapping a row opens that user's profile.
 */
package com.talnetec.immc.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.FollowedUser;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.util.CommonOperation;

import java.util.ArrayList;
import java.util.List;

public class FollowedActivity extends BaseHeaderActivity {
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followed);
		setHeaderCenterTextRes(R.string.followed);
		// The extra is required: without it user is null and the next line throws.
		user = (User) getIntent().getSerializableExtra("user");
		FollowedListView lvFollowedUser = (FollowedListView) findViewById(R.id.lv_followed_user);
		lvFollowedUser.setUid(user.getId());
		List<BaseModel> bms = new ArrayList<BaseModel>();
		lvFollowedUser.setAdapter(new FollowedUserAdapter(bms, this));
	}

	public class FollowedUserAdapter extends ZYAdapter {

		public FollowedUserAdapter(List<BaseModel> baseModels,
				Context context) {
			super(baseModels, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberItemViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_choose_member, null);
				vh = new MemberItemViewHolder();
				vh.tvCategoryModule = (TextView) convertView
						.findViewById(R.id.tv_member_category);
				vh.llMemberModule = (LinearLayout) convertView
						.findViewById(R.id.ll_member_module);
				vh.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
				vh.ivSelectedMark = (ImageView) convertView
						.findViewById(R.id.iv_selected_mark);
				convertView.setTag(vh);
			} else {
				vh = (MemberItemViewHolder) convertView.getTag();
			}
			// Every item in the adapter's list must be a FollowedUser, or this cast fails.
			final FollowedUser fu = (FollowedUser) baseModelList.get(position);
			vh.tvCategoryModule.setVisibility(View.GONE);
			vh.llMemberModule.setVisibility(View.VISIBLE);
			LoadImageUtil.loadImage(context, fu.getUserFace(),
					R.drawable.default_avatar, R.drawable.default_avatar,
					vh.ivAvatar);
			vh.tvName.setText(fu.getUserName());
			// A sex value of 0 shows the female icon; every other value shows the male one.
			if (fu.getSex() == 0) {
				vh.ivSex.setImageResource(R.drawable.female);
			} else {
				vh.ivSex.setImageResource(R.drawable.male);
			}
			vh.ivSelectedMark.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.topic_item_selector);

			// A fresh listener is set on every bind, so a recycled row opens the user it now
			// shows, looked up by getUserId.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperation.showUserInfo(fu.getUserId(), context);

				}
			});

			return convertView;
		}
	}

	private class MemberItemViewHolder {
		TextView tvCategoryModule, tvName;
		ImageView ivAvatar, ivSex, ivSelectedMark;
		LinearLayout llMemberModule;
	}
}
