/*
 * Holds one file's metadata as read from JSON through Gson, where each field's @SerializedName
 * gives the JSON key it maps to, and derives a cache name from it.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

public class Document extends BaseModel{
	@SerializedName("fileid")
	private String mId;
	@SerializedName("orgname")
	private String mDocName;
	@SerializedName("extname")
	private String mExt;
	@SerializedName("filesize")
	private long mSize;
	@SerializedName("userid")
	private int mUserId;
	
	
	public String getId() {
		return mId;
	}
	public void setId(String id) {
		this.mId = id;
	}
	public String getExt() {
		return mExt;
	}
	public void setExt(String ext) {
		this.mExt = ext;
	}	
	public long getSize() {
		return mSize;
	}
	public void setSize(long size) {
		this.mSize = size;
	}
	/**
	 * @return the userId
	 */
	public int getUserId() {
		return mUserId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.mUserId = userId;
	}	
	public String getDocName() {
		return mDocName;
	}
	public void setDocName(String docName) {
		this.mDocName = docName;
	}
	/**
	 * Joins the id and the original name with an underscore, so id "7f" and name "a.pdf" give
	 * "7f_a.pdf"; a null field appears as the text "null".
	 */
	public String genCacheName(){
		return mId + "_" +mDocName +"";
	}
	
}
