/*
 * Notice card inside a weibo, holding a title, content and time read straight from a JSONObject.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博中的通知卡片（type_data 中 type 为 notice 的 value）
 */
public class CardWeibo extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("title")
	private String title;

	@SerializedName("content")
	private String content;

	@SerializedName("time")
	private long time;

	/**
	 * Reads all three keys with getString and getLong, so a missing title, content or time throws
	 * JSONException instead of leaving a default value.
	 */
	public CardWeibo(JSONObject data) throws JSONException {
		title = data.getString("title");
		content = data.getString("content");
		time = data.getLong("time");
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}
}
