/*
 * Holds a reminder message as Gson-mapped fields: title, content, confirm button label, an integer
 * status and a relevancy string. It builds on BaseTypeDataModel. Each accessor reads or writes one
 * field as is, with no checks or conversion.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

public class RemindMessage extends BaseTypeDataModel {
	private static final long serialVersionUID = 1L;

	@SerializedName("title")
	private String title;

	@SerializedName("content")
	private String content;

	@SerializedName("confirm_button_title")
	private String confirmButtonTitle;

	/**
	 * A primitive int, so it stays 0 when the JSON has no "status" key.
	 */
	@SerializedName("status")
	private int status;

	@SerializedName("relevancy")
	private String relevancy;



	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getConfirmButtonTitle() {
		return confirmButtonTitle;
	}

	public void setConfirmButtonTitle(String confirmButtonTitle) {
		this.confirmButtonTitle = confirmButtonTitle;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRelevancy() {
		return relevancy;
	}

	public void setRelevancy(String relevancy) {
		this.relevancy = relevancy;
	}

}
