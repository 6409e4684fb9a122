/*
 * Binds a list of TUser records to rows that show the avatar, name, about text, follower and
 * course counts, and a follow toggle. getView recycles rows through a ViewHolder and tags both the
 * row and its toggle with the TUser it now shows, so the two shared click listeners always read
 * the teacher currently in that row. A tap on the toggle runs followUser or unfollowUser as a
 * BizDataAsyncTask. Only in onExecuteSucceeded does the code flip the toggle, update the model and
 * post a space event on the default EventBus. A tap elsewhere on the row opens
 * TeacherDetailActivity with the teacher serialized as JSON.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.event.AddSpaceEvent;
import com.talnetec.immc.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.immc.ui.teaching.model.TSpace;
import com.talnetec.immc.ui.teaching.model.TUser;
import com.talnetec.immc.ui.teaching.teacher.TeacherDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TeachingRecomendTeacherAdapter extends BaseAdapter {

	private Context context;
	private List<TUser> teachers;

	public TeachingRecomendTeacherAdapter(Context context) {
		this.context = context;
		this.teachers = new ArrayList<TUser>();
	}

	/**
	 * Keeps the caller's list by reference and does not refresh the view, so the caller notifies
	 * the adapter afterwards. The list must not be null, because getCount calls size() on it.
	 */
	public void setTeachers(List<TUser> teachers) {
		this.teachers = teachers;
	}

	@Override
	public int getCount() {
		return teachers.size();
	}

	@Override
	public Object getItem(int position) {
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change meaning whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its ViewHolder stored under a tag key. A recycled row reuses
		// the stored holder and skips the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_teaching_recomend_teacher, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else
			holder = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);

		final TUser tUser = teachers.get(position);
		LoadImageUtil.loadImage(context, tUser.getMediumAvatar(),
				R.drawable.default_avatar_in_message,
				R.drawable.default_avatar_in_message,
				holder.ivRecomendTecherAvatar);
		holder.tvRecomendTeacherName.setText(tUser.getName());
		holder.tvRecomendTeacherAbout.setText(tUser.getAbout());
		holder.tvRecomendTeacherFollower.setText(context.getString(
				R.string.recomend_teacher_follower_content,
				tUser.getFollower()));
		holder.tvCoursenum.setText(context.getString(
				R.string.recomend_teacher_coursenum_content,
				tUser.getCourseNum()));
		// Only a followed value of exactly 1 shows the toggle as selected.
		holder.ivFollowedState.setSelected(tUser.getFollowed() == 1);

		// The tag is rewritten on every bind, because a recycled toggle still carries the teacher
		// of the row it showed before.
		holder.ivFollowedState.setTag(R.string.convertview_clicklistener_tag,
				tUser);
		holder.ivFollowedState.setOnClickListener(changeFollowedStateListener);

		convertView.setTag(R.string.convertview_clicklistener_tag, tUser);
		convertView.setOnClickListener(click);
		return convertView;
	}

	// 0：未关注，1：已关注
	private int followedState;

	private View.OnClickListener changeFollowedStateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TUser tUser = (TUser) v.getTag(R.string.convertview_clicklistener_tag);
			// Stored in a field shared by all rows. Any value other than 0 goes to unfollowUser.
			// For example, followed 0 leads to followUser; after success the model holds 1, so the
			// next tap unfollows.
			followedState = tUser.getFollowed();
			if (followedState == 0)
				followUser(tUser, v);
			else
				unfollowUser(tUser, v);
		}

	};

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TUser tUser = (TUser) v.getTag(R.string.convertview_clicklistener_tag);
			Intent intent = new Intent(context, TeacherDetailActivity.class);
			// The whole TUser is passed as a Gson JSON string under the "tteacher" extra.
			intent.putExtra("tteacher", (new GsonBuilder()).create().toJson(tUser));
			context.startActivity(intent);
		}
	};

	class ViewHolder {
		ImageView ivRecomendTecherAvatar;
		TextView tvRecomendTeacherName;
		TextView tvRecomendTeacherAbout;
		TextView tvRecomendTeacherFollower;
		TextView tvCoursenum;
		ImageView ivFollowedState;

		public ViewHolder(View teacherItemView) {
			ivRecomendTecherAvatar = (ImageView) teacherItemView
					.findViewById(R.id.iv_recomend_techer_avatar);
			tvRecomendTeacherName = (TextView) teacherItemView
					.findViewById(R.id.tv_recomend_teacher_name);
			tvRecomendTeacherAbout = (TextView) teacherItemView
					.findViewById(R.id.tv_recomend_teacher_about);
			tvRecomendTeacherFollower = (TextView) teacherItemView
					.findViewById(R.id.tv_recomend_teacher_follower);
			tvCoursenum = (TextView) teacherItemView
					.findViewById(R.id.tv_coursenum);
			ivFollowedState = (ImageView) teacherItemView
					.findViewById(R.id.iv_followed_state);
		}
	}

	private void followUser(final TUser tUser, final View view) {
		// The context must be a BaseActivity, since the loading view is obtained through this
		// cast.
		new BizDataAsyncTask<Void>(((BaseActivity) context)
				.getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				TeachingBiz.followUser(tUser.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// The clicked view is the toggle itself, and findViewById on a view returns that
				// view when its id matches.
				ImageView ivFollowedState = (ImageView) view
						.findViewById(R.id.iv_followed_state);
				ivFollowedState.setSelected(true);
				// Updating the model keeps the next tap and the next getView of this row
				// consistent with the toggle.
				tUser.setFollowed(1);
				TSpace tSpace = new TSpace(tUser.getId(), tUser.getName(),
						"teacher", 0, true);
				// The event carries a TSpace built from the teacher's id and name.
				EventBus.getDefault().post(new AddSpaceEvent(tSpace));
			}
		}.execute();
	}

	private void unfollowUser(final TUser tUser, final View view) {
		new BizDataAsyncTask<Void>(((BaseActivity) context)
				.getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				TeachingBiz.unfollowUser(tUser.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				ImageView ivFollowedState = (ImageView) view
						.findViewById(R.id.iv_followed_state);
				ivFollowedState.setSelected(false);
				// Resets the model to 0, so the next tap runs followUser again.
				tUser.setFollowed(0);
				TSpace tSpace = new TSpace(tUser.getId(), tUser.getName(),
						"teacher", 0, true);
				EventBus.getDefault().post(new RemoveSpaceEvent(tSpace));
			}
		}.execute();
	}

}
