/*
 * Background job that stores an outgoing relation message locally, uploads its attachments, sends
 * it to the server, then stores and announces the result. onRun first saves the group and the
 * message, raising the message's time past the latest stored one. It then turns the picture, audio
 * and cloud file attachments into JSON strings, uploading local files on the way, and calls
 * OneStepRelationBiz.publishMessage. On success the server's message replaces the local one but
 * keeps its cache id; on an exception the local message gets status 1. Either way the message and
 * group are saved again and an insert-or-update event is posted, so setMsg and setMsgGroup must be
 * called before the job runs.
 */
package com.talnetec.immc.ui.message.publlish;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.api.biz.ApiBiz;
import com.talnetec.immc.api.biz.OneStepRelationBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.global.BaseJob;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.OneStepRelationDao;
import com.talnetec.immc.local.data.OneStepRelationMessageDao;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.OneStepRelationMessage;
import com.talnetec.immc.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.immc.ui.home.app.cloud_disk.biz.UserBiz;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;
import com.talnetec.immc.util.audio.ZYAudio;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class PublishOneStepRelationMessageJob extends BaseJob {

	private static final long serialVersionUID = 1L;
	private OneStepRelation msgGroup;
	private OneStepRelationMessage msg;
	private OneStepRelationDao groupDao = OneStepRelationDao.getInstance();
	private OneStepRelationMessageDao msgDao = OneStepRelationMessageDao.getInstance();

	public PublishOneStepRelationMessageJob(String group) {
		super(group);
	}

	/**
	 * Queues under a fixed group name, which onAdded also uses as its log tag.
	 */
	public PublishOneStepRelationMessageJob() {
		this("publish_one_step_relation_message_job");
	}

	@Override
	public void onAdded() {
		super.onAdded();
		App.Logger.e(group, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		try {
			// The group is saved before any network call, so it is stored even when sending fails.
			groupDao.insertOrUpdateOneRelatioon(msgGroup);
			
			OneStepRelationMessage latestMsg = msgDao.getLatestOneStepRelationMessageByGroupId(msgGroup.getId());
			long mtime = 0;
			if (latestMsg != null) {
				mtime = latestMsg.getMtime();
			}
			// Keeps the message strictly later than the newest stored one. If the latest stored
			// mtime is 1000 and this message has 998, it becomes 1005; with no stored message the
			// threshold is 0.
			if (msg.getMtime() <= mtime) {
				msg.setMtime(mtime + 5);
			}
			msgDao.insertOrUpdateOneStepRelationMessage(msg);

			String targetPicJsonArray = genTargetPicJsonArrayStr(msg
					.getAttachPictures());

			String targetVoiceJsonStr = genTargetAudioJsonStr(msg.getAudio());

			String cloudFileJson = genCloudFileJson(msg.getCloudFile());

			OneStepRelationMessage msgTemp = OneStepRelationBiz.publishMessage(
					msgGroup.getId(), msgGroup.getName(), msg.getContent(),
					targetVoiceJsonStr, targetPicJsonArray, cloudFileJson);

			msgTemp.setCacheMessageId(msg.getCacheMessageId());
			this.msg = msgTemp;
			this.msgGroup.setLatestMessage(msg);

		} catch (Exception e) {
			// Any exception from saving, uploading or sending lands here; the unsent message gets
			// status 1 and stays the group's latest.
			App.Logger.e(group, "", e);

			msg.setSendStatus(1);
			this.msgGroup.setLatestMessage(msg);
		}

		// Runs on both paths. It saves either the server's message or the failed local one, then
		// the group, and posts the event so the UI refreshes.
		msgDao.insertOrUpdateOneStepRelationMessage(msg);

		groupDao.insertOrUpdateOneRelatioon(msgGroup);

		EventBus.getDefault().post(
				new InsertOrUpdateOneStepRelationAndMessageEvent(this.msgGroup,
						msg));
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	private String genTargetPicJsonArrayStr(List<AttachPic> attachPics)
			throws BizFailure, ZYException {
		if (attachPics == null || attachPics.size() == 0)
			return "[]";
		String targetPicJsonArray = "[";
		for (AttachPic attachPic : attachPics) {
			String picPath = attachPic.getPicUrl();

			// The upload result is stored on the AttachPic, so a picture already uploaded through
			// this object is not uploaded again on a later run.
			if (attachPic.getJsonString() == null) {
				if (picPath.startsWith(LoadImageUtil.PREFIX_FILE))
					picPath = picPath.replace(LoadImageUtil.PREFIX_FILE, "");

				File file = new File(picPath);
				attachPic.setJsonString(WeiboBiz.uploadPic(file).getJsonString());
			}

			// Entries are joined with commas and the trailing comma is cut off, so two pictures
			// with JSON A and B give [A,B].
			targetPicJsonArray += attachPic.getJsonString() + ",";
		}
		if (targetPicJsonArray.length() > 1) {
			targetPicJsonArray = targetPicJsonArray.substring(0,
					targetPicJsonArray.length() - 1);
		}

		targetPicJsonArray += "]";
		return targetPicJsonArray;
	}

	private String genTargetAudioJsonStr(ZYAudio audio) throws BizFailure, ZYException {
		String str = "[]";
		if(audio==null)
			return str;
		// Only a file-prefixed local audio URL is uploaded, and the uploaded URL then replaces it.
		// Null audio gives an empty JSON array, whereas a null cloud file gives null.
		if (audio.getAudioUrl().startsWith(LoadImageUtil.PREFIX_FILE)){
			audio.setAudioUrl(ApiBiz.uploadVoice(new File(audio.getAudioUrl().replace(LoadImageUtil.PREFIX_FILE, ""))).getAudioUrl());
		}
		
		return audio.toJsonString();
	}

	private String genCloudFileJson(CloudNode cloudFile) throws BizFailure, ZYException {
		if(cloudFile==null)
			return null;
		
		// Each call logs in to the cloud disk with the current user's code and the cached password
		// to get a token. It then asks for a download key for this one node id, so id 42 is sent
		// as [42].
		String token = UserBiz.login(App.getCurrentUser().getCode(), AppLocalCache.getPassword());
		String downloadKey = FileBiz.getDownloadKey(token , "[" + cloudFile.getId() + "]" , 0);
		cloudFile.setDownloadkey(downloadKey);
		// The node gets the key and a download URL made of the server root, ?sk= and the key, and
		// is then serialized with Gson inside a one-element array.
		String url = AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL + "?sk=" + downloadKey;
		cloudFile.setUrl(url);
		
		String json = "["+ new GsonBuilder().create().toJson(cloudFile)+"]";
		
		return json;
	}

	public void setMsg(OneStepRelationMessage msg) {
		this.msg = msg;
	}

	public void setMsgGroup(OneStepRelation msgGroup) {
		this.msgGroup = msgGroup;
	}

}
