/*
 * Read-only image-and-text material with id, title, summary and cover URL, filled by Gson from
 * snake_case keys. The meeting and serving material classes extend it without adding fields, so
 * all three parse the same JSON shape.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * 课堂消息卡片中的一条图文素材（卡片 MaterialList 中的一项）；会议、服务号的素材字段同此
 */
public class ClassroomMessageMaterial extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int id;

	@SerializedName("title")
	private String title;

	@SerializedName("summary")
	private String summary;

	@SerializedName("cover_url")
	private String coverUrl;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
}
