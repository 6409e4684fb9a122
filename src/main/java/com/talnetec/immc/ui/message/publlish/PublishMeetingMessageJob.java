/*
 * Sends one meeting message in the background. It saves the pending message, uploads the pictures
 * the message still needs, and calls the meeting publish API. It then stores the server's messages
 * in place of the pending one, or, if anything throws, stores the message as failed. Both branches
 * post an insert-or-update event for the meeting. The meeting and the message must be set before
 * the job runs.
 */
package com.talnetec.immc.ui.message.publlish;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.MeetingBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.global.BaseJob;
import com.talnetec.immc.local.data.MeetingDao;
import com.talnetec.immc.local.data.MeetingMessageDao;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MeetingMessage;
import com.talnetec.immc.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishMeetingMessageJob extends BaseJob {
	private static final long serialVersionUID = 1L;

	private MeetingDao meetingDao;
	private MeetingMessageDao meetingMessageDao;

	private Meeting meeting;
	private MeetingMessage meetingMessage;

	/**
	 * The DAO singletons are looked up once per job, and the group is passed to BaseJob.
	 */
	public PublishMeetingMessageJob(String group) {
		super(group);

		meetingDao = MeetingDao.getInstance();
		meetingMessageDao = MeetingMessageDao.getInstance();
	}

	public PublishMeetingMessageJob() {
		this("publish_meetingMessage_job");
	}

	@Override
	public void onAdded() {
		super.onAdded();
		App.Logger.e(group, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {

		try {
			// Ensures ordering after the newest stored message: a latest date of 2000 turns a date
			// of 1998 or 2000 into 2005. A resend whose own row is the newest also moves 5 seconds
			// later.
			MeetingMessage latestMm = meetingMessageDao
					.getLastServingMessage(meeting.getId());
			long latestMmMtime = (latestMm == null ? 0 : latestMm
					.getMakeDate());
			if (meetingMessage.getMakeDate() <= latestMmMtime) {
				meetingMessage.setMakeDate(latestMmMtime + 5);
			}

			// The meeting and the pending message are written before the network work, so a crash
			// or failure leaves a local record.
			meetingDao.insertOrUpdateServing(meeting);
			meetingMessageDao.insertOrUpdateServingMessage(meetingMessage,
					meeting.getId());

			// Picture uploads happen before publishing, and an upload exception goes to the
			// failure branch without publishing.
			String targetPicJsonArray = genTargetPicJsonArrayStr(meetingMessage
					.getAttachPics());

			List<MeetingMessage> smList = MeetingBiz.publish(
					meeting.getId(), meeting.getOrgId(),
					meetingMessage.getContent(), targetPicJsonArray);
			// Only type-0 replies take the local cacheId and status 0.
			for (MeetingMessage sm : smList) {
				if (sm.getType() == 0) {
					sm.setCacheId(meetingMessage.getCacheId());
					sm.setSendStatus(0);
				}
			}

			// The reply's last element becomes the meeting's last message; an empty reply throws
			// and ends in the failure branch.
			meeting.setLastMessage(smList.get(smList.size() - 1));
			meetingDao.insertOrUpdateServing(meeting);
			meetingMessageDao.insertOrUpdateServingMessages(smList,
					meeting.getId());

			EventBus.getDefault().post(
					new InsertOrUpdateMeetingAndMeetingMessageEvent(
							meeting, smList));

		} catch (Exception e) {
			App.Logger.e("", "", e);

			// Status 1 marks the failure, and the unchanged local ids let a resend overwrite this
			// record.
			meetingMessage.setSendStatus(1);
			meeting.setLastMessage(meetingMessage);
			meetingDao.insertOrUpdateServing(meeting);
			meetingMessageDao.insertOrUpdateServingMessage(meetingMessage,
					meeting.getId());

			List<MeetingMessage> sms = new ArrayList<>();
			sms.add(meetingMessage);

			EventBus.getDefault().post(
					new InsertOrUpdateMeetingAndMeetingMessageEvent(
							meeting, sms));
		}
	}

	private String genTargetPicJsonArrayStr(List<AttachPic> attachPics)
			throws BizFailure, ZYException {
		// A null or empty picture list gives "[]".
		if (attachPics == null || attachPics.size() == 0) {
			return "[]";
		} else {
			String targetPicJsonArray = "[";

			for (AttachPic attachPic : attachPics) {
				String picPath = attachPic.getPicUrl();
				// Pictures that already hold a JSON string from an earlier run are not uploaded
				// again.
				if (attachPic.getJsonString() == null) {
					if (picPath.startsWith(LoadImageUtil.PREFIX_FILE)) {
						picPath = picPath.replace(LoadImageUtil.PREFIX_FILE, "");
					}
					attachPic.setJsonString(WeiboBiz.uploadPic(new File(picPath))
							.getJsonString());
				}
				// Strings are joined with commas and the trailing one is cut below, so "{a},"
				// "{b}," becomes "[{a},{b}]".
				targetPicJsonArray += (attachPic.getJsonString() + ",");
			}

			if (targetPicJsonArray.length() > 1) {
				targetPicJsonArray = targetPicJsonArray.substring(0,
						targetPicJsonArray.length() - 1);
			}

			return targetPicJsonArray + "]";
		}
	}

	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
	}

	public void setMeetingMessage(MeetingMessage meetingMessage) {
		this.meetingMessage = meetingMessage;
	}
}
