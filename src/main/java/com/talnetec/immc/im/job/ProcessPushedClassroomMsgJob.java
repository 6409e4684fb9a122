package com.talnetec.immc.im.job;

import com.talnetec.immc.api.biz.ClassroomBiz;
import com.talnetec.immc.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.ClassroomDao;
import com.talnetec.immc.local.data.ClassroomMessageDao;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.ui.message.event.InsertOrUpdateClassroomAndClassroomMessageEvent;
import com.talnetec.immc.ui.teaching.event.ShowPushedMessageNotificationEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 处理服务器推送的班级消息
 */
public class ProcessPushedClassroomMsgJob extends BaseProcessPushedMsgJob {

	private static final long serialVersionUID = 1L;
	private List<ClassroomMessage> cmList;
	private int classroomId;

	public ProcessPushedClassroomMsgJob(String type, boolean notificationEnable,
			boolean soundEnable) {
		super("process_pushed_classroomMsg_job", type, notificationEnable, soundEnable);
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
		
		IMRelatedActivityStatus ias = IMRelatedActivityStatusManager.getInstance().getClassroomStatus();
		
		if (cmList != null && cmList.size() > 0) {
			ClassroomMessageDao.getInstance().insertOrUpdateServingMessages(
					cmList, classroomId);
		}
		Classroom classRoom;
		int unReadClassroomMsgCount;

		classRoom = ClassroomDao.getInstance().getServingById(classroomId);

		if (classRoom == null) {
			unReadClassroomMsgCount = 0;
		} else {
			unReadClassroomMsgCount = classRoom.getNewMessageCount();
		}

		if (type.equals("update_course")) {
			classRoom = ClassroomBiz.retrieveServingById(classroomId);
		} else {
			if (classRoom == null) { // 如果本地不具有该班级的数据，那就通过服务器获取
				classRoom = ClassroomBiz.retrieveServingById(classroomId);
			}
		}
		if (cmList != null && cmList.size() > 0) {
			classRoom.setLastMessage(cmList.get(cmList.size() - 1));
			classRoom.setNewMessageCount(cmList.size() + unReadClassroomMsgCount);
		} else {
			if (classRoom.getLastMessage() == null) {
				classRoom.setLastMessage(ClassroomMessageDao.getInstance()
						.getLastServingMessage(classroomId));
			}
			classRoom.setNewMessageCount(unReadClassroomMsgCount);
		}
		
		if (ias.isOpen() && ias.getCurGroupId().equals(classroomId + "")) { // 当前正显示的班级
			classRoom.setNewMessageCount(0);
		}
		ClassroomDao.getInstance().insertOrUpdateServing(classRoom);
		
		
		EventBus.getDefault().post(
				new InsertOrUpdateClassroomAndClassroomMessageEvent(classRoom,
						cmList).setClassroomParamsHasChanged(type
						.equals("update_course")));
		if (!type.equals("update_course")) {
			// 是否需要提示
			if (AppLocalCache.getGlobalMessageIfNotify() && AppLocalCache.getClassroomIfNotify(classroomId)) {
				EventBus.getDefault().post(
						new ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType.CLASSROOM, cmList,
								notificationEnable, soundEnable));
				
			}
		}
	
	}

	public void setCmList(List<ClassroomMessage> cmList) {
		this.cmList = cmList;
	}

	public void setClassroomId(int classroomId) {
		this.classroomId = classroomId;
	}
	
}
