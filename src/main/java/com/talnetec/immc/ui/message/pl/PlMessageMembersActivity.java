/*
 * Shows one private-letter group's settings: its member grid, a per-group notification switch, and
 * actions to rename the group, clear its local chat log, or leave it. The group and organization
 * arrive as intent extras, and plGroup is the shared state that every task and handler reads and
 * then replaces with newer copies. Kicking, clearing and leaving each confirm or check first, then
 * run a BizDataAsyncTask whose doExecute calls PersonalLetterBiz and/or the two DAOs and whose
 * success callback posts an EventBus event so other screens refresh. Changes made elsewhere, such
 * as a rename or a member change, come back through the subscribers and update the title, list and
 * count here.
 */
package com.talnetec.immc.ui.message.pl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.SwitchButton;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.PersonalLetterBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetterStruct;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.ClearPlMsgEvent;
import com.talnetec.immc.ui.message.event.CloseAboutPersonalLetterActivityEvent;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.immc.ui.message.event.OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent;
import com.talnetec.immc.util.CommonOperation;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

public class PlMessageMembersActivity extends BaseHeaderActivity {
	private GridView gvMembers;
	private TextView tvTitle;
	private TextView tvGroupMemberNumber;
	private Organization org;

	/**
	 * Decides whether the grid gets a second action cell for removing members, and so whether
	 * position size+1 exists at all.
	 */
	private boolean allowKickMember = false;

	private MsgMemberAdapter adapter;
	/**
	 * When true, member cells show the delete badge and a tap on a member kicks that member
	 * instead of opening the profile; a tap on any non-member cell switches it back off.
	 */
	private boolean isDeleteMode;

	/**
	 * Backing list for the grid; every position at or beyond its size is an action cell, not a
	 * member.
	 */
	private ArrayList<User> members;
	private PLMessage plGroup;

	private PLMsgDao plMsgDao = PLMsgDao.getInstance();
	private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

