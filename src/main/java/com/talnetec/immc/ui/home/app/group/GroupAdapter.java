/*
 * Shows organizations as rows with a square framed logo, short name, member count and a join or
 * exit button, and for admin users puts a create-group cell at position 0. The state button leads
 * to exit (after a confirm prompt) or add, each running an OrganizationBiz call in a
 * BizDataAsyncTask that uses the loading view from setSimpleLoadingView. On success the adapter
 * edits the shared Organization or the list, refreshes, and posts an InsertOrUpdateOrgEvent so
 * GroupListActivity and an open GroupDetailActivity update too.
 */
package com.talnetec.immc.ui.home.app.group;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.UserDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOrgEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private List<BaseModel> groupList;
	private Context context;
	private int imageWidth;

	/**
	 * Only set through setSimpleLoadingView, so call that before any join or exit can be clicked.
	 */
	private SimpleLoadingView waitingView;

	public GroupAdapter(List<BaseModel> groups, Context context) {
		this.groupList = groups;
		this.context = context;
		// Square cell side is the screen width minus 96 dp, split three ways; at 1080 px wide
		// where 96 dp is 288 px, (1080 - 288) / 3 = 264 px.
		this.imageWidth = (App.getScreenWidth() - DensityUtil.dip2px(context,
				96.0F)) / 3;
	}

	@Override
	public int getCount() {
		// One extra slot for the admin create cell, so 5 organizations count as 6 for an admin.
		return App.getCurrentUser().isAdmin() ? groupList.size() + 1
				: groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		// New rows get the logo cell built in code, a square RelativeLayout with the cropped icon
		// under a frame overlay, added as the first child, so the inflated root must be a
		// LinearLayout.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group, null);
			vh = new ViewHolder();

			RelativeLayout rl = new RelativeLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
			rl.setLayoutParams(lp);

			vh.ivIcon = new ImageView(context);
			vh.ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			vh.ivIcon.setLayoutParams(rlp);
			rl.addView(vh.ivIcon);

			View imageFrame = new View(context);
			imageFrame.setLayoutParams(rlp);
			imageFrame.setBackgroundResource(R.drawable.avatar_frame);
			rl.addView(imageFrame);

			rl.setBackgroundResource(R.drawable.avatar_frame);

			((LinearLayout) convertView).addView(rl, 0);

			vh.tvName = (TextView) convertView.findViewById(R.id.tv_group_name);
			vh.tvMemberCount = (TextView) convertView
					.findViewById(R.id.tv_member_count);
			vh.btnState = (Button) convertView
					.findViewById(R.id.btn_group_item_state);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		//第一个item并是管理员
		if (position == 0 && App.getCurrentUser().isAdmin()) {
			vh.ivIcon.setImageResource(R.drawable.icon_create_group);
			vh.tvName.setText(R.string.create_new_group);
			vh.tvMemberCount.setText("");
			vh.btnState.setVisibility(View.INVISIBLE);
			vh.btnState.setVisibility(View.INVISIBLE);

			// Listeners and visibility are reset on every bind because a recycled row may have
			// last shown the create cell or another organization.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(context, CreateGroupActivity.class);
					context.startActivity(i);
				}
			});

		} else {
			// Undo the admin offset: for an admin, position 3 reads groupList index 2.
			final int orgIndex = App.getCurrentUser().isAdmin() ? position - 1
					: position;
			final Organization org = (Organization) groupList.get(orgIndex);

			vh.btnState.setVisibility(View.VISIBLE);

			if (!StringUtil.isEmpty(org.getLogUrl())) {
				LoadImageUtil.loadImage(context, org.getLogUrl(),
						R.drawable.default_group_logo,
						R.drawable.default_group_logo, vh.ivIcon);
			}

			vh.tvName.setText(org.getShortName());
			// Member count is red via an HTML font tag, followed by the unit string.
			vh.tvMemberCount.setText(Html.fromHtml("<font color='#a91000'>"
					+ org.getMemberCount() + "</font>"
					+ context.getString(R.string.person)));

			int state = org.getState();//服务器端org的状态
			if (state == 1)//status为1，即已加入
			{
				vh.btnState.setBackgroundResource(R.drawable.btn_unsubscribe_selector);
				vh.btnState.setText(R.string.exit);
			} else if (state == 0)//status为0，即未加入
			{
				vh.btnState.setBackgroundResource(R.drawable.btn_subscribe_selector);
				vh.btnState.setText(R.string.join_group);
			} else if (state == 2)//状态为审核中，即为2
			{
				vh.btnState.setBackgroundResource(R.drawable.btn_unsubscribe_nor);
				vh.btnState.setText(R.string.approving);
			} else {
				vh.btnState.setVisibility(View.INVISIBLE);
			}

			vh.btnState.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// State is read at click time; approving (2) and any other state do nothing.
					int state = org.getState();
					if (state == 1) {
						exit(org);
					} else if (state == 0) {
						add(org);
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent i = new Intent(context, GroupDetailActivity.class);
					i.putExtra("organization", org);
					context.startActivity(i);
				}
			});
		}

		return convertView;
	}

	public void setSimpleLoadingView(SimpleLoadingView waitingView) {
		this.waitingView = waitingView;
	}

	private class ViewHolder {
		ImageView ivIcon;
		TextView tvName, tvMemberCount;
		Button btnState;
	}

	private final void exit(final Organization org) {
		new PromptOkCancel(context) {

			@Override
			protected void onOk() {
				doExitGroup(org);
			}
		}.show(R.string.prompt, R.string.confirm_exit_group);
	}

	private void doExitGroup(final Organization org) {
		new BizDataAsyncTask<Integer>(waitingView) {

			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				// The organization leaves the current user and the user is saved whatever result
				// the server gives.
				int result = OrganizationBiz.exitOrganization(org.getId());

				App.removeOneOrgFromCurrentUser(org);
				UserDao.getInstance().updateUser(App.getCurrentUser());

				return result;
			}

			@Override
			protected void onExecuteSucceeded(Integer result) {
				// Result 1 keeps the row as not joined (0); any other result drops it, and the
				// event then carries DELETE_ORG, which makes GroupListActivity remove it and a
				// matching GroupDetailActivity finish.
				if (result == 1) {
					org.setState(0);
				} else {
					groupList.remove(org);
				}

				notifyDataSetChanged();
				EventBus.getDefault().post(
						new InsertOrUpdateOrgEvent(org)
								.setExtraAction(result == 1 ? null
										: ExtraAction.DELETE_ORG));
			}
		}.execute();
	}

	private final void add(final Organization org) {
		new BizDataAsyncTask<Integer>(waitingView) {

			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				// The server state is written onto the shared Organization, but only 1 adds it to
				// the current user and saves the user.
				int state = OrganizationBiz.joinOrganization(org.getId(), "");
				org.setState(state);

				if (state == 1) {
					App.addOneOrgToCurrentUser(org);
					UserDao.getInstance().updateUser(App.getCurrentUser());
				}

				return state;
			}

			@Override
			protected void onExecuteSucceeded(Integer result) {
				// GroupListActivity puts it at the top when it is new there with state 1, or
				// replaces its existing entry.
				EventBus.getDefault().post(new InsertOrUpdateOrgEvent(org));

				notifyDataSetChanged();
			}
		}.execute();
	}
}
