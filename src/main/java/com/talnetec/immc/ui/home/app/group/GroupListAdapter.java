/*
 * Renders organizations as list rows showing logo, name, member count, creator and a state button.
 * Tapping a row opens GroupDetailActivity with that organization. Tapping the button runs exit
 * (state 1, after a confirm prompt) or add (state 0) as background tasks. Each task calls
 * OrganizationBiz, keeps App's current user and UserDao in step, then updates the list and posts
 * an InsertOrUpdateOrgEvent on EventBus. The row's Organization is stored as a tag on both the
 * button and the row, so the shared listeners read the right data at click time.
 */
package com.talnetec.immc.ui.home.app.group;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.UserDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOrgEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GroupListAdapter extends ZYAdapter {

	public GroupListAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the view-holder pattern. The holder is stored under a resource-id key, so the same
		// row view can also carry the Organization under a second key.
		Holder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_list, null);
			vh = new Holder();
			vh.ivLogo = (ImageView) convertView
					.findViewById(R.id.iv_group_item_logo);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_group_name);
			vh.tvMemberCount = (TextView) convertView
					.findViewById(R.id.tv_member_count);
			vh.tvCreatorName = (TextView) convertView
					.findViewById(R.id.tv_creator_name);
			vh.btnState = (Button) convertView
					.findViewById(R.id.btn_group_item_state);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (Holder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		// The cast assumes every item in baseModelList is an Organization.
		Organization org = (Organization) baseModelList.get(position);
		LoadImageUtil.loadImage(context, org.getLogUrl(),
				R.drawable.default_group_logo, R.drawable.default_group_logo,
				vh.ivLogo);
		vh.tvName.setText(org.getName());
		// The count is wrapped in a red font tag and followed by the localized unit text, so a
		// count of 12 shows a red "12" and then that text.
		vh.tvMemberCount.setText(Html.fromHtml("<font color='#a91000'>"
				+org.getMemberCount()+"</font>" + context.getString(R.string.person)));
		vh.tvCreatorName.setText(context.getString(
				R.string.creator_format, org.getCreatorName()));

		int state = org.getState();
		// Visibility is reset on every bind because a recycled row may have been made INVISIBLE
		// for an organization in an unknown state.
		vh.btnState.setVisibility(View.VISIBLE);
		// The state mapping is: 1 shows exit, 0 shows join, and 2 shows approving. For state 2 the
		// button is visible, but cliStateBtn ignores it. Any other value hides the button.
		if (state == 1) {
			vh.btnState.setBackgroundResource(R.drawable.btn_unsubscribe_selector);
			vh.btnState.setText(R.string.exit_group);
		} else if (state == 0) {
			vh.btnState.setBackgroundResource(R.drawable.btn_subscribe_selector);
			vh.btnState.setText(R.string.join_group);
		} else if (state == 2) {
			vh.btnState.setBackgroundResource(R.drawable.btn_unsubscribe_nor);
			vh.btnState.setText(R.string.approving);
		} else {
			vh.btnState.setVisibility(View.INVISIBLE);
		}

		// The tag is rebound on every getView, so a recycled button always refers to the
		// organization now shown in its row.
		vh.btnState.setTag(org); // 用于按钮响应事件中取出对应的数据
		vh.btnState.setOnClickListener(cliStateBtn);

		convertView.setTag(R.string.convertview_clicklistener_tag, org);
		convertView.setOnClickListener(cliConvertView);

		return convertView;
	}

	/**
	 * One listener is shared by all rows. It acts only on states 1 and 0 and does nothing for any
	 * other state.
	 */
	private View.OnClickListener cliStateBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Organization org = (Organization) v.getTag();
			int state = org.getState();
			if (state == 1) {
				exit(org);
			} else if (state == 0) {
				add(org);
			}
		}
	};

	private View.OnClickListener cliConvertView = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Organization org = (Organization) v
					.getTag(R.string.convertview_clicklistener_tag);
			Intent i = new Intent(context, GroupDetailActivity.class);
			i.putExtra("organization", org);
			context.startActivity(i);
		}
	};

	/**
	 * doExitGroup runs only when the user presses OK. Cancelling leaves the organization and the
	 * list untouched.
	 */
	private final void exit(final Organization org) {
		new PromptOkCancel(context) {
			@Override
			protected void onOk() {
				doExitGroup(org);
			};
		}
		.show(R.string.prompt, R.string.confirm_exit_group);
	}

	private void doExitGroup(final Organization org) {
		new BizDataAsyncTask<Integer>(getSimpleLoadingView()) {
			protected Integer doExecute() throws ZYException, BizFailure {
				int result = OrganizationBiz.exitOrganization(org.getId());
				// 不论提交给服务器的请求是申请退出或者直接退出，本地用户对象都要同步修改
				App.removeOneOrgFromCurrentUser(org);
				// The current user is persisted before the result is inspected, so local data
				// changes even when the row is kept.
				UserDao.getInstance().updateUser(App.getCurrentUser());
				return result;
			};
	
			protected void onExecuteSucceeded(Integer result) {
				// When the result is 1, the row stays and flips back to the join state. Any other
				// result removes the organization from the adapter's list.
				if (result == 1) {
					org.setState(0);
				} else {
					baseModelList.remove(org);
				}
				
				notifyDataSetChanged();
				
				// The event carries no extra action when the result is 1, and DELETE_ORG
				// otherwise, matching whether the row was removed.
				EventBus.getDefault().post(
						new InsertOrUpdateOrgEvent(org)
							.setExtraAction(
								result == 1 ?
										null
										:
										ExtraAction.DELETE_ORG));
			};
		}
		.execute();
	}

	/**
	 * Sends a join request with an empty string as the second argument. The server's result
	 * becomes the organization's state, so after the redraw a result of 2 shows the approving
	 * button and 1 shows exit.
	 */
	private final void add(final Organization org) {
		new BizDataAsyncTask<Integer>(getSimpleLoadingView()) {
			protected Integer doExecute() throws ZYException, BizFailure {
				int result = OrganizationBiz.joinOrganization(org.getId(), "");
				org.setState(result);
				
				// Only a result of 1 adds the organization to the current user and saves that
				// user.
				if(result == 1) {
					App.addOneOrgToCurrentUser(org);
					UserDao.getInstance().updateUser(App.getCurrentUser());
				}

				return result;
			};

			protected void onExecuteSucceeded(Integer result) {
				EventBus.getDefault().post(new InsertOrUpdateOrgEvent(org));
				notifyDataSetChanged();
			};
		}
		.execute();
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class Holder {
		ImageView ivLogo;
		TextView tvName;
		TextView tvMemberCount;
		TextView tvCreatorName;
		Button btnState;
	}
}
