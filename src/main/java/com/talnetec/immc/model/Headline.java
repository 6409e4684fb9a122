/*
 * Read-only carousel headline with id, title, link and image URL, filled by Gson, which can turn
 * it back into JSON.
 */
package com.talnetec.immc.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * 首页头条新闻（轮播图）
 */
public class Headline extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int id;

	@SerializedName("title")
	private String title;

	@SerializedName("url")
	private String url;

	@SerializedName("image_url")
	private String imageUrl;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Uses a fresh Gson with serializeNulls, so a missing title, url or image_url still appears in
	 * the output as a null key rather than being dropped.
	 */
	public String toJsonString() {
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(this);
	}
}
