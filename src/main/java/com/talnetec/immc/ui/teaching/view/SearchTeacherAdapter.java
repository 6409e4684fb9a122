/*
 * Shows teacher search results, each row with an avatar, name, about text, follower and course
 * counts and a follow toggle, and opens TeacherDetailActivity when a row is tapped. Tapping the
 * toggle reads the TUser from its tag and calls followUser or unfollowUser depending on its
 * followed value. Each of these runs the server request and, only on success, flips the icon,
 * updates the model and posts a space event plus a ChangeFollowedTeacherStateEvent on the default
 * EventBus. Updating the model keeps later rebinds in getView consistent with the icon.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.event.AddSpaceEvent;
import com.talnetec.immc.ui.teaching.event.ChangeFollowedTeacherStateEvent;
import com.talnetec.immc.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.immc.ui.teaching.model.TSpace;
import com.talnetec.immc.ui.teaching.model.TUser;
import com.talnetec.immc.ui.teaching.teacher.TeacherDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SearchTeacherAdapter extends ZYAdapter {
	/**
	 * Holds the followed value of the last tapped teacher; it is written and read only inside the
	 * toggle listener.
	 */
	private int followedState;

	public SearchTeacherAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent but with attachToRoot false lets the row use the list's
			// layout params without adding it to the parent.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_teacher, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else {
			holder = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		TUser tUser = (TUser) baseModelList.get(position);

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

		// A followed value of 1 marks the toggle as selected; any other value leaves it
		// unselected.
		holder.ivFollowedState.setSelected(tUser.getFollowed() == 1 ? true
				: false);
		// The user is re-tagged on each bind, so the shared toggle listener acts on the teacher
		// this recycled row now shows.
		holder.ivFollowedState.setTag(R.string.convertview_clicklistener_tag,
				tUser);
		holder.ivFollowedState.setOnClickListener(changeFollowedStateListener);

		convertView.setTag(R.string.convertview_clicklistener_tag, tUser);
		convertView.setOnClickListener(click);
		return convertView;
	}

	private View.OnClickListener changeFollowedStateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final TUser tUser = (TUser) v
					.getTag(R.string.convertview_clicklistener_tag);
			followedState = tUser.getFollowed();
			// A value of 0 means not followed and leads to a follow; any other value is treated as
			// followed and leads to an unfollow.
			if (followedState == 0) {
				followUser(tUser, v);
			} else {
				unfollowUser(tUser, v);
			}

		}
	};

	/**
	 * 订阅用户
	 * 
	 * @param tUser
	 */
	private void followUser(final TUser tUser, final View v) {
		new BizDataAsyncTask<Void>(((BaseActivity) context)
				.getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				TeachingBiz.followUser(tUser.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// 更新UI
				ImageView ivFollowedState = (ImageView) v
						.findViewById(R.id.iv_followed_state);
				// v is the tapped toggle itself, and findViewById returns the view itself when its
				// own id matches, so this updates that same icon.
				ivFollowedState.setSelected(true);
				// This keeps the model in step with the icon, so the next getView shows the
				// teacher as followed and a second tap unfollows.
				tUser.setFollowed(1);
				// 添加空间
				TSpace tSpace = new TSpace(tUser.getId(), tUser.getName(),
						"teacher", 0, true);
				// The space is built from the teacher's id and name with fixed "teacher", 0 and
				// true arguments. unfollowUser builds it the same way, so its RemoveSpaceEvent
				// names the same space.
				EventBus.getDefault().post(new AddSpaceEvent(tSpace));
				// 发起事件
				EventBus.getDefault().post(
						new ChangeFollowedTeacherStateEvent(tUser));
			}
		}.execute();
	}

	/**
	 * 退订用户
	 * 
	 * @param tUser
	 */
	private void unfollowUser(final TUser tUser, final View v) {
		new BizDataAsyncTask<Void>(((BaseActivity) context)
				.getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				TeachingBiz.unfollowUser(tUser.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// 更新UI
				ImageView ivFollowedState = (ImageView) v
						.findViewById(R.id.iv_followed_state);
				ivFollowedState.setSelected(false);
				// Resetting the value to 0 means the next tap on this toggle follows again.
				tUser.setFollowed(0);
				// 删除空间
				TSpace tSpace = new TSpace(tUser.getId(), tUser.getName(),
						"teacher", 0, true);
				EventBus.getDefault().post(new RemoveSpaceEvent(tSpace));
				// 发起事件
				EventBus.getDefault().post(
						new ChangeFollowedTeacherStateEvent(tUser));
			}
		}.execute();
	}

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
			ivFollowedState = (ImageView) teacherItemView
					.findViewById(R.id.iv_followed_state);
			tvRecomendTeacherFollower = (TextView) teacherItemView
					.findViewById(R.id.tv_recomend_teacher_follower);
			tvCoursenum = (TextView) teacherItemView
					.findViewById(R.id.tv_coursenum);
		}
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TUser tUser = (TUser) v
					.getTag(R.string.convertview_clicklistener_tag);

			Intent i = new Intent(context, TeacherDetailActivity.class);
			// The TUser goes to the detail screen as a Gson JSON string under "tteacher" rather
			// than as an object extra.
			i.putExtra("tteacher", new GsonBuilder().create().toJson(tUser));
			context.startActivity(i);
		}
	};

}
