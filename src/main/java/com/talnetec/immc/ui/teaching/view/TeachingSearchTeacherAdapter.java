/*
 * Binds teacher search results, held as TUser records, to rows with an avatar, name, about text,
 * follower and course counts, and a follow toggle. getView recycles rows through a ViewHolder and
 * retags the row and its toggle with the current TUser, so the two shared click listeners act on
 * the teacher now shown. A toggle tap runs followUser or unfollowUser as a BizDataAsyncTask. On
 * success it updates the toggle and the model, then posts both a space event and a
 * ChangeFollowedTeacherStateEvent. A tap elsewhere on the row opens TeacherDetailActivity with the
 * teacher as JSON.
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
import com.talnetec.immc.ui.teaching.SearchTeachingActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.event.AddSpaceEvent;
import com.talnetec.immc.ui.teaching.event.ChangeFollowedTeacherStateEvent;
import com.talnetec.immc.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.immc.ui.teaching.model.TSpace;
import com.talnetec.immc.ui.teaching.model.TUser;
import com.talnetec.immc.ui.teaching.teacher.TeacherDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TeachingSearchTeacherAdapter extends BaseAdapter {

	private Context context;
	private List<TUser> teachers;

	public TeachingSearchTeacherAdapter(Context context) {
		this.context = context;
		this.teachers = new ArrayList<TUser>();
	}

	/**
	 * The list is kept by reference and the view is not refreshed here, so callers notify the
	 * adapter themselves. A null list would make getCount fail on size().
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
		// Positions double as ids, so an id is only meaningful for the list currently set.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated from the search item layout and keep their ViewHolder under a tag
		// key. Recycled rows fetch that holder instead of searching the layout again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_teacher, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else
			holder = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);

		final TUser tUser = teachers.get(position);
		LoadImageUtil.loadImage(context, tUser.getMediumAvatar(),
				R.drawable.default_avatar, R.drawable.default_avatar,
				holder.ivRecomendTecherAvatar);
		holder.tvRecomendTeacherName.setText(tUser.getName());
		holder.tvRecomendTeacherAbout.setText(tUser.getAbout());
		holder.tvRecomendTeacherFollower.setText(context.getString(
				R.string.recomend_teacher_follower_content,
				tUser.getFollower()));
		holder.tvCoursenum.setText(context.getString(
				R.string.recomend_teacher_coursenum_content,
				tUser.getCourseNum()));
		// The toggle is selected only when followed equals 1.
		holder.ivFollowedState.setSelected(tUser.getFollowed() == 1);

		// Rebinding must overwrite this tag, otherwise a recycled toggle would still act on the
		// teacher it showed earlier.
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
			// Read into a field shared by all rows. A value of 0 follows, and any other value
			// unfollows. For example, a teacher with followed 1 goes to unfollowUser, and after
			// success holds 0.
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
			// Serializes the entire TUser with Gson under the "tteacher" extra for the detail
			// screen.
			intent.putExtra("tteacher", (new GsonBuilder()).create().toJson(tUser));
			context.startActivity(intent);
		}
	};

	class ViewHolder {
		ImageView ivRecomendTecherAvatar;
		TextView tvRecomendTeacherName;
		TextView tvRecomendTeacherAbout;
		ImageView ivFollowedState;
		TextView tvRecomendTeacherFollower;
		TextView tvCoursenum;

		public ViewHolder(View teacherItemView) {
			ivRecomendTecherAvatar = (ImageView) teacherItemView
					.findViewById(R.id.iv_recomend_techer_avatar);
			tvRecomendTeacherName = (TextView) teacherItemView
					.findViewById(R.id.tv_recomend_teacher_name);
			tvRecomendTeacherAbout = (TextView) teacherItemView
					.findViewById(R.id.tv_recomend_teacher_about);
			ivFollowedState = (ImageView) teacherItemView
					.findViewById(R.id.iv_followed_state);
			tvRecomendTeacherFollower = (TextView) teacherItemView
					.findViewById(R.id.tv_recomend_teacher_follower);
			tvCoursenum = (TextView) teacherItemView
					.findViewById(R.id.tv_coursenum);

		}
	}

	private void followUser(final TUser tUser, final View view) {
		// The context must be a SearchTeachingActivity, because the loading view is reached
		// through this cast.
		new BizDataAsyncTask<Void>(((SearchTeachingActivity) context)
				.getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				TeachingBiz.followUser(tUser.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// The view passed in is the toggle itself, and findViewById returns that view when
				// its own id matches.
				ImageView ivFollowedState = (ImageView) view
						.findViewById(R.id.iv_followed_state);
				ivFollowedState.setSelected(true);
				// Setting the model to 1 makes the next tap take the unfollow branch and keeps
				// later rebinds selected.
				tUser.setFollowed(1);

				TSpace tSpace = new TSpace(tUser.getId(), tUser.getName(),
						"teacher", 0, true);
				// Both events go to the default EventBus. The second hands the updated TUser to
				// subscribers elsewhere.
				EventBus.getDefault().post(new AddSpaceEvent(tSpace));
				EventBus.getDefault().post(new ChangeFollowedTeacherStateEvent(tUser));
			}
		}.execute();
	}

	private void unfollowUser(final TUser tUser, final View view) {
		new BizDataAsyncTask<Void>(((SearchTeachingActivity) context)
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
				// Resetting the model to 0 sends the next tap back to followUser.
				tUser.setFollowed(0);
				TSpace tSpace = new TSpace(tUser.getId(), tUser.getName(),
						"teacher", 0, true);
				EventBus.getDefault().post(new RemoveSpaceEvent(tSpace));
				// Posted after the model change, so subscribers receive the TUser with followed
				// already 0.
				EventBus.getDefault().post(new ChangeFollowedTeacherStateEvent(tUser));
			}
		}.execute();
	}

}
