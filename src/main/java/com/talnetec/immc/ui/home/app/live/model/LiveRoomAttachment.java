/*
 * Models one file of a live room as read from JSON, resolving a relative url against the upload
 * server and deriving a file type icon and a local cache file name.
 */
package com.talnetec.immc.ui.home.app.live.model;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.model.BaseModel;

/**
 * 直播室里的一个文件（课件等）
 */
public class LiveRoomAttachment extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String url;
	@SerializedName("file_size")
	private long fileSize;
	@SerializedName("upload_time")
	private long uploadTime;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * A relative path is taken from the server's upload storage.
	 */
	public String getUrl() {
		// A null url stays null and a full URL passes through; otherwise SERVER_STORAGE_UPLOAD_URL
		// is joined in front with no separator added.
		return url == null || StringUtil.isUrl(url) ? url : AppConfig.SERVER_STORAGE_UPLOAD_URL + url;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public int getFileTypeImageRes() {
		return FileUtil.getFileTypeIcon(name);
	}

	/**
	 * The id keeps two files of the same name apart in the local cache.
	 */
	public String getFileNameForLocalCache() {
		// For id "12" and name "notes.pdf" this gives "12_notes.pdf".
		return id + "_" + name;
	}
}
