/*
 * Builds an outgoing message for a one-step relation and hands it to a background job queue. It
 * draws on the compose state a screen has gathered: the text field, picked images, recorded audio
 * and a chosen cloud file. The screen sets these through the setters and then calls publish; with
 * no argument a new message is built, and with a stored message the user is asked to confirm a
 * resend. doPubllish marks the message pending, makes it the group's latest, queues a
 * PublishOneStepRelationMessageJob and posts an insert-or-update event, so the list shows the
 * message before the upload finishes. After a new send the compose state is reset.
 */
package com.talnetec.immc.ui.message.publlish;

import android.content.Context;
import android.widget.EditText;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.R;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.OneStepRelationMessage;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;
import com.talnetec.immc.util.audio.ZYAudio;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PublishOneStepRelationMessageHelper {
	private Context context;
	private EditText edtContent;
	private OneStepRelation msgGroup;
	/**
	 * Images picked for the next message. The getter returns this same list, so callers can add to
	 * it directly. It is cleared after each new send or when the network is down.
	 */
	private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>();
	private ZYAudio audioFile;
	private CloudNode cloudFile;
	private AttachVideo videoFile;

	public PublishOneStepRelationMessageHelper(Context context,
			OneStepRelation msgGroup) {
		this.context = context;
		this.msgGroup = msgGroup;
	}

	public void publish() {
		publish(null);
	}

	public void publish(final OneStepRelationMessage msg) {
		// With no network nothing is queued: the recorded audio and picked images are dropped,
		// while the typed text and cloud file stay.
		if (!NetworkDetector.isNetworkAvailable(context)) {
			App.Logger.t(context, R.string.network_not_available);

			audioFile = null;
			addedTempImagelist.clear();

		} else {

			// A message passed in is a resend, so doPubllish runs only from the confirmation
			// dialog's OK callback.
			if (msg != null) {
				new PromptOkCancel(context) {

					@Override
					protected void onOk() {
						doPubllish(msg);

					}
				}.show(R.string.prompt, R.string.confirm_resend_message);
			} else {
				doPubllish(msg);
			}
		}
	}

	private void doPubllish(OneStepRelationMessage msg) {
		boolean isResend = msg != null;

		if (msg == null) {
			msg = new OneStepRelationMessage();
			// The same generated id serves as message id and cache id; the job copies the cache id
			// onto the server's reply.
			int plId = StringUtil.genMinusUniqueId();
			msg.setRelationId(this.msgGroup.getId());
			msg.setMessageId(plId);
			msg.setCacheMessageId(plId);

			User user = App.getCurrentUser();
			msg.setFromUid(user.getId());
			msg.setFromFace(user.getFace());
			msg.setFromUname(user.getUserName());

			msg.setType(1);
			msg.setMtime(System.currentTimeMillis() / 1000);

			// Only one kind of content goes into a message, checked in this order: audio, then
			// images, then cloud file, then typed text. For example, with audio and two images
			// both set, only the audio is sent and the images are cleared afterwards.
			if (audioFile != null) {
				msg.setAudio(audioFile);
				msg.setContent(context.getString(R.string.voice));
			} else if (addedTempImagelist.size() > 0) {
				msg.setAttachPictures(genAttachPics());
				msg.setContent(context.getString(R.string.pic));
			} else if (cloudFile != null) {
				msg.setCloudFile(cloudFile);
				msg.setContent(context.getString(R.string.file));
			} else {
				// edtContent must have been set before a new send, since this branch and the reset
				// below use it.
				msg.setContent(edtContent.getText().toString().trim());
			}

		}

		// Set on new and resent messages alike before queuing; the job sets status 1 if sending
		// throws.
		msg.setSendStatus(2);

		msgGroup.setLatestMessage(msg);
		PublishOneStepRelationMessageJob job = new PublishOneStepRelationMessageJob();

		job.setMsg(msg);
		job.setMsgGroup(msgGroup);

		msg.setJobId(JobManagerHolder.getInstance()
				.getPublishOneStepRelationMessageJobManager().addJob(job));

		// Posted right after queuing so the pending message shows before the job runs.
		EventBus.getDefault().post(
				new InsertOrUpdateOneStepRelationAndMessageEvent(msgGroup, msg));
		// A resend takes its content from the stored message, so the editor and attachments are
		// left as they are.
		if (!isResend) {
			edtContent.setText("");
			audioFile = null;
			addedTempImagelist.clear();
			cloudFile = null;
		}

	}

	/**
	 * Each picked image's display path is passed for all three AttachPic arguments; the job
	 * uploads these local paths later.
	 */
	private ArrayList<AttachPic> genAttachPics() {
		ArrayList<AttachPic> pictures = new ArrayList<AttachPic>();
		for (IImage ati : addedTempImagelist) {
			String path = ati.getDisplayPath();
			pictures.add(new AttachPic(path, path, path));
		}
		return pictures;
	}

	public EditText getEdtContent() {
		return edtContent;
	}

	public void setEdtContent(EditText edtContent) {
		this.edtContent = edtContent;
	}

	public OneStepRelation getPlMessage() {
		return msgGroup;
	}

	public void setPlMessage(OneStepRelation plMessage) {
		this.msgGroup = plMessage;
	}

	public ArrayList<IImage> getAddedTempImagelist() {
		return addedTempImagelist;
	}

	public void setAddedTempImagelist(ArrayList<IImage> addedTempImagelist) {
		this.addedTempImagelist = addedTempImagelist;
	}

	public AttachVideo getVideoFile() {
		return videoFile;
	}

	public void setVideoFile(AttachVideo videoFile) {
		this.videoFile = videoFile;
	}

	public ZYAudio getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(ZYAudio audioFile) {
		this.audioFile = audioFile;
	}

	public void setCloudFile(CloudNode cloudFile) {
		this.cloudFile = cloudFile;
	}

}
