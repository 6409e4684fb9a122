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

public class TranspondWeiboAdapter1 extends WeiboActionContentAdapter {
	public TranspondWeiboAdapter1(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_transpond_weibo_list1, null);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tvTimeAndFrom = (TextView) convertView.findViewById(R.id.tv_time_and_from);
			// Keyed tags let the holder and the bound Weibo both sit on the same recycled view
			// without overwriting each other.
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}
		
		Weibo weibo = (Weibo) baseModelList.get(position);
		
		LoadImageUtil.loadImage(context, weibo.getUserface(), R.drawable.default_avatar, 
				R.drawable.default_avatar, vh.ivAvatar);
		vh.ivAvatar.setTag(R.integer.global_image_tag_one, weibo);
		vh.ivAvatar.setOnClickListener(avatarListener);
		
		vh.tvName.setText(weibo.getUsername());
		WeiboContentUtil.setWeiboDetailContent(context, weibo, vh.tvContent, false);
		// Formatted time and source are joined with two spaces, so a time text T and a source text
		// S show as "T  S" on a single line.
		vh.tvTimeAndFrom.setText(DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString());
		
		convertView.setTag(R.string.convertview_clicklistener_tag, weibo);
		convertView.setOnClickListener(convertViewListener);
		
		return convertView;
	}
	
	private View.OnClickListener convertViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row action is skipped entirely while MyClickableSpan.isWordClicked is set.
			if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
				Weibo weibo = (Weibo) v.getTag(R.string.convertview_clicklistener_tag);
				// Only non-negative ids open the detail screen; the result returns to the host
				// activity under request code 30.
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
			// The tag read here is the one set in getView for this row, so the uid belongs to the
			// post shown now.
			Weibo weibo = (Weibo) v.getTag(R.integer.global_image_tag_one);
			CommonOperation.showUserInfo(weibo.getUid(), context);
		}
	};
	
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvContent;
		TextView tvTimeAndFrom;
	}
}
