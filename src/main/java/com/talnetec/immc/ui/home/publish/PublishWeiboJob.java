/*
 * Runs a background job that publishes a new weibo, forwards one or comments on one, uploading
 * local media first and then swapping the local placeholders for the server's results. The setters
 * fill the job before it runs: the target, the placeholder weibo or comment, the weibo being acted
 * on, and the draft. onRun posts the placeholders to the EventBus at once, calls the matching
 * WeiboBiz method, and copies each placeholder's cache id onto the returned object. It then
 * updates counters, the database and the draft. If any step throws, the draft is saved back, the
 * placeholders are flagged as deleted and a failure toast is posted.
 */
package com.talnetec.immc.ui.home.publish;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.ApiBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.global.BaseJob;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.local.data.WeiboDraftDao;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.CTResult;
import com.talnetec.immc.model.Comment;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.model.WeiboDraft;
import com.talnetec.immc.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.immc.ui.home.app.cloud_disk.biz.UserBiz;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.home.event.InsertOrUpdateCommentEvent;
import com.talnetec.immc.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.immc.ui.home.event.OnUpdateOneWeiboDraftEvent;
import com.talnetec.immc.ui.home.event.ToastEvent;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.util.audio.ZYAudio;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class PublishWeiboJob extends BaseJob {
	private static final long serialVersionUID = 1L;

	/**
	 * Values for jobTarget; the switch statements in onRun choose the request and the toast text
	 * by them.
	 */
	public static final int JOB_TARGET_PUBLISH = 1;
	public static final int JOB_TARGET_TRANSPOND = 2;
	public static final int JOB_TARGET_COMMENT = 3;
	public static final int JOB_TARGET_PUBLISH_SYNC_ORGS = 4;

	private int jobTarget;

	/**
	 * Placeholder shown before the server replies; onRun replaces it with the server's weibo
	 * carrying the same cache id.
	 */
	private Weibo tempWeibo;

	private Comment tempComment;

	/**
	 * Existing weibo being forwarded or commented on; the forward and comment branches dereference
	 * it, and its counters are bumped after success.
	 */
	private Weibo operatedWeibo;

	/**
	 * Deleted from the draft table on success and written back on failure; draft.getId() is called
	 * on the success path.
	 */
	private WeiboDraft draft;

	private String syncOrdIds;

	private WeiboDao weiboDao = WeiboDao.getInstance();
	private WeiboDraftDao weiboDraftDao = WeiboDraftDao.getInstance();

	public PublishWeiboJob(String groupName) {
		super(groupName);
	}

	/**
	 * Default group name used when the caller gives none.
	 */
	public PublishWeiboJob() {
		this("publish_weibo_job");
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		int messageResId = 0;

		try {
			// First post makes the placeholder visible immediately, before any upload or network
			// call.
			if (tempWeibo != null)
				EventBus.getDefault()
						.post(new InsertOrUpdateWeiboEvent(tempWeibo)
								.setPublishNewWeiboOperate(jobTarget == JOB_TARGET_PUBLISH));

			if (tempComment != null) {
				EventBus.getDefault().post(new InsertOrUpdateCommentEvent(tempComment));
			}

			switch (jobTarget) {
			case JOB_TARGET_PUBLISH: {
				messageResId = R.string.publish_success;
				// Uploads run before the publish call, so a failed upload jumps to the catch block
				// and the draft is kept.
				String audioJson = genTargetAudioJsonStr(tempWeibo.getAudio());
				String imageJson = genTargetPicJsonArrayStr(tempWeibo.getAttachPics());
				String videoJson = genTargetVideoJsonStr(tempWeibo.getAttachVideos());
				String cloudFiles = genTargetCloudFileJsonArrayStr(tempWeibo.getAttachCloudFiles());

				Weibo newWeibo = WeiboBiz.publishWeibo(tempWeibo.getCompanyId(), tempWeibo.getContent(), imageJson,
						"[]", audioJson, "[]", videoJson, cloudFiles);
				// Copying the cache id lets event listeners replace the placeholder entry instead
				// of adding a second one.
				newWeibo.setCacheId(tempWeibo.getCacheId());
				tempWeibo = newWeibo;
				break;
			}

			case JOB_TARGET_TRANSPOND:
				messageResId = R.string.transpond_success;
				// The last argument tells the forward call whether a comment placeholder was
				// supplied, so the result may carry a comment too.
				CTResult forwardResult = (CTResult) WeiboBiz.forward(operatedWeibo.getCompanyId(),
						operatedWeibo.getWeiboId(), tempWeibo, tempComment != null);
				Weibo newWeibo1 = forwardResult.getWeibo();
				newWeibo1.setCacheId(tempWeibo.getCacheId());
				tempWeibo = newWeibo1;
				if (tempComment != null) {
					Comment newComment1 = forwardResult.getComment();
					if (newComment1 != null) {
						newComment1.setCacheId(tempComment.getCacheId());
						tempComment = newComment1;
					}
				}
				break;
			case JOB_TARGET_COMMENT:
				messageResId = R.string.comment_success;
				// The return value is unused; the call uploads a local recording and rewrites that
				// ZYAudio's url in place before the comment is sent.
				genTargetAudioJsonStr(tempComment.getAudio());

				CTResult commentResult = (CTResult) WeiboBiz.comment(operatedWeibo.getCompanyId(), tempComment);
				Comment newComment = commentResult.getComment();
				newComment.setCacheId(tempComment.getCacheId());
				tempComment = newComment;
				if (tempWeibo != null) {
					Weibo newWeibo2 = commentResult.getWeibo();
					if (newWeibo2 != null) {
						newWeibo2.setCacheId(tempWeibo.getCacheId());
						tempWeibo = newWeibo2;
					}
				}
				break;
			}

			if (tempWeibo != null) {
				// Only a newly published weibo is stored in the weibo table; forwards and comments
				// are only posted as events.
				if (jobTarget == JOB_TARGET_PUBLISH)
					weiboDao.insertOrUpdateOneWeibo(tempWeibo);

				EventBus.getDefault().post(
						new InsertOrUpdateWeiboEvent(tempWeibo).setPublishNewWeiboOperate(jobTarget == JOB_TARGET_PUBLISH));
			}

			if (tempComment != null) {
				EventBus.getDefault().post(new InsertOrUpdateCommentEvent(tempComment));
			}

			// Counters on the acted-on weibo: a comment adds one to its comment count. A forward
			// of a plain weibo adds to its own forward count, while forwarding a forward of X adds
			// to X's count instead, which is then saved and posted separately.
			if (jobTarget != JOB_TARGET_PUBLISH) {
				if (tempComment != null) {
					operatedWeibo.setComment(operatedWeibo.getComment() + 1);
				}

				if (tempWeibo != null) {
					if (operatedWeibo.getTranspond() == null) {
						operatedWeibo.setTranspondCount(operatedWeibo.getTranspondCount() + 1);
					} else {
						Weibo orgWeibo = operatedWeibo.getTranspond();
						orgWeibo.setTranspondCount(orgWeibo.getTranspondCount() + 1);
						weiboDao.updateOneWeibo(orgWeibo);
						EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(orgWeibo));
					}
				}

				weiboDao.updateOneWeibo(operatedWeibo);
				EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(operatedWeibo));
			}

			// 删除本地数据库草稿
			weiboDraftDao.deleteOnDraft(draft.getId());
			EventBus.getDefault()
					.post(new OnUpdateOneWeiboDraftEvent(draft).setExtraAction(ExtraAction.DELETE_WEIBO_DRAFT));

			EventBus.getDefault().post(new ToastEvent(messageResId));
		} catch (Exception e) {
			// Any exception, including an upload failure, a server error or a null dereference,
			// ends up here.
			App.Logger.e(group, "", e);

			// 将草稿加入到本地数据库
			weiboDraftDao.insertOrUpdateOneDraft(draft);
			EventBus.getDefault().post(new OnUpdateOneWeiboDraftEvent(draft));

			// 标记因错误而被删除
			if (tempWeibo != null) {
				// The placeholder is flagged as deleted, not removed, so listeners drop the
				// optimistic entry.
				tempWeibo.setDel(true);
				EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(tempWeibo));
			}

			if (tempComment != null) {
				tempComment.setHasDel(true);
				EventBus.getDefault().post(new InsertOrUpdateCommentEvent(tempComment));
			}

			switch (jobTarget) {
			case JOB_TARGET_PUBLISH:
				messageResId = R.string.send_weibo_ng_and_save_to_draft;
				break;
			case JOB_TARGET_TRANSPOND:
				messageResId = R.string.transpond_failure;
				break;
			case JOB_TARGET_COMMENT:
				messageResId = R.string.comment_failure;
				break;
			}

			// A business failure with a server message is shown verbatim; otherwise the per-target
			// failure string is used.
			if (e instanceof BizFailure && e.getMessage() != null) {
				EventBus.getDefault().post(new ToastEvent(e.getMessage()));
			} else {
				EventBus.getDefault().post(new ToastEvent(messageResId));
			}
		}
	}

	/**
	 * Builds a JSON array by string concatenation. Pictures without stored JSON are uploaded after
	 * the file prefix is stripped, and the result is kept on the attachment so later runs skip it.
	 * Trimming the last character drops the trailing comma: two items give "[a,b,]" then "[a,b]".
	 * An empty list leaves "[" of length 1, giving "[]".
	 */
	private String genTargetPicJsonArrayStr(List<AttachPic> atts) throws BizFailure, ZYException {
		if (atts != null) {
			String targetJsonArrayStr = "[";
			for (AttachPic att : atts) {
				String picUrl = att.getPicUrl();
				if (att.getJsonString() == null) {
					if (picUrl.startsWith(LoadImageUtil.PREFIX_FILE))
						picUrl = picUrl.replace(LoadImageUtil.PREFIX_FILE, "");
					att.setJsonString(WeiboBiz.uploadPic(new File(picUrl)).getJsonString());
				}
				targetJsonArrayStr += att.getJsonString() + ",";
			}

			if (targetJsonArrayStr.length() > 1)
				targetJsonArrayStr = targetJsonArrayStr.substring(0, targetJsonArrayStr.length() - 1);

			targetJsonArrayStr += "]";

			return targetJsonArrayStr;
		} else {
			return "[]";
		}
	}

	/**
	 * Returns a single JSON object, not an array, except "[]" for no audio. Only urls carrying the
	 * local file prefix are uploaded; remote urls are serialized as they are.
	 */
	private String genTargetAudioJsonStr(ZYAudio audio) throws BizFailure, ZYException {
		String audioStr;
		if (audio == null) {
			audioStr = "[]";
		} else {
			String audioUrl = audio.getAudioUrl();
			if (audioUrl.startsWith(LoadImageUtil.PREFIX_FILE)) {
				audioUrl = audioUrl.replace(LoadImageUtil.PREFIX_FILE, "");
				ZYAudio remoteAudio = ApiBiz.uploadVoice(new File(audioUrl));
				audio.setAudioUrl(remoteAudio.getAudioUrl());
			}
			audioStr = audio.toJsonString();
		}

		return audioStr;
	}

	/**
	 * Same concatenation as the picture version. Videos without stored JSON are uploaded from
	 * their temporary local path.
	 */
	private String genTargetVideoJsonStr(List<AttachVideo> atts) throws BizFailure, ZYException {
		if (atts != null) {
			String targetJsonArrayStr = "[";
			for (AttachVideo att : atts) {
				String videoPath = att.getTempLocalPath();
				if (att.getJsonString() == null) {
					if (videoPath.startsWith(LoadImageUtil.PREFIX_FILE))
						videoPath = videoPath.replace(LoadImageUtil.PREFIX_FILE, "");
					att = WeiboBiz.uploadVideo(new File(videoPath));
				}
				targetJsonArrayStr += att.getJsonString() + ",";
			}

			if (targetJsonArrayStr.length() > 1)
				targetJsonArrayStr = targetJsonArrayStr.substring(0, targetJsonArrayStr.length() - 1);

			targetJsonArrayStr += "]";

			return targetJsonArrayStr;
		} else {
			return "[]";
		}
	}

	/**
	 * A null or empty list gives "[]". Each file without a download key triggers a cloud-disk
	 * login with the current user's code and cached password. A key is then requested for the
	 * one-element id array, for example "[42]". Every file's url is rebuilt from the download
	 * server root and "?sk=" plus the key before Gson serializes the whole node.
	 */
	private String genTargetCloudFileJsonArrayStr(List<CloudNode> cloudFiles) throws BizFailure, ZYException {
		if (cloudFiles == null || cloudFiles.size() == 0)
			return "[]";

		String targetJsonArrayStr = "[";
		for (CloudNode cloudFile : cloudFiles) {
			if (cloudFile.getDownloadkey() == null) {
				String token = UserBiz.login(App.getCurrentUser().getCode(), AppLocalCache.getPassword());
				String downloadKey = FileBiz.getDownloadKey(token, "[" + cloudFile.getId() + "]", 0);
				cloudFile.setDownloadkey(downloadKey);
			}

			cloudFile.setUrl(AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL + "?sk=" + cloudFile.getDownloadkey());

			String cloudFileJsonString = new GsonBuilder().create().toJson(cloudFile);
			targetJsonArrayStr += cloudFileJsonString + ",";
		}

		// Drops the trailing comma; the list is known to be non-empty here.
		if (targetJsonArrayStr.length() > 1) {
			targetJsonArrayStr = targetJsonArrayStr.substring(0, targetJsonArrayStr.length() - 1);
		}

		targetJsonArrayStr += "]";

		return targetJsonArrayStr;
	}

	public int getJobTarget() {
		return jobTarget;
	}

	public void setJobTarget(int jobTarget) {
		this.jobTarget = jobTarget;
	}

	public void setOperatedWeibo(Weibo operatedWeibo) {
		this.operatedWeibo = operatedWeibo;
	}

	/**
	 * A null argument is ignored and keeps any earlier placeholder. Stamping the current time
	 * gives the optimistic entry a creation time before the server replies.
	 */
	public void setTempWeibo(Weibo tempWeibo) {
		if (tempWeibo != null) {
			this.tempWeibo = tempWeibo;
			this.tempWeibo.setTimestamp(System.currentTimeMillis());
		}
	}

	/**
	 * Same rule as setTempWeibo: null is ignored and the comment gets the current time.
	 */
	public void setTempComment(Comment tempComment) {
		if (tempComment != null) {
			this.tempComment = tempComment;
			this.tempComment.setTimestamp(System.currentTimeMillis());
		}
	}

	public void setDraft(WeiboDraft draft) {
		this.draft = draft;
	}

	public void setSyncOrdIds(String syncOrdIds) {
		this.syncOrdIds = syncOrdIds;
	}
}
