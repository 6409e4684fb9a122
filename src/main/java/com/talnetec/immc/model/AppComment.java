/*
 * Holds one app-center comment as Gson reads it from server JSON: ids for the comment, the app,
 * the app owner, the author and the reply target, plus text, time, status and author display data.
 * Fields are plain get/set pairs, except the creation time, whose setter converts its input.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.annotations.SerializedName;

/**
 * 应用中心评论
 */
public class AppComment extends BaseModel  {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("id")
	private int    mId; // 评论id

	@SerializedName("type")
	private int    mType; // 当前评论类型
	
	@SerializedName("appid")
	private int    mAppId;    // 应用id
	
	@SerializedName("appuid")
	private int    mAppUId;   // 应用创建者id

	@SerializedName("uid")
	private int    mUId;      // 评论者id

	@SerializedName("comment")
	private String mComment; // 评论内容
	
	/**
	 * Gson reads either "cTime" or "ctime" into this field, and always writes "cTime" when
	 * serialising.
	 */
	@SerializedName(value = "cTime", alternate = {"ctime"})
	private long   mCtime;    // 创建时间
	
	@SerializedName("toId")
	private int    mToId;
	
	@SerializedName("to_uid")
	private int    mToUId;
	
	@SerializedName("status")
	private int    mStatus;
	
	@SerializedName("quietly")
	private int    mQuietly;
	
	@SerializedName("uname")
	private String mUname;    // 评论者用户姓名
	
	@SerializedName("uface")
	private String mUface;    // 评论者头像
	
	
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}
	
	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public int getAppId() {
		return mAppId;
	}

	public void setAppId(int mAppId) {
		this.mAppId = mAppId;
	}

	public int getAppUId() {
		return mAppUId;
	}

	public void setAppUId(int mAppUId) {
		this.mAppUId = mAppUId;
	}

	public int getUId() {
		return mUId;
	}

	public void setUId(int uid) {
		this.mUId = uid;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(String comment) {
		this.mComment = comment;
	}

	public long getCtime() {
		return mCtime;
	}

	public void setCtime(long ctime) {
		// The stored value is the result of DatetimeUtil.processTimeToPhpTime, not the raw
		// argument. Gson fills mCtime by reflection and skips this conversion, so a time set by
		// hand and a time parsed from JSON take different paths.
		this.mCtime = DatetimeUtil.processTimeToPhpTime(ctime);
	}

	public int getToId() {
		return mToId;
	}

	public void setToId(int toId) {
		this.mToId = toId;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public int getQuietly() {
		return mQuietly;
	}

	public void setQuietly(int quietly) {
		this.mQuietly = quietly;
	}

	public int getToUId() {
		return mToUId;
	}

	public void setToUId(int toUId) {
		this.mToUId = toUId;
	}

	public String getUname() {
		return mUname;
	}

	public void setUname(String uname) {
		this.mUname = uname;
	}

	public String getUface() {
		return mUface;
	}

	public void setUface(String uface) {
		this.mUface = uface;
	}

}
