/*
 * Lists the followers of a given user. The user comes from the serializable "user" extra, and its
 * id is set on FollowerListView before the adapter is attached; the list view's hooks fetch for
 * that id. Rows reuse the member-picker item layout with its category heading and selection mark
 * hidden, and a tap opens the follower's profile.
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
import com.talnetec.immc.model.FollowerUser;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.util.CommonOperation;

import java.util.ArrayList;
import java.util.List;

public class FollowerActivity extends BaseHeaderActivity {
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follower);
		setHeaderCenterTextRes(R.string.follower);
		// A missing "user" extra leaves user null, and the next line throws.
		user = (User) getIntent().getSerializableExtra("user");
		FollowerListView lvFollowerUser = (FollowerListView) findViewById(R.id.lv_follower_user);
		lvFollowerUser.setUid(user.getId());
		List<BaseModel> bms = new ArrayList<BaseModel>();
		lvFollowerUser.setAdapter(new FollowerUserAdapter(bms, this));
	}

	public class FollowerUserAdapter extends ZYAdapter {
		public FollowerUserAdapter(List<BaseModel> baseModels,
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
			// Items must be FollowerUser instances; any other model fails this cast.
			final FollowerUser fu = (FollowerUser) baseModelList.get(position);
			vh.tvCategoryModule.setVisibility(View.GONE);
			vh.llMemberModule.setVisibility(View.VISIBLE);
			LoadImageUtil.loadImage(context, fu.getUserFace(),
					R.drawable.default_avatar, R.drawable.default_avatar,
					vh.ivAvatar);
			vh.tvName.setText(fu.getUserName());
			// Sex 0 maps to the female icon, and any other value maps to the male icon.
			if (fu.getSex() == 0) {
				vh.ivSex.setImageResource(R.drawable.female);
			} else {
				vh.ivSex.setImageResource(R.drawable.male);
			}
			vh.ivSelectedMark.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.topic_item_selector);

			// Replaced on every bind, so a recycled row never opens the user it showed before; the
			// profile is looked up by getUserId.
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
