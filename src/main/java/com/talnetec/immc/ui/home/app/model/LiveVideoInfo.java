/*
 * Models one live broadcast as read from JSON, with its publisher, replay address and watch count,
 * and maps its numeric live status to an indicator drawable and a status name string.
 */
package com.talnetec.immc.ui.home.app.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.User;

/**
 * 一场临时直播。live_status：0 已结束，1 未开始，2 可回放，3 直播中
 */
public class LiveVideoInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * These four values are the only ones the two status methods below tell apart.
	 */
	public static final int LIVE_STATUS_FINISHED = 0;
	public static final int LIVE_STATUS_UNSTART = 1;
	public static final int LIVE_STATUS_RECAP = 2;
	public static final int LIVE_STATUS_LIVING = 3;

	private String id;
	private int uid;
	private String title;
	private String intro;
	private String thumb;
	@SerializedName("start_time")
	private long startTime;
	@SerializedName("base_url")
	private String baseUrl;
	@SerializedName("publish_name")
	private String publishName;
	@SerializedName("recap_url")
	private String recapUrl;
	@SerializedName("live_status")
	private int liveStatus;
	@SerializedName("watch_count")
	private int watchCount;
	private User user;

	public String getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getThumbImageUrl() {
		// A null or full URL thumb is returned unchanged; a relative one is prefixed with
		// SERVER_STORAGE_UPLOAD_URL.
		return thumb == null || StringUtil.isUrl(thumb) ? thumb : AppConfig.SERVER_STORAGE_UPLOAD_URL + thumb;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getPublishName() {
		return publishName;
	}

	public String getRecapUrl() {
		return recapUrl;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public int getWatchCount() {
		return watchCount;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Any status other than 1, 2 or 3, including 0 and unknown values, falls to the finished
	 * drawable; the recap status shows the pause drawable.
	 */
	public int getStatusIndicatorIconRes() {
		switch (liveStatus) {
		case LIVE_STATUS_UNSTART:
			return R.drawable.live_status_indicator_unstart;
		case LIVE_STATUS_RECAP:
			return R.drawable.live_status_indicator_pause;
		case LIVE_STATUS_LIVING:
			return R.drawable.live_status_indicator_living;
		default:
			return R.drawable.live_status_indicator_finished;
		}
	}

	/**
	 * Uses the same fallback as getStatusIndicatorIconRes, so an unknown status reads as finished.
	 */
	public int getStatusNameRes() {
		switch (liveStatus) {
		case LIVE_STATUS_UNSTART:
			return R.string.live_status_unstart;
		case LIVE_STATUS_RECAP:
			return R.string.live_status_recap;
		case LIVE_STATUS_LIVING:
			return R.string.live_status_living;
		default:
			return R.string.live_status_finished;
		}
	}
}
