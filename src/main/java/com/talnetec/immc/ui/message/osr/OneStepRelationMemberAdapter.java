/*
 * Feeds a grid preview of a relation's members and adds a trailing "more" cell when the list holds
 * a full page. The holder builds a square avatar frame in code and puts it in front of the
 * inflated cell layout. Each frame is a quarter of the screen width minus 64 dp. A tap on an
 * avatar opens that user's profile through the user stored in the avatar's tag. A tap on the
 * "more" cell opens OneStepRelationAllMemberActivity with the same relation. Each cell carries a
 * delete badge that getView hides.
 */
package com.talnetec.immc.ui.message.osr;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.User;
import com.talnetec.immc.util.CommonOperation;

import java.util.List;

public class OneStepRelationMemberAdapter extends BaseAdapter{
	
	private Context context;
	private List<User> users;
	/**
	 * Page size the caller fetched with; a list this long or longer gets the extra "more" cell.
	 */
	private int pageMaxCount;
	private OneStepRelation relation;
	private int imageWidth;
	
	public static final int CONVERTVIEW_CLICKLISTENER_TAG = R.string.convertview_clicklistener_tag;
	public static final int CONVERTVIEW_VIEWHOLDER_TAG = R.string.convertview_viewholder_tag;
	

	public OneStepRelationMemberAdapter(Context context, List<User> users,int pageMaxCount,
			OneStepRelation relation) {
		this.context = context;
		this.users = users;
		this.pageMaxCount = pageMaxCount;
		this.relation = relation;
		// Example: on a 1080 px wide screen at 3x density, 64 dp is 192 px, so each avatar is
		// (1080 - 192) / 4 = 222 px square.
		this.imageWidth = (App.getScreenWidth() - DensityUtil.dip2px(context,64)) / 4;
	}

	@Override
	public int getCount() {
		// Example with pageMaxCount 19: 12 users give 12 cells, while 19 users give 20 cells, the
		// last one being the "more" cell.
		return users.size() < pageMaxCount ? users.size() : users.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// The position past the end of the list has no user, so the position itself is returned in
		// its place.
		return position < users.size() ? users.get(position) : position ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgMemberViewHolder vh;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_msg_member_window, null);
			vh = new MsgMemberViewHolder(convertView);
			convertView.setTag(CONVERTVIEW_VIEWHOLDER_TAG, vh);
		}else{
			vh = (MsgMemberViewHolder) convertView.getTag(CONVERTVIEW_VIEWHOLDER_TAG);
		}
		// Hidden on every bind, including recycled cells.
		vh.ivDel.setVisibility(View.GONE);
		int size = users.size();
		// Only the extra cell added by getCount reaches this branch.
		if(position == size){
			vh.ivAvatar.setImageResource(R.drawable.icon_tcourse_member_more);
			vh.ivAvatar.setOnClickListener(click);
		}else{
			User user = users.get(position);
			LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar, vh.ivAvatar);
			vh.tvName.setText(user.getUserName());
			// The user is stored on the avatar, the view that receives the click, so
			// userDetailClick can read it back from its argument.
			vh.ivAvatar.setTag(CONVERTVIEW_CLICKLISTENER_TAG, user);
			vh.ivAvatar.setOnClickListener(userDetailClick);
		}
		return convertView;
	}
	
	private class MsgMemberViewHolder{
		ImageView ivAvatar;
		ImageView ivDel;
		TextView tvName;
		
		public MsgMemberViewHolder(View convertView){
			// The frame is built in code so it can take the computed square size; it uses
			// LinearLayout params because the inflated root is cast to LinearLayout below.
			RelativeLayout rl = new RelativeLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
			int margin = DensityUtil.dip2px(context, 7);
			lp.setMargins(margin, margin, margin, margin);
			rl.setLayoutParams(lp);
			ivAvatar = new ImageView(context);
			ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivAvatar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			rl.addView(ivAvatar);
			ivDel = new ImageView(context);
			ivDel.setImageResource(R.drawable.delete_pic_click);
			rl.addView(ivDel);
			
			((LinearLayout)convertView).addView(rl,0);
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
		}
	}
	
	private View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, OneStepRelationAllMemberActivity.class);
			// Passed as a serializable extra under the key the all-members screen reads.
			i.putExtra("one_step_relation", relation);
			context.startActivity(i);
		}
	};
	
	private View.OnClickListener userDetailClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			User user =(User) v.getTag(CONVERTVIEW_CLICKLISTENER_TAG);
			if(user.getId() <= 0){
				App.Logger.t(context, context.getString(R.string.user_not_inited));
			}else{
				CommonOperation.showUserInfo(user.getId(), context);
			}
		}
	};
	
}
