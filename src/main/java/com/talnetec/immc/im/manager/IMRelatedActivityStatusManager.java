/*
 * Singleton keeping one status object per kind of IM screen: screens push their state through
 * update, and jobs read it through the getters, e.g. to decide whether a pushed course message
 * counts as unread.
 */
package com.talnetec.immc.im.manager;

import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.im.model.IMRelatedActivityStatus.IMRelatedActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * 记录各个即时通讯相关页面（私信、服务号、会议、课堂、关系、课程）当前的状态：是否打开、是否在前台、
 * 显示的是哪个组。收到推送时据此决定是否累加未读数、是否弹出通知。
 */
public class IMRelatedActivityStatusManager {

	private static IMRelatedActivityStatusManager instance;

	/**
	 * Filled with an entry for every enum value in the constructor, so get never returns null and
	 * the getters always give a status.
	 */
	private final Map<IMRelatedActivity, IMRelatedActivityStatus> statusMap =
			new EnumMap<IMRelatedActivity, IMRelatedActivityStatus>(IMRelatedActivity.class);

	private IMRelatedActivityStatusManager() {
		for (IMRelatedActivity activity : IMRelatedActivity.values()) {
			statusMap.put(activity, new IMRelatedActivityStatus(activity));
		}
	}

	public static synchronized IMRelatedActivityStatusManager getInstance() {
		if (instance == null) {
			instance = new IMRelatedActivityStatusManager();
		}
		return instance;
	}

	/**
	 * 用页面发来的状态更新同类页面的状态
	 */
	public void update(IMRelatedActivityStatus status) {
		if (status == null || status.getImRelatedActivity() == null) {
			return;
		}
		// The stored object is updated in place, not replaced, so a status obtained earlier from a
		// getter sees the new values.
		statusMap.get(status.getImRelatedActivity()).update(status);
	}

	public IMRelatedActivityStatus getPersonalLetterStatus() {
		return statusMap.get(IMRelatedActivity.PL);
	}

	public IMRelatedActivityStatus getServingStatus() {
		return statusMap.get(IMRelatedActivity.SERVING);
	}

	public IMRelatedActivityStatus getMeetingStatus() {
		return statusMap.get(IMRelatedActivity.MEETING);
	}

	public IMRelatedActivityStatus getClassroomStatus() {
		return statusMap.get(IMRelatedActivity.CLASSROOM);
	}

	public IMRelatedActivityStatus getOneStepRelationStatus() {
		return statusMap.get(IMRelatedActivity.ONE_STEP_RELATION);
	}

	public IMRelatedActivityStatus getTcourseStatus() {
		return statusMap.get(IMRelatedActivity.T_COURSE);
	}
}
