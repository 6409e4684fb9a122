/*
 * Renders each forwarded post as a row of avatar, name, formatted content and time, reusing
 * recycled rows through a holder kept in a keyed tag. getView binds the Weibo at each position
 * into tags, and the two click listeners read it back from the clicked view: the avatar shows that
 * user's info, and the row opens the post's detail screen. The context must be an Activity,
 * because the row click calls startActivityForResult on it.
 */
package com.talnetec.immc.ui.home.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.WeiboDetailActivity1;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.WeiboContentUtil;

import java.util.List;

public class TranspondWeiboAdapter extends WeiboActionContentAdapter {
	public TranspondWeiboAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_transpond_weibo_list, null);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			// The holder goes under a resource-id key because the same row view later also carries
			// the bound Weibo under a second key, and keyed tags let both live on one view.
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}
		
		// Each item is cast to Weibo, so this adapter needs a list holding only Weibo models.
		Weibo weibo = (Weibo) baseModelList.get(position);
		
		LoadImageUtil.loadImage(context, weibo.getUserface(), R.drawable.default_avatar, 
				R.drawable.default_avatar, vh.ivAvatar);
		// The Weibo is stored on the avatar itself, because a recycled row's avatar must always
		// report the post it currently shows, not the one it was first created for.
		vh.ivAvatar.setTag(R.integer.global_image_tag_one, weibo);
		vh.ivAvatar.setOnClickListener(avatarListener);
		
		vh.tvName.setText(weibo.getUsername());
		WeiboContentUtil.setWeiboDetailContent(context, weibo, vh.tvContent, false);
		vh.tvTime.setText(DatetimeUtil.convertDateTime(weibo.getTimestamp()));
		
		convertView.setTag(R.string.convertview_clicklistener_tag, weibo);
		convertView.setOnClickListener(convertViewListener);
		
		return convertView;
	}
	
	private View.OnClickListener convertViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The detail screen is not opened while WeiboContentUtil.MyClickableSpan.isWordClicked
			// is true.
			if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
				Weibo weibo = (Weibo) v.getTag(R.string.convertview_clicklistener_tag);
				// A post with a negative id is skipped, so such a tap does nothing.
				if (weibo.getWeiboId() >= 0) {
					Intent i = new Intent(context, WeiboDetailActivity1.class);
					i.putExtra("weibo", weibo);
					((Activity)context).startActivityForResult(i, 30);
				}
			}
		}
	};
	
	View.OnClickListener avatarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Weibo weibo = (Weibo) v.getTag(R.integer.global_image_tag_one);
			CommonOperation.showUserInfo(weibo.getUid(), context);
		}
	};
	
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
	}
}
