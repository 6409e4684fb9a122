/*
 * Holds one stream of a live room as Gson maps it: its base URL, publish name, playback URL,
 * sampling source and numeric status.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

public class LiveStream extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * LiveRoom compares these with samplingSource to pick the screen and camera streams.
	 */
	public static final String SOURCE_CAMERA = "camera";
	public static final String SOURCE_SCREEN = "screen";

	/**
	 * The order of these values matters because LiveRoom takes the highest status among its
	 * streams. Living outranks pause, pause outranks unstart, and finished is lowest.
	 */
	public static final int LIVE_STATUS_FINISHED = 0;
	public static final int LIVE_STATUS_UNSTART = 1;
	public static final int LIVE_STATUS_PAUSE = 2;
	public static final int LIVE_STATUS_LIVING = 3;

	@SerializedName("base_url")
	private String baseUrl;
	@SerializedName("publish_name")
	private String publishName;
	@SerializedName("sampling_source")
	private String samplingSource;
	@SerializedName("live_status")
	private int liveStatus;
	private String url;

	public String getSamplingSource() {
		return samplingSource;
	}

	public void setSamplingSource(String samplingSource) {
		this.samplingSource = samplingSource;
	}

	public String getPublishName() {
		return publishName;
	}

	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
