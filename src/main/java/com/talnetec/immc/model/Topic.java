/*
 * Topic list item that is either a real topic or a category header, depending on which constructor
 * built it.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题。isCategory 为 true 时只是列表中的分组标题（如“热门话题”），不是真正的话题。
 */
public class Topic extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("name")
	private String name;

	@SerializedName("weibo_content")
	private String weiboContent;

	@SerializedName("maker_name")
	private String makerName;

	private boolean isCategory;

	public Topic(String name, boolean isCategory) {
		this.name = name;
		this.isCategory = isCategory;
	}

	/**
	 * Reads only name, so for topics built from JSON weiboContent and makerName stay null and
	 * isCategory stays false.
	 */
	public Topic(JSONObject data) throws JSONException {
		name = data.getString("name");
	}

	public String getName() {
		return name;
	}

	public boolean isCategory() {
		return isCategory;
	}

	public String getWeiboContent() {
		return weiboContent;
	}

	public String getMakerName() {
		return makerName;
	}
}
