/*
 * Collects the state of a compose screen through setters (text field, mark toggle, attachments,
 * target and sync organizations, action code) and turns it into a publish job for the background
 * job manager. publish() first checks the network, the content and the length flag, then refreshes
 * the shared WeiboDraft through initDraft. Next it builds a temporary Weibo and/or Comment
 * according to the action code, queues the job and finishes the host Activity. edtContent and
 * ivMark must be set before publish or initDraft runs, and context must be an Activity for the
 * final finish call.
 */
package com.talnetec.immc.ui.home.publish;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.R;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.Comment;
import com.talnetec.immc.model.Comment.CommentType;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.model.WeiboDraft;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.util.audio.ZYAudio;

import java.util.ArrayList;

public class PublishWeiboHelper {
	/**
	 * Action code set by the caller: publish handles 50 (publish), 51 (forward) and 52 (comment),
	 * and initDraft stores it in the draft.
	 */
	private int action;
	/**
	 * Organization the post targets; it goes into the temporary weibo and the draft, and it is
	 * always the last id in the sync id string.
	 */
	private int targetOrgId = AppConfig.OFFICIAL_ORG_ID;
	private int replyCommentId = 0;
	/**
	 * Set by the caller from its own length check; publish stops while it is true.
	 */
	private boolean textOutRange;
	private Context context;
	private ZYAudio audioFile;
	private AttachVideo videoFile;
	private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>();
	private ArrayList<CloudNode> addedTempCloudFilelist = new ArrayList<CloudNode>();
	private ArrayList<Organization> syncToOrgList = new ArrayList<Organization>();
	private Weibo weibo;
	private EditText edtContent;
	private WeiboDraft draft;
	private ImageView ivMark;
	
	public PublishWeiboHelper(Context context) {
		this.context = context;
	}
	
