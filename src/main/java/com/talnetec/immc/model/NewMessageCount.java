/*
 * Holds the unread counters for the current user. update() replaces all of them at once from a
 * freshly parsed instance, and the counters are then zeroed or stepped locally as the user views
 * items. getCountByType folds the raw counters into the four CountType groups, and
 * per-organization weibo counts live in OrgWeiboCount entries. update() and the methods that walk
 * the list are synchronized on this object; the single-counter mutators are not.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 新消息计数（UserApi/countNew 的返回）。各项 updateXxxCount 表示用户已查看，将该项清零。
 */
public class NewMessageCount extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * “我的”页面中提示的几类新消息
	 */
	public enum CountType {
		NOTIFICATION, COMMENT, ATME, LIKE
	}

	@SerializedName("atme")
	private int atMeCount;

	@SerializedName("weibo_comment")
	private int weiboCommentCount;

	@SerializedName("app_comment")
	private int appCommentCount;

	@SerializedName("like")
	private int likeCount;

	@SerializedName("common_group")
	private int commonGroupMsgCount;

	@SerializedName("group_apply")
	private int groupApplyMsgCount;

	@SerializedName("group_invite")
	private int groupInviteMsgCount;

	@SerializedName("follow")
	private int followMsgCount;

	@SerializedName("app_message")
	private int appMessageCount;

	@SerializedName("freshman")
	private int freshmanCount;

	@SerializedName("last_weibo_avatar")
	private String lastWeiboAvatar;

	@SerializedName("weibo")
	private List<OrgWeiboCount> orgWeiboCounts = new ArrayList<OrgWeiboCount>();

	/**
	 * 用服务器返回的最新计数替换当前计数
	 */
	public synchronized void update(NewMessageCount newCount) {
		if (newCount == null) {
			return;
		}
		atMeCount = newCount.atMeCount;
		weiboCommentCount = newCount.weiboCommentCount;
		appCommentCount = newCount.appCommentCount;
		likeCount = newCount.likeCount;
		commonGroupMsgCount = newCount.commonGroupMsgCount;
		groupApplyMsgCount = newCount.groupApplyMsgCount;
		groupInviteMsgCount = newCount.groupInviteMsgCount;
		followMsgCount = newCount.followMsgCount;
		appMessageCount = newCount.appMessageCount;
		freshmanCount = newCount.freshmanCount;
		lastWeiboAvatar = newCount.lastWeiboAvatar;
		// A missing weibo array becomes an empty list, so this path never leaves the list null.
		// The new list is taken by reference, not copied.
		orgWeiboCounts = newCount.orgWeiboCounts != null ? newCount.orgWeiboCounts
				: new ArrayList<OrgWeiboCount>();
	}

	public int getCountByType(CountType type) {
		switch (type) {
		case NOTIFICATION:
			// Example: common 1, apply 2, invite 0, follow 3, app 0 and freshman 1 give
			// NOTIFICATION 7. Neither the avatar nor the per-organization weibo counts feed any
			// type.
			return commonGroupMsgCount + groupApplyMsgCount + groupInviteMsgCount
					+ followMsgCount + appMessageCount + freshmanCount;
		case COMMENT:
			return weiboCommentCount + appCommentCount;
		case ATME:
			return atMeCount;
		case LIKE:
			return likeCount;
		// A null type throws NullPointerException at the switch, so only an unlisted constant
		// would reach here.
		default:
			return 0;
		}
	}

	public int getWeiboCommentCount() {
		return weiboCommentCount;
	}

	public int getAppCommentCount() {
		return appCommentCount;
	}

	public String getLastWeiboAvatar() {
		return lastWeiboAvatar;
	}

	/**
	 * 所有组织的新微博数之和
	 */
	public synchronized int getAllWeiboCount() {
		int count = 0;
		// Adds up every entry; entries of 2 and 5 give 7, and an empty or null list gives 0.
		if (orgWeiboCounts != null) {
			for (OrgWeiboCount owc : orgWeiboCounts) {
				count += owc.count;
			}
		}
		return count;
	}

	public synchronized int getWeiboCountByOrgId(int orgId) {
		if (orgWeiboCounts != null) {
			for (OrgWeiboCount owc : orgWeiboCounts) {
				// Returns the first matching entry's count, or 0 when no entry has this orgId.
				if (owc.orgId == orgId) {
					return owc.count;
				}
			}
		}
		return 0;
	}

	public synchronized void updateWeiboCountByOrgId(int orgId) {
		if (orgWeiboCounts != null) {
			// Unlike the getter, this zeroes every entry with this orgId, not just the first.
			for (OrgWeiboCount owc : orgWeiboCounts) {
				if (owc.orgId == orgId) {
					owc.count = 0;
				}
			}
		}
	}

	public void updateAtMeCount() {
		atMeCount = 0;
	}

	public void updateWeiboCommentCount() {
		weiboCommentCount = 0;
	}

	public void updateAppCommentCount() {
		appCommentCount = 0;
	}

	public void updateLikeCount() {
		likeCount = 0;
	}

	public void updateCommonGroupMsgCount() {
		commonGroupMsgCount = 0;
	}

	public void updateFollowMsgCount() {
		followMsgCount = 0;
	}

	public void updateAppMessageCount() {
		appMessageCount = 0;
	}

	/**
	 * Increments have no upper bound, while every reduce method stops at 0, so they never make a
	 * counter negative.
	 */
	public void increaseGroupApplyMsgCount() {
		groupApplyMsgCount++;
	}

	public void reduceGroupApplyMsgCount() {
		if (groupApplyMsgCount > 0) {
			groupApplyMsgCount--;
		}
	}

	public void reduceGroupInviteMsgCount() {
		if (groupInviteMsgCount > 0) {
			groupInviteMsgCount--;
		}
	}

	public void increaseFreshmanCount() {
		freshmanCount++;
	}

	public void reduceFreshmanCount() {
		if (freshmanCount > 0) {
			freshmanCount--;
		}
	}

	/**
	 * 某组织的新微博数。请求时只发送 company_id 与 since_id（本地已有的最大微博 id），返回时带上 count。
	 */
	public static class OrgWeiboCount extends BaseModel {

		private static final long serialVersionUID = 1L;

		@Expose
		@SerializedName("company_id")
		private int orgId;

		@Expose
		@SerializedName("since_id")
		private int sinceId;

		@SerializedName("count")
		private int count;

		public OrgWeiboCount(int orgId, int sinceId) {
			this.orgId = orgId;
			this.sinceId = sinceId;
		}
	}
}
