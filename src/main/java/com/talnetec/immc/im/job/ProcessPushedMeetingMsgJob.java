package com.talnetec.immc.im.job;

import com.talnetec.immc.api.biz.MeetingBiz;
import com.talnetec.immc.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.MeetingDao;
import com.talnetec.immc.local.data.MeetingMessageDao;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MeetingMessage;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.immc.ui.teaching.event.ShowPushedMessageNotificationEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessPushedMeetingMsgJob extends BaseProcessPushedMsgJob {

	private static final long serialVersionUID = 1L;
	private List<MeetingMessage> mmList;
	private int meetingId;
	private int joinState;

	public ProcessPushedMeetingMsgJob(String type, boolean notificationEnable, boolean soundEnable) {
		super("process_pushed_meetingMsg_job", type, notificationEnable, soundEnable);
	}

	@Override
	public void onAdded() {
		super.onAdded();
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	@Override
	public void onRun() throws Throwable {

		IMRelatedActivityStatus ias = IMRelatedActivityStatusManager.getInstance().getMeetingStatus();

		MeetingDao meetingDao = MeetingDao.getInstance();
		MeetingMessageDao mmDao = MeetingMessageDao.getInstance();

		/* 如果群消息集合不为空 */
		if (mmList != null && mmList.size() > 0) {
			mmDao.insertOrUpdateServingMessages(mmList, meetingId);
		}

		Meeting meeting;
		int unreadMeetingMsgCount;

		meeting = meetingDao.getServingById(meetingId);

		if (meeting == null) {
			unreadMeetingMsgCount = 0;
		} else {
			unreadMeetingMsgCount = meeting.getNewMessageCount();
		}

		/* 如果是删除会议 */
		if (type.equals("delete_meeting")) {
			ExtraAction action = ExtraAction.DELETE_MEETING;
			if (meeting == null) {
				meeting = new Meeting();
				meeting.setId(meetingId);
			}
			meetingDao.deleteServing(meetingId);
			// 删除会议消息
			mmDao.deleteServingMessages(meetingId);
			EventBus.getDefault().post(
					new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting, null)
							.setExtraAction(action));
		} else if (type.equals("join_in_out")) { // 如果只是成员参加状态改变
			ExtraAction action = ExtraAction.CHANGE_MEETING_JOIN_STATE;
			if(meeting == null) { // 本地没有该会议时通过服务器获取
				meeting = MeetingBiz.retrieveServingById(meetingId);
			}
			meeting.setJoinState(joinState);
			meetingDao.insertOrUpdateServing(meeting);
			EventBus.getDefault().post(
					new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting, null)
							.setExtraAction(action));

		} else {
			if (type.equals("update_meeting")) { // 仅仅是更新会议
				meeting = MeetingBiz.retrieveServingById(meetingId);
			} else {
				if (meeting == null) { // 如果本地没有，就通过服务器获取
					meeting = MeetingBiz.retrieveServingById(meetingId);
				}
			}
			if (mmList != null && mmList.size() > 0) {
				meeting.setLastMessage(mmList.get(mmList.size() - 1));
				meeting.setNewMessageCount(mmList.size() + unreadMeetingMsgCount);
			} else {
				if (meeting.getLastMessage() == null) {
					meeting.setLastMessage(mmDao.getLastServingMessage(meetingId));
				}
				meeting.setNewMessageCount(unreadMeetingMsgCount);
			}

			if (ias.isOpen() && ias.getCurGroupId().equals(meetingId + "")) { // 当前正显示的群聊Activity
				meeting.setNewMessageCount(0);
			}
			/* 如果type为"delete_meeting"就不再往数据库里添加会议信息 */
			if (!type.equals("delete_meeting")) {
				meetingDao.insertOrUpdateServing(meeting);
			}

			EventBus.getDefault().post(
					new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting, mmList).setMeetingParamsHasChanged(
							type.equals("update_meeting")));
			if (!type.equals("update_meeting")) {
				// 是否需要提示
				if (AppLocalCache.getGlobalMessageIfNotify() && AppLocalCache.getMeetingIfNotify(meetingId)) {
					Map<String, Object> pushMessage = new HashMap<String, Object>();
					pushMessage.put("type", type);
					pushMessage.put("data", meeting);
					EventBus.getDefault().post(
							new ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType.MEETING, pushMessage,
									notificationEnable, soundEnable));
				}
			}
		}
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public void setMmList(List<MeetingMessage> mmList) {
		this.mmList = mmList;
	}

	public void setJoinState(int state) {
		this.joinState = state;
	}
	
}
