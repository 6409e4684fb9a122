/*
 * Builds a meeting message from the input box or the picked images and queues it for sending; it
 * can also resend a given message after a confirm dialog. setEdtContent and setMeeting must be
 * called first, since doPubllish reads both. A new message is marked pending and becomes the
 * meeting's last message. A PublishMeetingMessageJob is then added to the meeting job manager, and
 * an event is posted so the message appears before the network send finishes.
 */
package com.talnetec.immc.ui.message.publlish;

import android.content.Context;
import android.widget.EditText;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.R;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MeetingMessage;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PublishMeetingMessageHelper {

	private Context context;

	private EditText edtContent;
	private Meeting meeting;
	private ArrayList<IImage> addedTempImagelist=new ArrayList<IImage>();

	public PublishMeetingMessageHelper(Context context) {
		this.context = context;
	}

	public void publish() {
		publish(null);
	}

	public void publish(final MeetingMessage sm) {
		if (!NetworkDetector.isNetworkAvailable(context)) {
			App.Logger.t(context, R.string.network_not_available);
			// Offline, the picked images are cleared and nothing is queued.
			addedTempImagelist.clear();
			return;
		}

		// Only a resend asks for confirmation; the OK button starts the same doPubllish path.
		if (sm != null) {
			// 消息重发
			new PromptOkCancel(context) {
				@Override
				protected void onOk() {
					doPubllish(sm);
				}
			}.show(R.string.prompt, R.string.confirm_resend_message);
		} else {
			doPubllish(sm);
		}
	}

	private void doPubllish(MeetingMessage sm) {
		SoftInputUtil.hideSoftKeyboard(edtContent);

		PublishMeetingMessageJob job = new PublishMeetingMessageJob();
		// This must be read before sm is replaced by a new message.
		boolean isResend = sm != null;

		if (sm == null) {
			sm = new MeetingMessage();

			// The generated value is both id and cacheId; the job puts this cacheId on the
			// server's type-0 reply so the reply replaces the pending row.
			int smId = StringUtil.genMinusUniqueId();
			sm.setId(smId);
			sm.setCacheId(smId);
			sm.setServingId(meeting.getId());
			sm.setType(0);
			User user = App.getCurrentUser();
			sm.setMaker(user.getId());
			sm.setMakerName(user.getUserName());
			sm.setMakerFace(user.getFace());
			// Time is stored in seconds; the job may move it forward to keep ordering.
			sm.setMakeDate(System.currentTimeMillis() / 1000);
			// Picked images take priority: the content becomes the pic string and the typed text
			// is dropped.
			if (addedTempImagelist.size() > 0) {
				sm.setAttachPics(genAttachPics());
				sm.setContent(context.getString(R.string.pic));
			} else {
				sm.setContent(edtContent.getText().toString().trim());
			}
		}

		// Status 2 means pending until the job sets 0 on success or 1 on failure.
		sm.setSendStatus(2);
		meeting.setLastMessage(sm);
		meeting.setModifyTime(System.currentTimeMillis() / 1000);

		job.setMeeting(meeting);
		job.setMeetingMessage(sm);
		// The job manager's id for the queued job is saved on the message.
		sm.setJobId(JobManagerHolder.getInstance()
				.getPublishMettingMessageJobManager().addJob(job));

		List<MeetingMessage> sms = new ArrayList<>();
		sms.add(sm);
		EventBus.getDefault().post(new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting, sms));

		// Only a new send clears the text and images; a resend keeps the current draft.
		if (!isResend) {
			edtContent.setText("");
			addedTempImagelist.clear();
		}
	}

	private ArrayList<AttachPic> genAttachPics() {
		ArrayList<AttachPic> pictures = new ArrayList<>();
		for (IImage ati : addedTempImagelist) {
			String path = ati.getDisplayPath();
			// The same display path goes into all three AttachPic fields, and the job later reads
			// getPicUrl to upload it.
			pictures.add(new AttachPic(path, path, path));
		}
		return pictures;
	}

	public void setEdtContent(EditText edtContent) {
		this.edtContent = edtContent;
	}

	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
	}

	/**
	 * Because the helper clears this list, the list the caller passes in is emptied after each
	 * send.
	 */
	public void setAddedTempImagelist(ArrayList<IImage> addedTempImagelist) {
		this.addedTempImagelist = addedTempImagelist;
	}

	public ArrayList<IImage> getAddedTempImagelist() {
		return addedTempImagelist;
	}
}
