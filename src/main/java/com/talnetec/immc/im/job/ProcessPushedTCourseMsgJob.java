/*
 * Files one pushed course message: it stores the message, finds its course locally or in the
 * joined list, updates the course's latest message, time and unread count, saves the course, then
 * posts an event for the screens and, if allowed, a notification request.
 */
package com.talnetec.immc.im.job;

import com.talnetec.immc.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.TCourseMessageDao;
import com.talnetec.immc.local.data.TCourseMessageGroupDao;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.event.InsertOrUpdateTcourseOrTCourseMsgEvent;
import com.talnetec.immc.ui.teaching.event.ShowPushedMessageNotificationEvent;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;
import com.talnetec.immc.ui.teaching.pref.TeachingPreference;

import de.greenrobot.event.EventBus;

/**
 * 处理教学服务器推送的课程消息: 存入消息表, 更新课程消息组(最新消息, 未读数), 通知界面并提示
 */
public class ProcessPushedTCourseMsgJob extends BaseProcessPushedMsgJob {

	private static final long serialVersionUID = 1L;
	private TCourseMessage courseMessage;

	public ProcessPushedTCourseMsgJob(TCourseMessage courseMessage, String type, boolean notificationEnable, boolean soundEnable) {
		super("process_pushed_tcourse_msg_job", type, notificationEnable, soundEnable);
		this.courseMessage = courseMessage;
	}

	@Override
	public void onRun() throws Throwable {
		long courseId = courseMessage.getCourseId();
		TCourseMessageGroupDao groupDao = TCourseMessageGroupDao.getInstance();
		// The message is saved before the course check, so it stays stored even when the job
		// returns early for a course the user has not joined.
		TCourseMessageDao.getInstance().insertOrUpdateOneCourseMessage(courseMessage);

		TCourse course = groupDao.getCourseByCourseId(courseId);
		if (course == null) { // 本地没有该课程时从服务器获取已加入的课程
			// The loop has no break, so if the list held the id twice the last match would be
			// used.
			for (TCourse joined : TeachingBiz.getJoinedCourseList()) {
				if (joined.getId() == courseId) {
					course = joined;
				}
			}
			if (course == null) { // 未加入的课程的消息不处理
				return;
			}
		}
		course.setLastestMessage(courseMessage);
		course.setMtime(courseMessage.getTimestamp());

		IMRelatedActivityStatus ias = IMRelatedActivityStatusManager.getInstance().getTcourseStatus();
		// getCurGroupId is compared with the course id as text, e.g. "42" against 42 + ""; an open
		// screen showing this course zeroes the count, any other state adds one.
		if (ias != null && ias.isOpen() && ias.getCurGroupId().equals(courseId + "")) { // 当前正显示该课程的消息
			course.setUnReadMessageCount(0);
		} else {
			course.setUnReadMessageCount(course.getUnReadMessageCount() + 1);
		}
		groupDao.insertOrUpdateOneCourse(course);

		EventBus.getDefault().post(new InsertOrUpdateTcourseOrTCourseMsgEvent(course, courseMessage));
		// Both the global switch and this course's own switch must be on; the caller's
		// notification and sound flags are passed along unchanged.
		if (AppLocalCache.getGlobalMessageIfNotify() && TeachingPreference.getCourseMessageIfNotify(courseId)) {
			EventBus.getDefault().post(new ShowPushedMessageNotificationEvent(
					MessageNotificationManager.NotificationType.T_COURSE, courseMessage,
					notificationEnable, soundEnable));
		}
	}
}
