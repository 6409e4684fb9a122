/*
 * Folds several message groups of one category, meetings or classrooms, into a single list entry
 * that acts as a MessageGroup itself. Unread counts are summed over the wrapped groups, the first
 * group in the list supplies the time and latest content shown, and title and icon come from the
 * category. The category also decides which concrete type each wrapped group is cast to when one
 * group's unread count is reset by id.
 */
package com.talnetec.immc.model;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装多个同类别的消息数据的类
 */
public class FoldingMessageWrapper extends MessageGroup {
	private static final long serialVersionUID = 1L;
	/**
	 * 会议类别
	 */
	public static final int CATEGORY_FMW_MEETING = 0;
	/**
	 * 课堂类别
	 */
	public static final int CATEGORY_FMW_CLASSROOM = 1;
	/**
	 * 类别
	 */
	private int category;
	/**
	 * 消息列表队列
	 */
	private List<MessageGroup> messageGroupList = new ArrayList<>();

	public FoldingMessageWrapper() {

	}

	public FoldingMessageWrapper(int category) {
		this.category = category;
	}

	public FoldingMessageWrapper(int category, List<MessageGroup> messageGroupList) {
		this.category = category;
		this.messageGroupList = messageGroupList;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public List<MessageGroup> getMessageGroupList() {
		return messageGroupList;
	}

	public void setMessageGroupList(List<MessageGroup> messageGroupList) {
		this.messageGroupList = messageGroupList;
	}

	/**
	 * Adds each wrapped group's count, so groups holding 2 and 3 new messages give 5; an empty
	 * list gives 0.
	 */
	@Override
	public int getNewMessageCount() {
		int count = 0;
		for (MessageGroup messageGroup : messageGroupList) {
			count += messageGroup.getNewMessageCount();
		}
		return count;
	}

	/**
	 * Every wrapped group must be a Meeting under the meeting category or a Classroom under the
	 * classroom category, or the cast fails; any other category resets nothing.
	 */
	public void resetOneMessageGroupUnreadCountById(int groupId) {
		switch (category) {
		case CATEGORY_FMW_MEETING:
			for (MessageGroup messageGroup : messageGroupList) {
				Meeting meeting = (Meeting) messageGroup;
				if (meeting.getId() == groupId) {
					meeting.resetNewMessageCount();
				}
			}
			break;
		case CATEGORY_FMW_CLASSROOM:
			for (MessageGroup messageGroup : messageGroupList) {
				Classroom classroom = (Classroom) messageGroup;
				if (classroom.getId() == groupId) {
					classroom.resetNewMessageCount();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Compares the category alone, so two wrappers of the same category are equal whatever groups
	 * they hold.
	 */
	@Override
	public boolean equals(Object o) {
		boolean same = false;
		if (o != null && (o instanceof FoldingMessageWrapper)) {
			FoldingMessageWrapper fmw = (FoldingMessageWrapper) o;
			if (fmw.category == category)
				same = true;
		}
		return same;
	}

	public void resetNewMsgCount() {
		for (MessageGroup messageGroup : messageGroupList) {
			messageGroup.resetNewMessageCount();
		}
	}

	/**
	 * Resets each wrapped group's unread count, exactly as resetNewMsgCount does.
	 */
	@Override
	public void resetNewMessageCache() {
		for (MessageGroup messageGroup : messageGroupList) {
			messageGroup.resetNewMessageCount();
		}
	}

	@Override
	public long getModifyTime() {
		// A null or empty list gives 0.
		if (messageGroupList == null || messageGroupList.size() == 0) {
			return 0;
		}
		long modifyTime = messageGroupList.get(0).getModifyTime();
		// A zero time is replaced by the current time in seconds (milliseconds divided by 1000),
		// so the entry shows as just modified.
		if (modifyTime == 0) {
			modifyTime = System.currentTimeMillis() / 1000;
		}
		return modifyTime;
	}

	@Override
	public String getGroupTitle() {
		String title = "";
		switch (category) {
		case CATEGORY_FMW_MEETING:
			title = App.getAppContext().getString(R.string.app_meeting);
			break;
		case CATEGORY_FMW_CLASSROOM:
			title = App.getAppContext().getString(R.string.class_room);
			break;
		default:
			break;
		}
		return title;
	}

	@Override
	public String getLatestMessageContent() {
		String content = "";
		if (messageGroupList != null && messageGroupList.size() != 0) {
			content = messageGroupList.get(0).getLatestMessageContent();
		}
		return content;
	}

	/**
	 * Both known categories share the meeting icon; any other category keeps the default
	 * attachment image, and the result is the drawable prefix followed by the resource id.
	 */
	@Override
	public String getGroupIcon() {
		int iconRes = R.drawable.default_attach_image;
		switch (category) {
		case CATEGORY_FMW_MEETING:
		case CATEGORY_FMW_CLASSROOM:
			iconRes = R.drawable.icon_msg_meeting;
			break;
		default:
			break;
		}
		return LoadImageUtil.PREFIX_DRAWABLE + iconRes;
	}

	@Override
	public boolean notificationIsOpened() {
		return true;
	}

	@Override
	public int getLatestMessageSendStatus() {
		return IMessageGroup.SEND_OK;
	}

}
