/*
 * Sends one personal letter in the background. The job first saves the letter and its group
 * locally, then uploads any pictures, voice and cloud-disk share, and creates or replies to the
 * letter on the server. It then swaps in the server's objects, saves them again and posts an event
 * so the UI refreshes. Callers must set pl, plGroup and jobTarget, and toUids for a new push
 * letter, before the job runs. On any exception the locally saved letter is marked with send
 * status 1 rather than being dropped.
 */
package com.talnetec.immc.ui.message.publlish;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.api.biz.ApiBiz;
import com.talnetec.immc.api.biz.PersonalLetterBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.global.BaseJob;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.local.data.RecentlyContactDao;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.model.PersonalLetterStruct;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.immc.ui.home.app.cloud_disk.biz.UserBiz;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.immc.ui.message.event.InsertOrUpdateRecentlyContactEvent;
import com.talnetec.immc.util.audio.ZYAudio;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class PublishPersonalLetterJob extends BaseJob {
	private static final long serialVersionUID = 1L;
	/**
	 * Both DAOs are fetched from their singletons when the job is constructed.
	 */
	private PLMsgDao plMsgDao = PLMsgDao.getInstance();
	private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

	/**
	 * 发送短信息
	 */
	public static final int JOB_TARGET_CREATE = 1;
	/**
	 * 回复短信息
	 */
	public static final int JOB_TARGET_REPLY = 2;
	/**
	 * Chooses the switch branch in onRun; any value other than the two constants skips the server
	 * call but still saves and posts.
	 */
	private int jobTarget;

	/**
	 * Passed to createForPush only; the terminal path ignores it.
	 */
	private String toUids;
	private int orgId;

	/**
	 * 需要发送的短信息
	 */
	private PersonalLetter pl;
	/**
	 * 需要发送的短信息所属的组
	 */
	private PLMessage plGroup;
	private List<User> memberList;

	/**
	 * The group id goes to BaseJob and is also used as the log tag in onAdded and the catch block.
	 */
	public PublishPersonalLetterJob(String groupID) {
		super(groupID);
	}

	public PublishPersonalLetterJob() {
		this("publish_personalletter_job");
	}

	@Override
	public void onAdded() {
		super.onAdded();
		App.Logger.e(this.group, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		try {
			App.Logger.e("ssss", "start_job");
			// 先插入一条组消息
			plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);

			// 再插入一条消息到本地
			PersonalLetter latestPl = plMsgDao
					.getLatestPersonalLetterByGroupId(plGroup.getGroupId());
			// Example: the latest stored letter has mtime 1000 and this letter has 998, so it
			// becomes 1005 and sorts last. With no stored letter the bound is 0, so any positive
			// mtime is kept.
			long latestPlMtime = (latestPl != null) ? latestPl.getMtime() : 0;
			// 如果最新消息发布时间大于当前消息时间，则将当前消息发布时间设置为最新消息发布时间+5秒，以保证当前消息为最后一条消息
			if (pl.getMtime() <= latestPlMtime) {
				pl.setMtime(latestPlMtime + 5);
			}
			plMsgDao.insertOrUpdatePersonlLetter(pl);

			// 发送之前先上传图片
			String targetPicJsonArray = genTargetPicJsonArrayStr(pl
					.getAttachPictures());
			// 上传语音
			String targetVoiceJsonStr = genTargetAudioJsonStr(pl.getAudio());
			// 上传云盘分享
			String cloudFileJson = genCloudFileJson(pl.getCloudFile());

			PersonalLetterStruct struct = null;
			PersonalLetter plTemp = null;

			switch (jobTarget) {
			case JOB_TARGET_CREATE:
				// A terminal value of 2 selects createForTerminal, which takes no recipient list.
				if (pl.getTerminal() == 2) {
					struct = PersonalLetterBiz.createForTerminal(
							pl.getContent(), targetPicJsonArray,
							targetVoiceJsonStr, cloudFileJson);
				} else {
					struct = PersonalLetterBiz.createForPush(toUids,
							1, pl.getContent(),
							targetPicJsonArray, targetVoiceJsonStr,
							cloudFileJson);
				}
				// The server-built letter and group take over the local cache ids of the
				// placeholders inserted above, so later writes and the UI event carry the same
				// cache ids.
				struct.getPersonalLetter().setCacheMessageId(
						pl.getCacheMessageId());
				pl = struct.getPersonalLetter();
				struct.getPLMessage().setGroupCacheId(plGroup.getGroupCacheId());
				plGroup = struct.getPLMessage();
				plGroup.setLastMessage(pl);

				//插入到最近联系人表
				if(plGroup.getMemberList().size()== 1 && plGroup.getType() == 1) {
					User u = plGroup.getMemberList().get(0);
					if(u.getId() != App.getCurrentUser().getId()) {
						RecentlyContactDao.getInstance().insertOrUpdate(plGroup.getMemberList().get(0));
						EventBus.getDefault().post(
								new InsertOrUpdateRecentlyContactEvent());
					}
				}
				break;
			case JOB_TARGET_REPLY:
				// A reply is addressed by the letter's listId. plGroup is kept as is, and only its
				// last message changes.
				plTemp = PersonalLetterBiz.replyForPush(pl.getListId(),
						pl.getContent(), targetPicJsonArray, targetVoiceJsonStr,
						cloudFileJson);
				plTemp.setCacheMessageId(pl.getCacheMessageId());
				pl = plTemp;
				plGroup.setLastMessage(pl);
				
				//插入到最近联系人表
				User u = plGroup.getMemberList().get(0);
				if(u.getId() != App.getCurrentUser().getId()) {
					RecentlyContactDao.getInstance().insertOrUpdate(plGroup.getMemberList().get(0));
					EventBus.getDefault().post(
							new InsertOrUpdateRecentlyContactEvent());
				}
				
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// pl may be the local letter or, if the failure came after the swap, the server one.
			// In either case it is marked status 1 and becomes the group summary.
			App.Logger.e(this.group, "", e);
			pl.setSendStatus(1);
			// 更新消息列表摘要
			plGroup.setLastMessage(pl);
		}

		// The success and failure paths both reach this point, so the final letter and group are
		// always saved and announced.
		plMsgDao.insertOrUpdatePersonlLetter(pl);
		plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);

		// 通知界面更新组和消息
		EventBus.getDefault().post(
				new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plGroup, pl));
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	/**
	 * 针对云盘分享生产json
	 * 
	 * @param cloudFile
	 * @return
	 */
	private String genCloudFileJson(CloudNode cloudFile) throws BizFailure,
			ZYException {
		// Unlike the picture and audio helpers, no share yields null rather than "[]".
		if (cloudFile == null) {
			return null;
		} else {
			String password = AppLocalCache.getPassword();
			// Logs in with the user code and cached password to get the token that getDownloadKey
			// needs.
			String md5str = UserBiz.login(App.getCurrentUser().getCode(),
					password);
			// The id is wrapped as a one-element array. For example, id 42 is sent as "[42]".
			String key = FileBiz.getDownloadKey(md5str, "[" + cloudFile.getId()
					+ "]", 0);
			// The cloudFile is changed in place, so the letter keeps the key and the sk download
			// URL.
			cloudFile.setDownloadkey(key);
			cloudFile.setUrl(AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL
					+ "?sk=" + key);
			return "["
					+ new GsonBuilder().create()
							.toJson(cloudFile) + "]";
		}
	}

	/**
	 * 将附图路径上传并转化为用于发送的图片json字符串
	 * 
	 * @param attachPics
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	private String genTargetPicJsonArrayStr(List<AttachPic> attachPics)
			throws BizFailure, ZYException {
		// Null or empty input yields "[]".
		if (attachPics == null || attachPics.size() == 0) {
			return "[]";
		}
		String targetPicJsonArray = "[";
		for (AttachPic attachPic : attachPics) {
			String picPath = attachPic.getPicUrl();
			// The upload result is stored on the AttachPic, so a picture that already has JSON is
			// reused and not uploaded again.
			if (attachPic.getJsonString() == null) {
				// 如果没有上传过图片则上传图片
				if (picPath.startsWith(LoadImageUtil.PREFIX_FILE)) {
					picPath = picPath.replace(LoadImageUtil.PREFIX_FILE, "");
				}
				attachPic.setJsonString(WeiboBiz.uploadPic(new File(picPath))
						.getJsonString());
			}
			targetPicJsonArray += attachPic.getJsonString() + ",";
		}
		// Removes the trailing comma. For example, two pictures build "[a,b," and return "[a,b]".
		if (targetPicJsonArray.length() > 1)
			targetPicJsonArray = targetPicJsonArray.substring(0,
					targetPicJsonArray.length() - 1);
		targetPicJsonArray += "]";
		return targetPicJsonArray;
	}

	/**
	 * 将本地语音上传并转化为用于发送的语音json字符串
	 * 
	 * @param audio
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	private String genTargetAudioJsonStr(ZYAudio audio) throws BizFailure,
			ZYException {
		// No audio yields "[]".
		if (audio == null) {
			return "[]";
		}

		// 如果是本地语音则先上传语音
		if (audio.getAudioUrl().startsWith(LoadImageUtil.PREFIX_FILE)) {
			audio.setAudioUrl(ApiBiz.uploadVoice(
					new File(audio.getAudioUrl().replace(
							LoadImageUtil.PREFIX_FILE, ""))).getAudioUrl());
		}
		// 构建json数据
		String targetAudioJsonStr = audio.toJsonString();
		return targetAudioJsonStr;
	}

	public void setJobTarget(int jobTarget) {
		this.jobTarget = jobTarget;
	}

	public void setToUids(String toUids) {
		this.toUids = toUids;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public void setPl(PersonalLetter pl) {
		this.pl = pl;
	}

	public void setPlGroup(PLMessage plGroup) {
		this.plGroup = plGroup;
	}

	public void setMemberList(List<User> memberList) {
		this.memberList = memberList;
	}

}
