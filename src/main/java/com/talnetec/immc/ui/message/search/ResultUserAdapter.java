/*
 * Binds a list of users into contact-style rows with an avatar and a user name, using the default
 * avatar while loading and on failure. The holder and the bound user sit on each row under
 * separate tag keys, and one shared listener reads the user back at click time.
 */
package com.talnetec.immc.ui.message.search;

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

public class ResultUserAdapter extends ZYAdapter {
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
	}

	public ResultUserAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.contacts_fragment_list_item, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		// Items are cast to User, so every entry in the list must be a User or getView throws
		// ClassCastException.
		User user = (User) baseModelList.get(position);
		LoadImageUtil.loadImage(context, user.getFace(),
				R.drawable.default_avatar, R.drawable.default_avatar,
				vh.ivAvatar);
		vh.tvName.setText(user.getUserName());

		convertView.setTag(R.string.convertview_clicklistener_tag, user);
		convertView.setOnClickListener(cli);
		return convertView;
	}

	View.OnClickListener cli = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			User user = (User) v
					.getTag(R.string.convertview_clicklistener_tag);
			// A user whose id equals -10000 is passed whole to sendPersonalLetter; any other id
			// goes alone to showUserInfo, so that branch needs only the id.
			if (user.getId() == -10000) {
				CommonOperation.sendPersonalLetter(context, user);
			} else {
				CommonOperation.showUserInfo(user.getId(), context);
			}
		}
	};
}
