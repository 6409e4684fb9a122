/*
 * Shows an asset's attached pictures as square grid cells. In editable mode it also adds a
 * trailing add cell and a delete button on each picture. The adapter works directly on the list it
 * is given, so deletions made here also change the caller's list. Tapping a picture opens
 * ImageBrowserActivity at that index, while add and delete taps are reported back only when the
 * context is an AssetCreateActivity. setEditable should be called before the grid first asks for
 * its count, because it does not refresh the grid itself.
 */
package com.talnetec.immc.ui.home.app.asset_manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.util.ui.ImageBrowserActivity;

import java.util.ArrayList;

public class AssetAttachPicAdapter extends BaseAdapter {

	private class ViewHolder {
		ImageView ivImage, ivDel;
	}
	
	private Context context;
	private ArrayList<AttachPic> attachPicList;
	/**
	 * One layout shared by every picture view, sized once in the constructor.
	 */
	private RelativeLayout.LayoutParams lp;
	private boolean editable;
	
	public AssetAttachPicAdapter(ArrayList<AttachPic> attachPics, Context context) {
		this.context = context;
		this.attachPicList = attachPics;
		
		// Three cells per row after four margins; for example, a 1080 px screen with 20 px margins
		// gives (1080 - 80) / 3 = 333 px per side, and integer division drops any remainder.
		int size = (App.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.common_margin) * 4) / 3;
		lp = new RelativeLayout.LayoutParams(size, size);
	}
	
	@Override
	public int getCount() {
		// In editable mode one extra position is the add cell, but only while there are fewer than
		// 9 pictures: 4 pictures give 5 cells, while 9 pictures give 9 cells and no add cell.
		if (editable) {
			int size = attachPicList.size();
			return size < 9 ? size + 1 : size;
		} else {
			return attachPicList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// The add cell's position has no picture and returns null.
		return position < attachPicList.size() ? attachPicList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		
		if (convertView == null) {
			vh = new ViewHolder();
			
			convertView = View.inflate(context, R.layout.item_asset_attach_pic, null);
			
			vh.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			vh.ivImage.setLayoutParams(lp);
			vh.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
			
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}
		
		// Positions below the list size are pictures; the only other position that can reach here
		// is the add cell.
		if (position < attachPicList.size()) {
			AttachPic attachPic = attachPicList.get(position);
			
			LoadImageUtil.loadImage(
					context, 
					attachPic.getThumbMiddleUrl(), 
					R.drawable.default_attach_image, 
					R.drawable.default_attach_image, 
					vh.ivImage);
			
			if (editable) {
				vh.ivDel.setVisibility(View.VISIBLE);
				// The picture is stored on the delete button so the listener removes it by object,
				// not by a position that could be stale after an earlier removal.
				vh.ivDel.setTag(R.integer.global_image_tag_one, attachPic);
				vh.ivDel.setOnClickListener(onDelClick);
			} else {
				vh.ivDel.setVisibility(View.GONE);
			}
			
			// The index and the whole list ride on the cell so the browser can open at this
			// picture and page through the rest.
			convertView.setTag(R.string.add, position);
			convertView.setTag(R.string.add1, attachPicList);
			convertView.setOnClickListener(onImageClick);
		} else {
			// Hidden because a recycled cell may earlier have been a picture cell with a visible
			// delete button.
			vh.ivDel.setVisibility(View.GONE);
			
			LoadImageUtil.loadImage(
					context, 
					LoadImageUtil.PREFIX_DRAWABLE + R.drawable.icon_add_msg_member, 
					R.drawable.default_attach_image, 
					R.drawable.default_attach_image, 
					vh.ivImage);
			// This also replaces the picture listener a recycled cell may still carry.
			convertView.setOnClickListener(onAddClick);
		}
		
		return convertView;
	}
	
	/**
	 * 图片的点击事件
	 */
	private View.OnClickListener onImageClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag(R.string.add);
			ArrayList<AttachPic> picList = (ArrayList<AttachPic>) v.getTag(R.string.add1);
			
			// The context must be an Activity, because startActivity is called through a cast to
			// Activity.
			Intent i = new Intent(context, ImageBrowserActivity.class);
			i.putExtra("index", index);
			i.putExtra("pics", picList);
			((Activity) context).startActivity(i);
		}
	};
	
	/**
	 * 删除图片的点击事件
	 */
	private View.OnClickListener onDelClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AttachPic attachPic = (AttachPic) v.getTag(R.integer.global_image_tag_one);
			// Removes by equality from the caller's own list, then lets a creating activity update
			// its own records before the grid is redrawn.
			attachPicList.remove(attachPic);
			
			if (context instanceof AssetCreateActivity) {
				((AssetCreateActivity) context).onDeleteImageClick(attachPic);
			}
			
			// The redraw also brings the add cell back once the count drops below 9.
			notifyDataSetChanged();
		}
	};
	
	/**
	 * 增加图片的点击事件
	 */
	private View.OnClickListener onAddClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (context instanceof AssetCreateActivity) {
				((AssetCreateActivity) context).onAddImageClick();
			}			
		}
	};

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Only changes the flag; call notifyDataSetChanged afterwards if the grid is already showing.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
