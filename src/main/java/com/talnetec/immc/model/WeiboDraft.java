/*
 * Holds an unsent post draft: text, target organization, audio, video, picked images, cloud files,
 * organizations to sync to, and an optional related Weibo. toJson serializes the whole draft with
 * Gson. The media getters return an attachment only when it can still be used, meaning a remote
 * audio URL or a local file that still exists, and otherwise return null. Drafts are compared by
 * id.
 */
package com.talnetec.immc.model;

import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.util.audio.ZYAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WeiboDraft extends BaseModel {
	private static final long serialVersionUID = 1L;

	@Expose
	private long id;

	@Expose
	private long mtime;

	@Expose
	private int targetOrgId;

	@Expose
	private int action;

	@Expose
	private String content;

	@Expose
	private ZYAudio audio;

	@Expose
	private AttachVideo video;

	@Expose
	private List<IImage> addedImageList;

	@Expose
	private ArrayList<CloudNode> addedCloudFile;

	@Expose
	private boolean isMarkSelected;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getTargetOrgId() {
		// An unset id of 0 reads as AppConfig.OFFICIAL_ORG_ID.
		return targetOrgId == 0 ? AppConfig.OFFICIAL_ORG_ID : targetOrgId;
	}

	public void setTargetOrgId(int targetOrgId) {
		this.targetOrgId = targetOrgId;
	}

	// 在同步时使用
	@Expose
	private List<Organization> syncToOrgList;

	@Expose
	private Weibo weibo;

	public long getMtime() {
		return mtime;
	}

	public void setMtime(long mtime) {
		// Converted with processTimeToPhpTime in the same way as Weibo timestamps.
		this.mtime = DatetimeUtil.processTimeToPhpTime(mtime);
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<IImage> getAddedImageList() {
		return addedImageList;
	}

	public void setAddedImageList(List<IImage> addedImageList) {
		this.addedImageList = addedImageList;
	}

	public ArrayList<CloudNode> getAddedCloudFile() {
		return addedCloudFile;
	}

	public void setAddedCloudFile(ArrayList<CloudNode> addedCloudFile) {
		this.addedCloudFile = addedCloudFile;
	}

	public List<Organization> getSyncToOrgList() {
		return syncToOrgList;
	}

	public void setSyncToOrgList(List<Organization> syncToOrgList) {
		this.syncToOrgList = syncToOrgList;
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}


	public boolean isMarkSelected() {
		return isMarkSelected;
	}

	public void setMarkSelected(boolean isMarkSelected) {
		this.isMarkSelected = isMarkSelected;
	}

	public AttachVideo getVideo() {
		// Returns null when the temporary file is gone or is not a regular file, even though the
		// field still holds the video.
		if (video != null) {
			File file = new File(video.getTempLocalPath());
			if (file.exists() && file.isFile()) {
				return video;
			}
		}
		return null;
	}

	public void setVideo(AttachVideo video) {
		this.video = video;
	}
	
	public ZYAudio getAudio() {
		if(audio != null){
			// Audio with a URL is returned without a disk check; otherwise its local path must
			// name an existing regular file.
			if (StringUtil.isUrl(audio.getAudioUrl())) {
				return audio;
			} else {
				File file = new File(audio.getAudioLocalPath());
				if (file.exists() && file.isFile()) {
					return audio;
				} 
			}
		}

		return null;
	}

	public void setAudio(ZYAudio audio) {
		this.audio = audio;
	}

	public String toJson() {
		// The builder has no excludeFieldsWithoutExposeAnnotation, so the @Expose markers do not
		// limit output, and every non-transient field, including the nested weibo, is written.
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	@Override
	public boolean equals(Object o) {
		// Equal only to another draft with the same id; null and other types give false.
		if (o instanceof WeiboDraft) {
			WeiboDraft oo = (WeiboDraft) o;
			if (oo.id == this.id) {
				return true;
			}
		}
		return false;
	}
}
