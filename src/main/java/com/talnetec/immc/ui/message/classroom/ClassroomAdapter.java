/*
 * Binds Classroom items to rows that show a logo, name, organization and subscriber count, plus a
 * button that joins or leaves the classroom. Tapping the row opens the message screen for a
 * subscribed classroom and the detail screen otherwise. Joining or leaving runs a BizDataAsyncTask
 * that calls ClassroomBiz, updates the local classroom and message tables, and changes the
 * Classroom instance held in the list. It then refreshes the list and posts an update event so
 * other screens can follow. The adapter keeps the caller's list reference, so items changed here
 * and by the owning activity are the same objects.
 */
package com.talnetec.immc.ui.message.classroom;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.ClassroomBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.ClassroomDao;
import com.talnetec.immc.local.data.ClassroomMessageDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.ui.message.event.InsertOrUpdateClassroomAndClassroomMessageEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ClassroomAdapter extends ZYAdapter {

	/**
	 * This is the same list object passed to the constructor, so changes made by the owner show up
	 * here.
	 */
	private List<BaseModel> baseModels;
	private SimpleLoadingView waitingView;

	public ClassroomAdapter(List<BaseModel> servingModels, Activity act) {
		super(servingModels, act);
		this.baseModels = servingModels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A recycled row reuses the holder stored in its tag and skips inflating and view lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_serving, null);
			holder = new Holder();
			holder.ivServingLogo = (ImageView) convertView
					.findViewById(R.id.iv_serving_item_logo);
			holder.tvServingName = (TextView) convertView
					.findViewById(R.id.tv_serving_name);
			holder.tvSubCount = (TextView) convertView
					.findViewById(R.id.tv_sub_count);
			holder.tvOrgName = (TextView) convertView
					.findViewById(R.id.tv_org_name);
			holder.btnServing = (Button) convertView
					.findViewById(R.id.btn_serving_item_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Every item must be a Classroom, or the cast throws; the final local is captured by both
		// click listeners below.
		final Classroom serving = (Classroom) baseModels.get(position);
		// When the logo is empty no image is loaded and the row shows the default logo.
		if (!StringUtil.isEmpty(serving.getLogo())) {
			LoadImageUtil.loadImage(context, serving.getLogo(),
					R.drawable.default_serving_logo,
					R.drawable.default_serving_logo, holder.ivServingLogo);
		} else {
			holder.ivServingLogo.setImageResource(R.drawable.default_serving_logo);
		}
		holder.tvServingName.setText(serving.getName());
		holder.tvOrgName.setText(serving.getOrgName());
		// The count is drawn in red through an HTML font tag, followed by the localized suffix
		// string, for example 12 in red followed by that suffix.
		holder.tvSubCount.setText(Html.fromHtml("<font color='#a91000'>"
                + serving.getSubCount() + "</font>"
				+ context.getString(R.string.person_sub1)));

		if (serving.isSubscribed()) {
			holder.btnServing
					.setBackgroundResource(R.drawable.btn_unsubscribe_selector);
			holder.btnServing.setText(R.string.tuiding1);
		} else {
			holder.btnServing
					.setBackgroundResource(R.drawable.btn_subscribe_selector);
			holder.btnServing.setText(R.string.dingyue1);
		}

		// Listeners are set again on every bind because a recycled row still holds listeners for
		// its previous classroom.
		holder.btnServing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subscribed flag is read at click time, so a state changed by a finished task
				// picks the right action.
				if (serving.isSubscribed()) {
					unsubscribe(serving);
				} else {
					subscribe(serving);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (serving.isSubscribed()) {
					Intent intent = new Intent(context,
							ClassroomMessageActivity1.class);
					intent.putExtra("classroom", serving);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ClassroomDetailActivity.class);
					intent.putExtra("classroom", serving);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Subscribes to the classroom.
	 */

	private void subscribe(final Classroom serving) {
		new BizDataAsyncTask<ClassroomMessage>(getSimpleLoadingView()) {

			@Override
			protected ClassroomMessage doExecute() throws ZYException,
					BizFailure {

				int userId = App.getCurrentUser().getId();
				int servingId = serving.getId();
				// The server call comes first; if it throws, none of the local changes below take
				// place.
				ClassroomMessage sm = ClassroomBiz.subscribe(serving.getId(),
						userId);
				// The shared instance is changed in place rather than fetched again, so a count of
				// 12 becomes 13 and the row updates on the next notifyDataSetChanged.
				serving.setSubscribed(true);
				serving.setSubCount(serving.getSubCount() + 1);
				serving.setNewMessageCount(1);
				// With no returned message, the classroom is still marked subscribed and stored,
				// but its last message and modify time stay as they were.
				if (sm != null) {
					serving.setLastMessage(sm);
					serving.setModifyTime(sm.getMakeDate());
					ClassroomMessageDao.getInstance()
							.insertOrUpdateServingMessage(sm, servingId);
				}
				ClassroomDao.getInstance().insertOrUpdateServing(serving);
				return sm;
			}

			@Override
			protected void onExecuteSucceeded(ClassroomMessage result) {
				notifyDataSetChanged();
				EventBus.getDefault()
						.post(new InsertOrUpdateClassroomAndClassroomMessageEvent(
								serving, null));
			}

		}.execute();
	}

	/**
	 * Unsubscribes from the classroom.
	 */

	private void unsubscribe(final Classroom serving) {
		new BizDataAsyncTask<ClassroomMessage>(getSimpleLoadingView()) {

			@Override
			protected ClassroomMessage doExecute() throws ZYException,
					BizFailure {

				int userId = App.getCurrentUser().getId();
				int servingId = serving.getId();
				// If leaving fails on the server, local messages, counts and the stored classroom
				// stay untouched.
				ClassroomBiz.unSubscribe(serving.getId(), userId);
				ClassroomMessageDao.getInstance().deleteServingMessages(
						servingId);
				serving.setSubscribed(false);
				serving.setSubCount(serving.getSubCount() - 1);
				// The local classroom row is deleted, but the instance stays in the adapter list,
				// now shown as not subscribed.
				ClassroomDao.getInstance().deleteServing(servingId);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(ClassroomMessage result) {
				// The event carries the changed classroom and a null message, so listeners match
				// on the classroom alone.
				EventBus.getDefault()
						.post(new InsertOrUpdateClassroomAndClassroomMessageEvent(
								serving, null));
				notifyDataSetChanged();
			}

		}.execute();
	}

	private class Holder {
		ImageView ivServingLogo = null;
		TextView tvServingName = null;
		TextView tvSubCount = null;
		TextView tvOrgName = null;
		Button btnServing = null;
	}

	@Override
	public SimpleLoadingView getSimpleLoadingView() {
		// Falls back to the base class's loading view only when none was injected through the
		// setter, and caches it.
		if (waitingView == null) {
			waitingView = super.getSimpleLoadingView();
		}
		return waitingView;
	}

	public void setSimpleLoadingView(SimpleLoadingView waitingView) {
		this.waitingView = waitingView;
	}

}