	public void publish() {
		if (!NetworkDetector.isNetworkAvailable(context)) {
			App.Logger.t(context, R.string.network_not_available);
			return;
		}
		
		// The trimmed text is used for validation and for the temporary objects, while initDraft
		// saves the untrimmed text.
		String content = edtContent.getText().toString().trim();
		
		// Empty text is replaced: a forward gets the forward_weibo string, and other actions get a
		// label for each attachment kind present (images, audio, video, cloud files), each
		// followed by a space, so a post with only an image still has content.
		if (content.length() == 0) {
			// 51: forward weibo
			if (action == 51) {
				content = context.getString(R.string.forward_weibo);
			} else {
				content = (addedTempImagelist.size() > 0 ? "图片 " : "") + (audioFile != null ? "语音 "
						: "") + (videoFile != null ? "视频 " : "")
						+ (addedTempCloudFilelist.size() > 0 ? "文件 " : "");
			}
	        
			// With no text and no attachments every label is empty, so publishing stops here.
			if (content.trim().length() == 0) {
				App.Logger.t(context, R.string.please_input_content);
				return;
			}
		}

		// The length check comes after the empty check, so empty input reports the empty-content
		// message first.
		if(textOutRange) {
			App.Logger.t(context, R.string.text_count_out_200);
			return;
		}

		PublishWeiboJob job = new PublishWeiboJob();
		
		// initDraft runs before the job is queued so the job carries the current state, under a
		// draft id that stays the same across calls.
		initDraft();
		job.setDraft(draft);
		
		User user = App.getCurrentUser();
		// This one value becomes both the id and the cache id of whichever temporary weibo or
		// comment is built below.
		int cacheId = StringUtil.genMinusUniqueId();
		Weibo tempWeibo = null;
		Comment tempComment = null;

		switch (action) {
		// publish weibo
		case 50:
			// Syncing to at least one organization selects job target 4 with a comma-separated id
			// list; otherwise the target is 1.
			if (syncToOrgList != null && syncToOrgList.size() > 0) {
				job.setJobTarget(4);
				String orgIds = genSelectedOrgIds();
				job.setSyncOrdIds(orgIds);
			} else {
				job.setJobTarget(1);
			}
			 
			tempWeibo = new Weibo();
        	tempWeibo.setCompanyId(targetOrgId);
        	tempWeibo.setWeiboId(cacheId);
        	tempWeibo.setCacheId(cacheId);
        	tempWeibo.setUid(user.getId());
        	tempWeibo.setUserface(user.getFace());
        	tempWeibo.setUsername(user.getUserName());
        	tempWeibo.setContent(content);
        	tempWeibo.setRelType(0);
        	tempWeibo.setAttachPics(genMemAttachPics());
        	tempWeibo.setAudio(audioFile);
        	// setAttachVideos is called only when a video exists.
        	ArrayList<AttachVideo> videos = new ArrayList<AttachVideo>();
        	if (videoFile != null) {
        		videos.add(videoFile);
        		tempWeibo.setAttachVideos(videos);
        	}
        	tempWeibo.setAttachCloudFiles(addedTempCloudFilelist);
			
        	job.setTempWeibo(tempWeibo);
        	
			break;

		// forward weibo
		case 51:
			job.setJobTarget(2);
			job.setOperatedWeibo(weibo);
			
        	tempWeibo = new Weibo();
        	tempWeibo.setWeiboId(cacheId);
        	tempWeibo.setCacheId(cacheId);
        	tempWeibo.setContent(content);
        	tempWeibo.setUid(App.getCurrentUser().getId());
        	tempWeibo.setUserface(App.getCurrentUser().getFace());
        	tempWeibo.setUsername(App.getCurrentUser().getUserName());
        	// If the weibo being forwarded is itself a forward, the new weibo points to the weibo
        	// that one forwards rather than to the forward.
        	tempWeibo.setTranspond(weibo.getTranspond() == null ? 
        			weibo : weibo.getTranspond());
        	
        	// With the mark selected, a forward also builds a temporary comment on the weibo being
        	// forwarded, not on its original.
        	if (ivMark.isSelected()) {
        		tempComment = new Comment();
            	tempComment.setCacheId(cacheId);
            	tempComment.setCommentId(cacheId);
            	tempComment.setUid(App.getCurrentUser().getId());
            	tempComment.setUname(user.getUserName());
            	tempComment.setUserface(user.getFace());
            	tempComment.setContent(content);
            	tempComment.setWeibo(weibo);
        	}
        	
			break;
		// comment weibo
		case 52:
			CommentType commentType = null;
			job.setJobTarget(3);
			job.setOperatedWeibo(weibo);
			
			tempComment = new Comment();
			tempComment.setContent(content);
			tempComment.setWeibo(weibo);
			tempComment.setReplyCommentId(replyCommentId);
        	tempComment.setCacheId(cacheId);
        	tempComment.setCommentId(cacheId);
        	tempComment.setUid(App.getCurrentUser().getId());
        	tempComment.setUname(user.getUserName());
        	tempComment.setUserface(user.getFace());
        	tempComment.setContent(content);
        	tempComment.setAudio(audioFile);
        	
        	// An audio comment is always COMMENT_ONLY; otherwise the mark chooses between a plain
        	// comment and comment-and-forward.
        	if (audioFile != null) {
        		commentType = CommentType.COMMENT_ONLY;
        	} else {
        		commentType = ivMark.isSelected() ? CommentType.TRANSPOND_WEIBO
						: CommentType.COMMENT_ONLY;
        	}
        	
			tempComment.setType(commentType);
			
			// Comment-and-forward also builds a temporary forward weibo that resolves the original
			// the same way as action 51; the local variable shadows the weibo field.
			if (commentType == CommentType.TRANSPOND_WEIBO) {
				Weibo weibo;
				weibo = this.weibo.getTranspond() == null ? this.weibo : this.weibo
						.getTranspond();
				
				tempWeibo = new Weibo();
				tempWeibo.setWeiboId(cacheId);
				tempWeibo.setCacheId(cacheId);
				tempWeibo.setContent(content);
				tempWeibo.setUid(App.getCurrentUser().getId());
				tempWeibo.setUserface(App.getCurrentUser().getFace());
				tempWeibo.setUsername(App.getCurrentUser().getUserName());
				tempWeibo.setTranspond(weibo);
			}
		}
		
		// An action outside 50 to 52 matches no case, so both temporaries stay null here.
		job.setTempComment(tempComment);
		job.setTempWeibo(tempWeibo);
		// The job is queued before the screen closes; closing casts context, so the helper must be
		// built with an Activity.
		JobManagerHolder.getInstance().getPublishWeiboJobManager().addJob(job);
		((Activity)context).finish();
	}
	
