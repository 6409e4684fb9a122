/*
 * Read-only tiny_link attachment filled from JSON with a title, content, url and thumbnail url.
 * Every field carries @Expose, so it survives a Gson built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 消息中附带的图文链接（type 为 tiny_link）
 */
public class AttachTinyLink extends TypeData {

	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("content")
	private String content;

	@Expose
	@SerializedName("url")
	private String url;

	@Expose
	@SerializedName("thumburl")
	private String thumbUrl;

	/**
	 * No getter reads this field, but Gson still writes its default value, so the serialized JSON
	 * names the attachment kind.
	 */
	@Expose
	@SerializedName("type")
	private String type = "tiny_link";

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}
}
