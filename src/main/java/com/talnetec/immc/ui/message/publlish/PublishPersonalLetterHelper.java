/*
 * Builds an outgoing personal letter for a letter group from the compose state a screen has set
 * (text field, picked images, audio, cloud file) and queues a PublishPersonalLetterJob for it.
 * publish checks the network, checks that the current user belongs to a type 2 group, and checks
 * that at least one member is chosen. It then sends directly or, for a stored letter, after a
 * resend confirmation. doPubllish fills member ids for a group with a negative id of type 1 or 3,
 * then builds or reuses the letter and marks it pending. It sets the job's recipients and target,
 * queues the job and posts an insert-or-update event. New sends reset the compose state
 * afterwards.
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
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.immc.util.audio.ZYAudio;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PublishPersonalLetterHelper {
	private Context context;
	private EditText edtContent;
	private PLMessage plMessage;
	/**
	 * Picked images; the getter hands out this same list, and it is cleared on a new send or when
	 * the network is down.
	 */
	private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>();
	private ZYAudio audioFile;
	private CloudNode cloudFile;
	private AttachVideo videoFile;

	public PublishPersonalLetterHelper(Context context, PLMessage plMessage) {
		this.context = context;
		this.plMessage = plMessage;
	}

	public void publish() {
		publish(null);
	}

	public void publish(final PersonalLetter pl) {
		// Offline, nothing is queued and only the audio and images are dropped; the text and cloud
		// file stay.
		if (!NetworkDetector.isNetworkAvailable(context)) {
			App.Logger.t(context, R.string.network_not_available);

			audioFile = null;
			addedTempImagelist.clear();

		} else {
			ArrayList<User> members = plMessage.getMemberList();
			// indexOf compares with User.equals, and -1 means the current user is not in the
			// member list.
			int indexOfCurrentUser = members.indexOf(App.getCurrentUser());
			if (plMessage.getType() == 2
					&& indexOfCurrentUser == -1) {
				// 不在该群组内不允许发送
				SoftInputUtil.hideSoftKeyboard(edtContent);
				App.Logger.t(context, R.string.you_are_not_in_this_pl_group);
				return;
			}
			// This check also means genSelectedUidsString always has at least one member to join.
			if (members.size() < 1) {
				// 未选择会话成员不允许发送
				SoftInputUtil.hideSoftKeyboard(edtContent);
				App.Logger.t(context, R.string.please_choose_dialog_members);
				return;
			}

			if (pl != null) {
				new PromptOkCancel(context) {

					@Override
					protected void onOk() {
						doPubllish(pl);

					}
				}.show(R.string.prompt, R.string.confirm_resend_message);
			} else {
				doPubllish(pl);
			}
		}
	}

	private void doPubllish(PersonalLetter pl) {
		int plGroupId = plMessage.getGroupId();
		int plGroupType = plMessage.getType();
		// For a group with a negative id of type 1 or 3, the member ids string is rebuilt from the
		// members before sending.
		if (plGroupId < 0
				&& (plGroupType == 1 || plGroupType == 3)) {
			String idsStr = genMemberIdsByUnderlineForDualGroup(plMessage);

			plMessage.setMemberIds(idsStr);
		}

		boolean isResend = pl != null;
		if (pl == null) {
			pl = new PersonalLetter();
			int plId = StringUtil.genMinusUniqueId();
			pl.setListId(plGroupId);
			pl.setMessageId(plId);
			pl.setCacheMessageId(plId);

			User user = App.getCurrentUser();
			pl.setFromUid(user.getId());
			pl.setFromFace(user.getFace());
			pl.setFromUname(user.getUserName());

			pl.setType(1);
			pl.setMtime(System.currentTimeMillis() / 1000);
			// Type 3 groups also put terminal 2 on the new letter. Audio, images, cloud file and
			// text are then tried in that order, one kind per letter.
			if (plMessage.getType() == 3) {
				pl.setTerminal(2);
			}

			if (audioFile != null) {
				pl.setAudio(audioFile);
				pl.setContent(context.getString(R.string.voice));
			} else if (addedTempImagelist.size() > 0) {
				pl.setAttachPictures(genAttachPics());
				pl.setContent(context.getString(R.string.pic));
			} else if (cloudFile != null) {
				pl.setCloudFile(cloudFile);
				pl.setContent(context.getString(R.string.file));
			} else {
				pl.setContent(edtContent.getText().toString().trim());
			}

		}

		pl.setSendStatus(2);

		plMessage.setLastMessage(pl);
		PublishPersonalLetterJob job = new PublishPersonalLetterJob();
		job.setOrgId(plMessage.getOrgId());
		String toUids = genSelectedUidsString();
		job.setToUids(toUids);
		job.setMemberList(plMessage.getMemberList());
		job.setPl(pl);
		job.setPlGroup(plMessage);
		// A negative group id sets job target 1 and stamps the group's modify time in seconds; any
		// other id uses target 2. For example, id -3 gives target 1 and id 15 gives target 2.
		if (plGroupId < 0) {
			plMessage.setModifyTime(System.currentTimeMillis() / 1000);
			job.setJobTarget(1);
		} else {
			job.setJobTarget(2);
		}

		pl.setJobId(JobManagerHolder.getInstance()
				.getPublishPersonalLetterJobManager().addJob(job));

		EventBus.getDefault().post(
				new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plMessage, pl));
		App.Logger.e("ssss", "added_job");
		if (!isResend) {
			edtContent.setText("");
			audioFile = null;
			addedTempImagelist.clear();
			cloudFile = null;
		}

	}

	private ArrayList<AttachPic> genAttachPics() {
		ArrayList<AttachPic> pictures = new ArrayList<AttachPic>();
		for (IImage ati : addedTempImagelist) {
			String path = ati.getDisplayPath();
			pictures.add(new AttachPic(path, path, path));
		}
		return pictures;
	}

	/**
	 * Type 3 returns only the current user's id. Otherwise the members plus the current user are
	 * sorted by id ascending and joined with underscores, so members 30 and 7 with current user 12
	 * give 7_12_30. If the current user is already a member, their id appears twice.
	 */
	public static String genMemberIdsByUnderlineForDualGroup(
			PLMessage plMsgGroup) {
		if (plMsgGroup.getType() == 3)
			return App.getCurrentUser().getId() + "";
		List<User> toUsers = new ArrayList<User>();
		toUsers.addAll(plMsgGroup.getMemberList());
		toUsers.add(App.getCurrentUser());

		Collections.sort(toUsers, new Comparator<User>() {

			@Override
			public int compare(User lhs, User rhs) {

				return Long.valueOf(lhs.getId())
						.compareTo(Long.valueOf(rhs.getId()));
			}
		});

		String idsStr = "";
		for (User user : toUsers) {
			idsStr += "_" + user.getId();
		}
		// The list always holds at least the current user, so this only drops the leading
		// underscore.
		idsStr = idsStr.substring(1);

		return idsStr;
	}

	/**
	 * Joins member ids with commas and cuts the trailing comma, so ids 5 and 9 give 5,9. It needs
	 * at least one member, and publish returns earlier when there is none.
	 */
	private String genSelectedUidsString() {
		String uidsStr = "";

		for (User user : plMessage.getMemberList()) {
			uidsStr += user.getId() + ",";
		}

		uidsStr = uidsStr.substring(0, uidsStr.length() - 1);

		return uidsStr;
	}

	public EditText getEdtContent() {
		return edtContent;
	}

	public void setEdtContent(EditText edtContent) {
		this.edtContent = edtContent;
	}

	public PLMessage getPlMessage() {
		return plMessage;
	}

	public void setPlMessage(PLMessage plMessage) {
		this.plMessage = plMessage;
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