	BizDataAsyncTask<PersonalLetterStruct> kickTask = null;
	BizDataAsyncTask<Void> clearTask;
	BizDataAsyncTask<Void> exitTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pl_msg_members);
		setHeaderCenterTextRes(R.string.chatroom_info);

		Intent intent = getIntent();
		org = (Organization) intent.getSerializableExtra("organization");
		plGroup = (PLMessage) intent.getSerializableExtra("pl_group");
		
		final LinearLayout llOperation = (LinearLayout) findViewById(R.id.ll_operation);
		LinearLayout llChatRoomName = (LinearLayout) findViewById(R.id.ll_chatroom_name);
		SwitchButton swNoticeNewPl = (SwitchButton) findViewById(R.id.switch_new_pl_notice);
		// The switch state is stored per group id, so each group keeps its own notification
		// choice.
		boolean noticeSwitch = AppLocalCache.getPlMessageIfNotify(plGroup.getGroupId());
		swNoticeNewPl.setChecked(noticeSwitch);
		swNoticeNewPl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppLocalCache.savePlMessageIfNotify(plGroup.getGroupId(), isChecked);
				// The value is saved before the event is posted, so any listener that reads the
				// cache on this event sees the new setting.
				EventBus.getDefault().post(new OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent());
			}
		});
		
		Button btnDelAndExit = (Button) findViewById(R.id.btn_del_and_exit);
		
		// A negative group id hides the whole operation block; type 1 keeps clear-log but hides
		// renaming and leaving, and the click listeners for those two are attached only in the
		// remaining case.
		if(plGroup.getGroupId()<0){
			llOperation.setVisibility(View.GONE);
		}else{
			if(plGroup.getType() ==1){
				llChatRoomName.setVisibility(View.GONE);
				btnDelAndExit.setVisibility(View.GONE);
				findViewById(R.id.v_divider_2).setVisibility(View.GONE);
			}else{
				llChatRoomName.setOnClickListener(this);
				btnDelAndExit.setOnClickListener(this);
			}
		}
		findViewById(R.id.tv_clean_chat_log).setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tv_chatroom_name);
		gvMembers = (GridView) findViewById(R.id.gv_members);
		
		String title = plGroup.getTitle();
		// A literal "null" string is treated like a missing title and shows the unnamed label.
		if(title ==null || title.equals("null")) {
			tvTitle.setText(R.string.unnaming);
		}else {
			tvTitle.setText(title);
			
		}
		
		
		// Kicking needs a non-negative group id, the current user as creator and a type other than
		// 1; for example, the creator of a type 1 group still cannot kick.
		if(plGroup.getGroupId() <0){
			allowKickMember = false;
			
		}else{
			if (plGroup.getCreatorUid() == App.getCurrentUser().getId() && plGroup.getType()!=1) { // 群主才能踢人
				allowKickMember = true;
			} else {
				allowKickMember = false;
			}
		}



		members = plGroup.getMemberList();
		adapter = new MsgMemberAdapter();
		gvMembers.setAdapter(adapter);
		gvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 可以对群成员做如下操作
			// 1、点击头像查看用户信息

			// 2、点击添加群成员可以添加成员

			// 3、点击删除可以删除群成员，进入删除模式后点击群成员可踢出群聊

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions: 0 to size-1 are members, size is the add cell, and size+1 is the
				// remove cell, which exists only when getCount returns size+2. Example with 3
				// members and kicking allowed: 0 to 2 are members, 3 adds a member, 4 opens the
				// removal screen.
				final int size = members.size();
				if(position == size){
					if (!isDeleteMode) {
						Intent i = new Intent(PlMessageMembersActivity.this, CreateMessageActivity.class);
						i.putExtra("organization", org);
						i.putExtra("pl_group", plGroup);
						i.putExtra(AppConfig.ActionCode.ACTION_KEY, 58);
						startActivity(i);
					} else { // 当前处于删除模式
						isDeleteMode = false; // 退出删除模式
						adapter.notifyDataSetChanged();
					}
				}else if (position == size + 1) {
					Intent i = new Intent(PlMessageMembersActivity.this, PersonalLetterDeleteMembersActivity.class);
					i.putExtra("pl_group", plGroup);
					startActivity(i);
				}else if(position > size + 1){
					if (isDeleteMode) { // 当前处于删除模式
						isDeleteMode = false; // 退出删除模式
						adapter.notifyDataSetChanged();
					} 
				}else {
					if (isDeleteMode) {
						// 删除模式下踢出该成员
						kickMember(members.get(position));
					} else {
						CommonOperation.showUserInfo(members.get(position).getId(), PlMessageMembersActivity.this);
					}
				}
			}
		});
		
		
		tvGroupMemberNumber = (TextView) findViewById(R.id.tv_group_member_number);
		// The count is set once here and refreshed again only by the member-change branch of the
		// event handler below.
		tvGroupMemberNumber.setText(getString(R.string.chatroom_all_member_number,members.size()));

		if(plGroup.getType() == 3){ // 类型为3时不显示群成员
			// INVISIBLE hides the members for type 3 while keeping the grid's space in the layout.
			gvMembers.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// The base header activity handles its own views first; the ids below receive clicks only
		// if their listeners were attached in onCreate.
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.ll_chatroom_name:
			modifyTitle();
			break;
		case R.id.tv_clean_chat_log:
			clearPls();
			break;
		case R.id.btn_del_and_exit:
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * Removes one member on the server, then replaces plGroup, drops the user from the local list
	 * and saves the letter and group through both DAOs; the adapter is refreshed only in
	 * onExecuteSucceeded.
	 */
	private void kickMember(final User user) {
		if (user.getId() == App.getCurrentUser().getId()) { // 不能踢自己出群
			App.Logger.t(this, R.string.can_not_kick_yourself);
		} else {
			kickTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {
				@Override
				protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
					PersonalLetterStruct result = PersonalLetterBiz.kickMemberForPush(plGroup.getGroupId(), user.getId());
					// The server's copy replaces plGroup, so later tasks and the event handler's
					// equality check work on the current version.
					plGroup = result.getPLMessage();
					// indexOf relies on User equality; if the user is not found, the list is left
					// unchanged.
					int index = members.indexOf(user);
					if (index != -1) {
						members.remove(index);
					}
					// The returned letter becomes the group's last message before both are saved
					// locally.
					plGroup.setLastMessage(result.getPersonalLetter());

					plMsgDao.insertOrUpdatePersonlLetter(result.getPersonalLetter());
					plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);

					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
				}

				@Override
				protected void onExecuteSucceeded(PersonalLetterStruct result) {
					adapter.notifyDataSetChanged();
					// Posts the server's group and letter so other screens, and this activity's
					// own subscriber, can apply the change.
					EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(result.getPLMessage(), result.getPersonalLetter()));
				}
			};
			kickTask.execute();
		}
	}
	
	private void modifyTitle() {
		Intent intent = new Intent(this, PlMessageTitleModifyActivity.class);
		intent.putExtra("pl_group", plGroup);
		startActivity(intent);
	}
	
	/**
	 * Asks for confirmation first; only onOk starts the clearing task.
	 */
	private void clearPls() {
		new PromptOkCancel(this) {
			
			@Override
			protected void onOk() {
				doClearPls();
			}
		}.show(R.string.prompt, R.string.confirm_clear_pls_in_plgroup);
	}
	
	/**
	 * Clears local data only: the group's letters are deleted from PLMsgDao and the group row is
	 * rewritten with zero unread messages and a blank last message.
	 */
	private void doClearPls() {
		clearTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				plMsgDao.deletePersonalLetters(plGroup.getGroupId());
				plGroup.setNewMessageCount(0);
				// Assumes the group has a last message, because its content is blanked in place
				// rather than replaced.
				plGroup.getLastMessage().setContent("");
				// Modify time is stored in seconds; for example, 12,345 ms becomes 12 through
				// integer division.
				plGroup.setModifyTime(System.currentTimeMillis()/1000);
				plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
				return null;
			}
			
			@Override
			protected void onExecuteSucceeded(Void result) {
				EventBus.getDefault().post(new ClearPlMsgEvent(plGroup));
			}
		};
		clearTask.execute();
	}
	
	private void exit() {
		new PromptOkCancel(this) {
			
			@Override
			protected void onOk() {
				doExit();
			}
		}.show(R.string.prompt, R.string.confirm_exit_plgroup);
	}
	
	/**
	 * The server exit runs first, so if it throws, the local letters and group row are kept; only
	 * after it returns are both deleted.
	 */
	private void doExit() {
		exitTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				int plGroupId = plGroup.getGroupId();
				
				PersonalLetterBiz.exitPLGroupForPush(plGroupId);
				plMsgDao.deletePersonalLetters(plGroupId);
				plMsgGroupDao.deletePlGroup(plGroupId);
				return null;
			}
			
			@Override
			protected void onExecuteSucceeded(Void result) {
				// Tags the event EXIT_PL_GROUP so listeners can drop the group, then closes this
				// screen.
				EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plGroup).setExtraAction(ExtraAction.EXIT_PL_GROUP));
				finish();
			}
		};
		exitTask.execute();
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onCloseAboutPersonalLetterActivityEvent(CloseAboutPersonalLetterActivityEvent event) {
		// Closes this screen whenever the event arrives; it is not filtered by group.
		finish();
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdatePlMsgGroupAndPlMsgEvent(InsertOrUpdatePlMsgGroupAndPlMsgEvent event) {
		// Only events for this group, judged by PLMessage equality, are applied; the title is
		// refreshed for any such event, but the members and count only for PL_GROUP_CHANGE_MEMBER.
		PLMessage plTemp = event.getPlMessage();
		if (plTemp != null && plGroup.equals(plTemp)) {
			plGroup = plTemp;
			tvTitle.setText(plGroup.getTitle());
			
			if (event.getExtraAction() != null &&
					event.getExtraAction() == ExtraAction.PL_GROUP_CHANGE_MEMBER) {
				// Clearing and refilling keeps the same list object that the adapter and click
				// listener read from.
				members.clear();
				members.addAll(plGroup.getMemberList());
				adapter.notifyDataSetChanged();
				tvGroupMemberNumber.setText(getString(R.string.chatroom_all_member_number,members.size()));
			}

		}
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	private class MsgMemberAdapter extends BaseAdapter {
		/**
		 * Cell side is the screen width minus 64 dp, split into four columns. Example: on a 1080
		 * px screen where 64 dp is 192 px, (1080 - 192) / 4 = 222 px.
		 */
		private int imageWidth = (App.getScreenWidth() - DensityUtil.dip2px(
				PlMessageMembersActivity.this, 64)) / 4;

		@Override
		public int getCount() {
			// Five members give 6 cells with the add cell only, or 7 when the owner can also
			// remove members.
			int size = members.size();
			int count;
			if (allowKickMember) {
				count = size + 2; // 在群聊中、群主,则可以有删除群成员
			} else {
				count = size + 1;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgMemberViewHolder vh;
			// Builds the cell once: a square RelativeLayout holding the avatar and delete badge is
			// inserted at index 0 of the inflated LinearLayout root, and the views are cached in
			// the tag so reused cells skip this step.
			if (convertView == null) {
				vh = new MsgMemberViewHolder();
				convertView = View.inflate(PlMessageMembersActivity.this,
						R.layout.item_msg_member_window, null);

				// 加入删除小按钮
				RelativeLayout rl = new RelativeLayout( // 外层布局
						PlMessageMembersActivity.this);

				// 头像四周留出相同的边距
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						imageWidth, imageWidth);
				int margin = DensityUtil.dip2px(
						PlMessageMembersActivity.this, 7);
				lp.setMargins(margin, margin, margin, margin);
				rl.setLayoutParams(lp);

				vh.ivAvatar = new ImageView(PlMessageMembersActivity.this);
				vh.ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
				vh.ivAvatar
						.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
				rl.addView(vh.ivAvatar);
					
				
				vh.ivDel = new ImageView(PlMessageMembersActivity.this);
				vh.ivDel.setImageResource(R.drawable.delete_pic_click);
				rl.addView(vh.ivDel);

				((LinearLayout) convertView).addView(rl, 0);

				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);

				convertView.setTag(vh);
			} else {
				vh = (MsgMemberViewHolder) convertView.getTag();

			}

			// The badge is set for every cell first, then hidden again below for the action cells,
			// so only member cells show it.
			if (isDeleteMode) {
				vh.ivDel.setVisibility(View.VISIBLE);
			} else {
				vh.ivDel.setVisibility(View.GONE);
			}

			final int size = members.size();
			// In delete mode the add cell shows a transparent image, matching the click handler,
			// where the same tap ends delete mode instead of adding.
			if (position == size) {
				vh.tvName.setText("");
				vh.ivDel.setVisibility(View.GONE);
				
				if(isDeleteMode){
					LoadImageUtil.loadImage(PlMessageMembersActivity.this, LoadImageUtil.PREFIX_DRAWABLE + R.drawable.transparent_image, R.drawable.default_avatar, R.drawable.default_avatar, vh.ivAvatar);
				}else {
					LoadImageUtil.loadImage(PlMessageMembersActivity.this, LoadImageUtil.PREFIX_DRAWABLE + R.drawable.icon_add_msg_member, R.drawable.default_avatar, R.drawable.default_avatar, vh.ivAvatar);
				}
				
			} else if (position == size + 1) {
				vh.tvName.setText("");
				vh.ivDel.setVisibility(View.GONE);
				
				// The remove cell is blanked in delete mode, and it shows its icon only when
				// kicking is allowed.
				if (isDeleteMode) {
					vh.ivAvatar.setImageResource(R.drawable.transparent_image);
				} else {
					if (allowKickMember) {
						LoadImageUtil.loadImage(PlMessageMembersActivity.this, LoadImageUtil.PREFIX_DRAWABLE + R.drawable.icon_del_msg_member, R.drawable.default_avatar, R.drawable.default_avatar, vh.ivAvatar);
					}else {
						LoadImageUtil.loadImage(PlMessageMembersActivity.this, LoadImageUtil.PREFIX_DRAWABLE + R.drawable.transparent_image, R.drawable.default_avatar, R.drawable.default_avatar, vh.ivAvatar);
					}
				}
				
			} else if(position > size +1){
				vh.tvName.setText("");
				vh.ivDel.setVisibility(View.GONE);
				vh.ivAvatar.setImageResource(R.drawable.transparent_image);
			}else {
				final User user = members.get(position);
				LoadImageUtil.loadImage(PlMessageMembersActivity.this, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar, vh.ivAvatar);
				vh.tvName.setText(user.getUserName());
			}

			return convertView;
		}

		private class MsgMemberViewHolder {
			ImageView ivAvatar;
			ImageView ivDel; // 右角标，删除群成员
			TextView tvName;
		}
	}
}
