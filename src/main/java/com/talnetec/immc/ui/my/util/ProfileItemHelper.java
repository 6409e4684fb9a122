/*
 * Builds the grouped item list shown on the profile page and keeps new-message markers on four of
 * its rows in step with the polled message counts. The constructor fixes the groups once, choosing
 * some of them from AppConfig and the current main tabs. fillItemsView then inflates one row per
 * item, captures the marker views of the at-me, comment, like and notification rows, and refreshes
 * them. updateNewMsgPromptView can be called again whenever counts change; each call also posts an
 * event so the profile main tab can update itself. Clicks reach each item through the row's view
 * tag.
 */
package com.talnetec.immc.ui.my.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.model.NewMessageCount;
import com.talnetec.immc.model.NewMessageCount.CountType;
import com.talnetec.immc.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.immc.ui.main.model.MainTabItemTag;
import com.talnetec.immc.ui.main.util.MainTabUtil;
import com.talnetec.immc.ui.my.model.ProfileItem;
import com.talnetec.immc.util.poll.PollHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProfileItemHelper {
	private Context context;
	private List<List<ProfileItem>> itemList;
	/**
	 * Built once in the constructor and reused for every post.
	 */
	private UpdateOneMainTabViewEvent updateMainTabEvent;
	/**
	 * Marker views captured by genItemView; they stay null until fillItemsView has run, and
	 * updateNewMsgPromptView skips any that are still null.
	 */
	private ImageView ivAtMe;
	private ImageView ivComment;
	private ImageView ivNotification;
	private ImageView ivLike;
	
	public ProfileItemHelper(Context context) {
		updateMainTabEvent = new UpdateOneMainTabViewEvent(MainTabItemTag.PROFILE);
		this.context = context;
		initItemList();
	}
	
	/**
	 * Each call appends a full set of rows to the container and points the marker fields at the
	 * newest rows.
	 */
	public void fillItemsView(LinearLayout llItemContainer) {
		LinearLayout.LayoutParams commonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams groupFirstItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the first row of each group gets a top margin, which separates the groups visually;
		// later rows use commonLp, which has no margin.
		groupFirstItemLp.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.lable_margin_in_my_fragment), 0, 0);
		for (List<ProfileItem> group : itemList) {
			for (int i = 0; i < group.size(); i++) {
				View item = genItemView(group.get(i));
				// The last row of each group gets the selector background; the other rows keep
				// whatever the layout defines.
				if (i == group.size() - 1)
					item.setBackgroundResource(R.drawable.common_item_selector);
				if (i == 0)
					llItemContainer.addView(item, groupFirstItemLp);
				else
					llItemContainer.addView(item, commonLp);
			}
		}
		// Runs only after the rows exist, because the marker fields are assigned only during
		// genItemView.
		updateNewMsgPromptView();
	}
	
	private View genItemView(ProfileItem item) {
		View v = View.inflate(context, R.layout.item_profile, null);
		ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_item_icon);
		TextView tvName = (TextView) v.findViewById(R.id.tv_item_name);
		ImageView ivNewMsgPrompt = (ImageView) v.findViewById(R.id.iv_item_new_msg_prompt); 
		
		ivIcon.setImageResource(item.getIconRes());
		tvName.setText(item.getNameRes());

		// Switching on the name resource id picks out the four message rows; every other item
		// leaves the marker fields untouched.
		switch (item.getNameRes()) {
		case R.string.comment:
			ivComment = ivNewMsgPrompt;
			break;
		case R.string.like:
			ivLike = ivNewMsgPrompt;
			break;
		case R.string.notification:
			ivNotification = ivNewMsgPrompt;
			break;
		case R.string.at_me:
			ivAtMe = ivNewMsgPrompt;
			break;
		}
		
		// The item is stored as the tag so that one shared listener can find it on click.
		v.setTag(item);
		v.setOnClickListener(onProfileItemClickLis);
		
		return v;
	}
	
	private View.OnClickListener onProfileItemClickLis = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ProfileItem item = (ProfileItem) v.getTag();
			item.onClickItem(context);
		}
	};
	
	/**
	 * A marker is selected when its count is above zero: a comment count of 3 selects ivComment,
	 * and 0 deselects it. When the poll helper has no counter yet, nothing changes and no event is
	 * posted.
	 */
	public void updateNewMsgPromptView() {
		NewMessageCount counter = PollHelper.getInstance().getNewMessageCount();
		if (counter != null) {
			int count = counter.getCountByType(CountType.NOTIFICATION);
			if (ivNotification != null)
				ivNotification.setSelected(count > 0);
			count = counter.getCountByType(CountType.COMMENT);
			if (ivComment != null)
				ivComment.setSelected(count > 0);
			count = counter.getCountByType(CountType.ATME);
			if (ivAtMe != null)
				ivAtMe.setSelected(count > 0);
			count = counter.getCountByType(CountType.LIKE);
			if (ivLike != null)
				ivLike.setSelected(count > 0);
			EventBus.getDefault().post(updateMainTabEvent);
		}
	}
	
	/**
	 * Sums the same four categories, for example 1 notification plus 2 comments gives 3; returns 0
	 * when no counter has been polled yet.
	 */
	public int getNewMessageCount() {
		NewMessageCount counter = PollHelper.getInstance().getNewMessageCount();
		if (counter == null) {
			return 0;
		} else {
			int count = 0;
			count += counter.getCountByType(CountType.NOTIFICATION);
			count += counter.getCountByType(CountType.COMMENT);
			count += counter.getCountByType(CountType.ATME);
			count += counter.getCountByType(CountType.LIKE);
			
			return count;
		}
	}
	
	/**
	 * Group order here is display order. The contact group appears only when the main tabs lack a
	 * contact tab, and the wallet and cloud disk groups appear only when their AppConfig flags are
	 * set, so there are between 4 and 7 groups.
	 */
	private void initItemList() {
		itemList = new ArrayList<List<ProfileItem>>();
		
		/** 第一组：个人资料 */
		List<ProfileItem> group = new ArrayList<ProfileItem>();
		group.add(new ProfileItem(R.string.personal_profile,
				R.drawable.icon_personal_profile,
				R.integer.profile_item_tag_personal_profile));
		itemList.add(group);
		
		
		/** 第二组：联系人（主页没有联系人标签时才显示） */
		if (!MainTabUtil.isContainsThisTab(context, MainTabItemTag.CONTACT)) {
			group = new ArrayList<ProfileItem>();
			group.add(new ProfileItem(R.string.item_contact,
					R.drawable.item_contact,
					R.integer.profile_item_tag_contact));
			itemList.add(group);
		}
		
		/** 第三组 ：钱包 */
		if (AppConfig.IS_SUPPORT_WALLET) {
			group = new ArrayList<ProfileItem>();
			group.add(new ProfileItem(R.string.wallet,
					R.drawable.icon_user_info_wallet,
					R.integer.profile_item_tag_wallet));
			itemList.add(group);
		}
		
		
		/** 第四组：消息通知 */
		group = new ArrayList<ProfileItem>();
		group.add(new ProfileItem(R.string.at_me,
				R.drawable.icon_user_info_atme,
				R.integer.profile_item_tag_atme));
		group.add(new ProfileItem(R.string.comment,
				R.drawable.icon_user_info_comment,
				R.integer.profile_item_tag_comment));
		group.add(new ProfileItem(R.string.like,
				R.drawable.icon_user_info_like,
				R.integer.profile_item_tag_like));
		group.add(new ProfileItem(R.string.notification,
				R.drawable.icon_user_info_notification,
				R.integer.profile_item_tag_notification));
		itemList.add(group);
		
		
		/** 第五组：课堂、服务、群组 */
		group = new ArrayList<ProfileItem>();
		group.add(new ProfileItem(R.string.my_classroom,
				R.drawable.icon_user_info_classroom,
				R.integer.profile_item_tag_classroom));
		
		group.add(new ProfileItem(R.string.my_service,
				R.drawable.icon_user_info_serving,
				R.integer.profile_item_tag_serving));
		group.add(new ProfileItem(R.string.my_group,
				R.drawable.icon_user_info_group,
				R.integer.profile_item_tag_group));
		itemList.add(group);
		
		/** 云盘 */
		if (AppConfig.IS_SUPPORT_CLOUD_DISK) {
			group = new ArrayList<ProfileItem>();
			group.add(new ProfileItem(R.string.cloud_disk,
					R.drawable.icon_user_info_cloud_disk,
					R.integer.profile_item_tab_cloud_disk));
			itemList.add(group);
		}
		
		
		// 草稿箱
		group = new ArrayList<ProfileItem>();
		group.add(new ProfileItem(R.string.drafts,
				R.drawable.icon_user_info_draft,
				R.integer.profile_item_tag_draft));
		itemList.add(group);
	}
}
