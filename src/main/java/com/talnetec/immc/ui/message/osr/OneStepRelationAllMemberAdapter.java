/*
 * Binds User rows for the all-members list, where each row shows the user's avatar and name and a
 * tap opens that user's profile. getView reuses recycled rows through a ViewHolder stored under
 * one resource-id tag. It stores the bound User under a second tag, which the shared click
 * listener reads back.
 */
package com.talnetec.immc.ui.message.osr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.User;
import com.talnetec.immc.util.CommonOperation;

import java.util.List;

public class OneStepRelationAllMemberAdapter extends ZYAdapter {

	public OneStepRelationAllMemberAdapter(List<BaseModel> baseModels,
			Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_course_member, null);
			holder = new ViewHolder(convertView);
			// Keying tags by resource id lets the same view also carry the user under a second
			// key.
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}
		
		// The list is declared as BaseModel, but every item is cast to User here, so any other
		// model type would throw.
		User user = (User) baseModelList.get(position);
		LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar_in_profile, R.drawable.default_avatar_in_profile, holder.ivCourseMemberIcon);
		holder.tvCourseMemberName.setText(user.getUserName());
		// Re-tagged on every bind, so a recycled row opens the user it now shows and not the one
		// it showed before.
		convertView.setTag(R.string.convertview_clicklistener_tag, user);
		convertView.setOnClickListener(click);
		return convertView;
	}
	
	private View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			User user = (User) v.getTag(R.string.convertview_clicklistener_tag);
			// An id of zero or below is not used to open a profile; the user_not_inited text goes
			// to App.Logger.t instead.
			if (user.getId() <= 0) 
				App.Logger.t(context, context.getString(R.string.user_not_inited));
			else
				CommonOperation.showUserInfo(user.getId(),context);
		}
	};
	
	/**
	 * Caches the row's icon and name views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {

		ImageView ivCourseMemberIcon;
		TextView tvCourseMemberName;

		public ViewHolder(View courseMemberItemView) {
			ivCourseMemberIcon = (ImageView) courseMemberItemView
					.findViewById(R.id.iv_course_member_icon);
			tvCourseMemberName = (TextView) courseMemberItemView
					.findViewById(R.id.tv_course_member_name);
		}
	}
}
