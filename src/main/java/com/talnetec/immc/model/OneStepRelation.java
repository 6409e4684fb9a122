/*
 * Message-group entry for a one-step relation. It adds Gson-parsed server fields and a local
 * deletion flag to MessageGroup. The display methods build the list row: the title from name, the
 * time and send status from the latest message, and the preview from a saved draft first, then the
 * latest message. Unread reset and notification lookup are both keyed by the string id.
 */
package com.talnetec.immc.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.OneStepRelationDao;

/**
 * 一步关系（按组织关系自动建立的消息组，如某班级、某院系）。id 为字符串形式的关系 id。
 */
public class OneStepRelation extends MessageGroup {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("icon")
	private String icon;

	@SerializedName("latest_message")
	private OneStepRelationMessage latestMessage;

	/**
	 * 本地删除标记（从消息列表中移除）
	 */
	private boolean isDel;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public OneStepRelationMessage getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(OneStepRelationMessage latestMessage) {
		this.latestMessage = latestMessage;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	/**
	 * 把本地保存的参数（未读数、修改时间、最新消息、删除标记）带到从服务器取得的新关系中
	 */
	public void updateExtraParam(OneStepRelation local) {
		// Call this on the newly fetched object with the stored one, so a server refresh keeps the
		// unread count, ordering time, latest message and deletion flag.
		unreadCount = local.unreadCount;
		modifyTime = local.modifyTime;
		latestMessage = local.latestMessage;
		isDel = local.isDel;
	}

	@Override
	public void resetNewMessageCache() {
		OneStepRelationDao.getInstance().resetUnreadCount(id);
	}

	@Override
	public long getModifyTime() {
		// The latest message's mtime wins. Otherwise modifyTime is used, and if that is 0, the
		// current time in seconds (5250 ms gives 5).
		return latestMessage != null ? latestMessage.getMtime()
				: modifyTime == 0 ? System.currentTimeMillis() / 1000 : modifyTime;
	}

	@Override
	public String getGroupTitle() {
		return name;
	}

	@Override
	public String getLatestMessageContent() {
		String latestMessageContent = "";
		String messageCache = AppLocalCache.getMessageCache(
				MessageGroupDraftCategory.ONE_STEP_RELATION.getValue(), id);
		// A non-empty draft wins and gets the draft prefix. An empty string means there is neither
		// a draft nor a latest message.
		if (!TextUtils.isEmpty(messageCache)) {
			latestMessageContent = App.getAppContext().getString(R.string.draft) + messageCache;
		} else if (latestMessage != null) {
			// The current user's own messages get the "me" prefix; other senders show their name
			// and a full-width colon.
			if (latestMessage.getFromUid() == App.getCurrentUser().getId()) {
				latestMessageContent = App.getAppContext().getString(R.string.me)
						+ latestMessage.getContent();
			} else {
				latestMessageContent = latestMessage.getFromUname() + "："
						+ latestMessage.getContent();
			}
		}
		return latestMessageContent;
	}

	@Override
	public String getGroupIcon() {
		return icon;
	}

	@Override
	public boolean notificationIsOpened() {
		return AppLocalCache.getOneStepRelationIfNotify(id);
	}

	@Override
	public int getLatestMessageSendStatus() {
		return latestMessage != null ? latestMessage.getSendStatus() : 0;
	}

	/**
	 * 关系 id 相同即为同一关系
	 */
	@Override
	public boolean equals(Object o) {
		// Two relations whose ids are both null compare equal.
		if (!(o instanceof OneStepRelation)) {
			return false;
		}
		String otherId = ((OneStepRelation) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}
}
