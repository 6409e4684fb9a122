/*
 * Sends one classroom message in the background. It first stores the pending message locally, then
 * uploads any attached pictures and calls the classroom publish API. On success it replaces the
 * local record with the messages the server returned. On any exception it marks the message failed
 * and stores it. Either way it posts an insert-or-update event with the classroom and the affected
 * messages so the UI refreshes. setClassroom and setClassroomMessage must be called before the job
 * runs.
 */
package com.talnetec.immc.ui.message.publlish;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.ClassroomBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.global.BaseJob;
import com.talnetec.immc.local.data.ClassroomDao;
import com.talnetec.immc.local.data.ClassroomMessageDao;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.ui.message.event.InsertOrUpdateClassroomAndClassroomMessageEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishClassRoomMessageJob extends BaseJob {
	private static final long serialVersionUID = 1L;

	private ClassroomDao classroomDao;
	private ClassroomMessageDao classroomMessageDao;

	private Classroom classroom;
	private ClassroomMessage classroomMessage;

	/**
	 * The DAO singletons are fetched when the job is built, and the group string is handed to
	 * BaseJob.
	 */
	public PublishClassRoomMessageJob(String group) {
		super(group);

		classroomDao = ClassroomDao.getInstance();
		classroomMessageDao = ClassroomMessageDao.getInstance();
	}

	public PublishClassRoomMessageJob() {
		this("publish_classroomMessage_job");
	}

	@Override
	public void onAdded() {
		super.onAdded();
		App.Logger.e(group, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {

		try {
			// The make date is kept strictly after the latest stored message: with latest 1000, a
			// date of 1000 or 1003 becomes 1005, and 1006 stays as is. If the latest stored
			// message is this same message, as on a resend, its date equals latestCmMtime and
			// moves 5 later.
			ClassroomMessage latestCm = classroomMessageDao
					.getLastServingMessage(classroom.getId());
			long latestCmMtime = (latestCm == null ? 0 : latestCm
					.getMakeDate());
			if (classroomMessage.getMakeDate() <= latestCmMtime) {
				classroomMessage.setMakeDate(latestCmMtime + 5);
			}

			// The pending state is saved before any network call, so it is on disk even if the
			// upload or publish throws.
			classroomDao.insertOrUpdateServing(classroom);
			classroomMessageDao.insertOrUpdateServingMessage(classroomMessage,
					classroom.getId());

			// Picture uploads happen here, and an upload exception skips the publish and goes to
			// the failure branch.
			String targetPicJsonArray = genTargetPicJsonArrayStr(classroomMessage
					.getAttachPics());

			List<ClassroomMessage> smList = ClassroomBiz.publish(
					classroom.getId(), classroom.getOrgId(),
					classroomMessage.getContent(), targetPicJsonArray);
			// Only type-0 entries get the local cacheId and status 0; any other entries in the
			// response are stored as returned.
			for (ClassroomMessage sm : smList) {
				if (sm.getType() == 0) {
					sm.setCacheId(classroomMessage.getCacheId());
					sm.setSendStatus(0);
				}
			}

			// The last returned message becomes the classroom's last message; an empty response
			// throws here and the message is marked failed below.
			classroom.setLastMessage(smList.get(smList.size() - 1));
			classroomDao.insertOrUpdateServing(classroom);
			classroomMessageDao.insertOrUpdateServingMessages(smList,
					classroom.getId());

			EventBus.getDefault().post(
					new InsertOrUpdateClassroomAndClassroomMessageEvent(
							classroom, smList));

		} catch (Exception e) {
			App.Logger.e("", "", e);

			// Status 1 marks the send as failed, and the message keeps its local id and cacheId so
			// a later resend updates the same record.
			classroomMessage.setSendStatus(1);
			classroom.setLastMessage(classroomMessage);
			classroomDao.insertOrUpdateServing(classroom);
			classroomMessageDao.insertOrUpdateServingMessage(classroomMessage,
					classroom.getId());

			List<ClassroomMessage> sms = new ArrayList<>();
			sms.add(classroomMessage);

			EventBus.getDefault().post(
					new InsertOrUpdateClassroomAndClassroomMessageEvent(
							classroom, sms));
		}
	}

	private String genTargetPicJsonArrayStr(List<AttachPic> attachPics)
			throws BizFailure, ZYException {
		// With no pictures the API gets an empty JSON array string.
		if (attachPics == null || attachPics.size() == 0) {
			return "[]";
		} else {
			String targetPicJsonArray = "[";

			for (AttachPic attachPic : attachPics) {
				String picPath = attachPic.getPicUrl();
				// A missing JSON string means the picture is not uploaded yet; the stored result
				// lets a retry upload only the rest, e.g. with two pictures where the first
				// succeeded before a failure, only the second is sent again.
				if (attachPic.getJsonString() == null) {
					if (picPath.startsWith(LoadImageUtil.PREFIX_FILE)) {
						// replace removes every occurrence of the prefix, not just the leading
						// one.
						picPath = picPath.replace(LoadImageUtil.PREFIX_FILE, "");
					}
					attachPic.setJsonString(WeiboBiz.uploadPic(new File(picPath))
							.getJsonString());
				}
				// Each JSON string is appended raw with a trailing comma, e.g. "[" then "{a},"
				// then "{b},".
				targetPicJsonArray += (attachPic.getJsonString() + ",");
			}

			// Dropping the final comma turns "[{a},{b}," into "[{a},{b}", and the closing bracket
			// is added on return.
			if (targetPicJsonArray.length() > 1) {
				targetPicJsonArray = targetPicJsonArray.substring(0,
						targetPicJsonArray.length() - 1);
			}

			return targetPicJsonArray + "]";
		}
	}

	public void setClassroom(Classroom classroom) {
		this.classroom = classroom;
	}

	public void setClassroomMessage(ClassroomMessage classroomMessage) {
		this.classroomMessage = classroomMessage;
	}
}
