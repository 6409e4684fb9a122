/*
 * One news article, read from JSON by Gson through the SerializedName keys, with a style number
 * that picks its look in the list. A headline carousel is also held as a Newsfeed, with its
 * articles in headerlineList. That field has no SerializedName, so Gson uses the field name as its
 * key. Two items are equal when their ids match, whatever their other fields hold.
 */
package com.talnetec.immc.ui.newsfeed.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.model.BaseModel;

import java.util.List;

/**
 * 新鲜事（资讯文章）。style 决定列表中的展示样式；头条轮播在列表中也作为一项 Newsfeed，其 headerlineList 为轮播的文章。
 */
public class Newsfeed extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private long id;

	@SerializedName("title")
	private String title;

	@SerializedName("summary")
	private String summary;

	@SerializedName("style")
	private int style;

	@SerializedName("pics")
	private List<String> pics;

	@SerializedName("link")
	private String link;

	@SerializedName("comment_count")
	private int commentCount;

	@SerializedName("view_count")
	private int viewCount;

	// 是否置顶
	@SerializedName("is_up")
	private boolean isUp;

	private List<Newsfeed> headerlineList;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public List<String> getPics() {
		return pics;
	}

	/**
	 * 有外部链接时打开链接，否则打开文章详情页
	 */
	public boolean hasLink() {
		return !StringUtil.isEmpty(link);
	}

	public String getLink() {
		return link;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public boolean IsUp() {
		return isUp;
	}

	public List<Newsfeed> getHeaderlineList() {
		return headerlineList;
	}

	public void setHeaderlineList(List<Newsfeed> headerlineList) {
		this.headerlineList = headerlineList;
	}

	public String toJsonString() {
		// serializeNulls writes null fields as explicit nulls instead of leaving their keys out,
		// so the string carries every field.
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(this);
	}

	/**
	 * 同一篇文章（id 相同）
	 */
	@Override
	public boolean equals(Object o) {
		// Only the id is compared, so the same article with a newer count or title still matches,
		// for example in a list's indexOf or contains.
		return o instanceof Newsfeed && ((Newsfeed) o).id == id;
	}
}
