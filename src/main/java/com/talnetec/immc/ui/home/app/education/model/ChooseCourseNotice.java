/*
 * Mutable bean with a getter and setter for every field. A list row leaves content and createdTime
 * null until the detail values are set.
 */
package com.talnetec.immc.ui.home.app.education.model;

import com.talnetec.immc.model.BaseModel;

/**
 * 选课通知: a row of the notice list (title, publish time, summary) and, from the detail call,
 * its clause text (content, created time).
 */
public class ChooseCourseNotice extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * id is a primitive long, so an unset id reads 0 rather than null.
	 */
	private long id;
	private String title;
	private String summary;
	private String content;
	/**
	 * Both times are kept as received strings; nothing here parses, orders or formats them.
	 */
	private String publishTime;
	private String createdTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
}
