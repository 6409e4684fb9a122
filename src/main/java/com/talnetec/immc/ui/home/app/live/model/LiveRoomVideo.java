/*
 * Models one replay video of a live room as read from JSON; only the cover is resolved against the
 * upload server, while url is returned exactly as stored.
 */
package com.talnetec.immc.ui.home.app.live.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.model.BaseModel;

/**
 * 直播室的回放视频
 */
public class LiveRoomVideo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String cover;
	private String url;
	/** 时长，秒 */
	private long duration;
	@SerializedName("watch_count")
	private int watchCount;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		// Null stays null and a full URL passes through; any other value gets
		// SERVER_STORAGE_UPLOAD_URL put in front.
		return cover == null || StringUtil.isUrl(cover) ? cover : AppConfig.SERVER_STORAGE_UPLOAD_URL + cover;
	}

	public String getUrl() {
		return url;
	}

	public long getDuration() {
		return duration;
	}

	public int getWatchCount() {
		return watchCount;
	}
}