	/**
	 * Builds the sync id string: sync ids 3, 7, 5 with target 5 give "3,7,5", because the loop
	 * skips ids equal to the target and the target is appended once at the end with no trailing
	 * comma.
	 */
	private String genSelectedOrgIds() {
		String orgIdsString = "";
		for (int i = 0; i < syncToOrgList.size(); i++) {
			if (syncToOrgList.get(i).getId() != targetOrgId) {
				orgIdsString = orgIdsString + syncToOrgList.get(i).getId() + ",";
			}
		}
		orgIdsString += targetOrgId;
		
		return orgIdsString;
	}

	/**
	 * Creates the draft on first use, with the current millisecond time as its id, then copies the
	 * helper's state into it; mtime is stored in seconds. It reads edtContent and ivMark, so both
	 * must be set first.
	 */
	public void initDraft() {
		if (draft == null) {
			draft = new WeiboDraft();
			draft.setId(System.currentTimeMillis());
		}
		draft.setTargetOrgId(targetOrgId);
		draft.setMtime(System.currentTimeMillis() / 1000);
		draft.setContent(edtContent.getText().toString());
		draft.setMarkSelected(ivMark.isSelected());
		draft.setAddedImageList(addedTempImagelist);
		draft.setAddedCloudFile(addedTempCloudFilelist);
		draft.setSyncToOrgList(syncToOrgList);
		draft.setAction(action);
		draft.setWeibo(weibo);
		draft.setVideo(videoFile);
		draft.setAudio(audioFile);
	}
	
	/**
	 * Passes each selected image's display path as all three AttachPic constructor arguments; with
	 * no images the list is empty.
	 */
	private ArrayList<AttachPic> genMemAttachPics() {
		ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
		
		for (IImage ati : addedTempImagelist) {
			String path = ati.getDisplayPath();
			pics.add(new AttachPic(path, path, path));
		}
			
		return pics;
	}

	public ZYAudio getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(ZYAudio audioFile) {
		this.audioFile = audioFile;
	}

	public AttachVideo getVideoFile() {
		return videoFile;
	}

	public void setVideoFile(AttachVideo videoFile) {
		this.videoFile = videoFile;
	}

	public ArrayList<IImage> getAddedTempImagelist() {
		return addedTempImagelist;
	}

	/**
	 * A null list is replaced with an empty one, so the size checks and the loop in publish and
	 * genMemAttachPics can read it.
	 */
	public void setAddedTempImagelist(ArrayList<IImage> list) {
		this.addedTempImagelist = list == null ? new ArrayList<IImage>()
				: list;
	}

	public ArrayList<CloudNode> getAddedTempCloudFilelist() {
		return addedTempCloudFilelist;
	}

	public void setAddedTempCloudFilelist(ArrayList<CloudNode> addedTempCloudFilelist) {
		this.addedTempCloudFilelist = addedTempCloudFilelist;
	}

	public EditText getEdtContent() {
		return edtContent;
	}

	public void setEdtContent(EditText edtContent) {
		this.edtContent = edtContent;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getTargetOrgId() {
		return targetOrgId;
	}

	public void setTargetOrgId(int targetOrgId) {
		this.targetOrgId = targetOrgId;
	}

	public boolean isTextOutRange() {
		return textOutRange;
	}

	public void setTextOutRange(boolean textOutRange) {
		this.textOutRange = textOutRange;
	}

	public ArrayList<Organization> getSyncToOrgList() {
		return syncToOrgList;
	}

	public void setSyncToOrgList(ArrayList<Organization> syncToOrgList) {
		this.syncToOrgList = syncToOrgList;
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}

	public WeiboDraft getDraft() {
		return draft;
	}

	/**
	 * A draft set here keeps its id, because initDraft creates a new draft only when this field is
	 * null.
	 */
	public void setDraft(WeiboDraft draft) {
		this.draft = draft;
	}

	public int getReplyCommentId() {
		return replyCommentId;
	}

	public void setReplyCommentId(int replyCommentId) {
		this.replyCommentId = replyCommentId;
	}

	public ImageView getIvMark() {
		return ivMark;
	}

	public void setIvMark(ImageView ivMark) {
		this.ivMark = ivMark;
	}
}
