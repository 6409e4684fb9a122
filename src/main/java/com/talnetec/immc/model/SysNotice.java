/*
 * Models one system message filled from JSON, where Gson sets each annotated field from its key.
 * It records the sending organisation, the sender and receiver ids, the send time, a related type
 * and value, a body type and a read flag. Accessors return stored values unchanged, except that
 * setSendTime converts its argument and isRead turns the raw flag into a boolean.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.annotations.SerializedName;

/**
 * 系统消息
 * 
 */
public class SysNotice extends BaseModel {

	@SerializedName("id")
	private int mId;

	@SerializedName("orgid")
	private int mOrgId;

	@SerializedName("company_name")
	private String mOrgName;

	@SerializedName("sender")
	private int mSenderId;

	@SerializedName("sendtime")
	private long mSendTime;

	@SerializedName("reltype")
	private int mRelType;

	@SerializedName("relevancy")
	private String mRelevancy;

	private String mBody;

	@SerializedName("title")
	private String mTitle;

	@SerializedName("incepter")
	private int mIncepterId;

	@SerializedName("from_name")
	private String mSenderName;

	@SerializedName("from_face")
	private String mSenderFace;

	/**
	 * Raw flag from the isread key; isRead is true only when it is exactly 1, so 0, 2 or any other
	 * value counts as unread, and no setter changes it.
	 */
	@SerializedName("isread")
	private int mIsRead;

	@SerializedName("mobile")
	private String mMobile;
	@SerializedName("bodytype")
	private int bodyType;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getOrgId() {
		return mOrgId;
	}

	public void setOrgId(int orgId) {
		mOrgId = orgId;
	}

	public String getOrgName() {
		return mOrgName;
	}

	public void setOrgName(String orgName) {
		mOrgName = orgName;
	}

	public int getSenderId() {
		return mSenderId;
	}

	public void setSenderId(int senderId) {
		mSenderId = senderId;
	}

	public long getSendTime() {
		return mSendTime;
	}

	/**
	 * The argument passes through DatetimeUtil.processTimeToPhpTime first, so getSendTime may not
	 * return the exact value given; a value filled by Gson from sendtime skips this step.
	 */
	public void setSendTime(long sendTime) {
		mSendTime = DatetimeUtil.processTimeToPhpTime(sendTime);
	}

	public int getRelType() {
		return mRelType;
	}

	public void setRelType(int relType) {
		mRelType = relType;
	}

	public String getRelevancy() {
		return mRelevancy;
	}

	public void setRelevancy(String relevancy) {
		mRelevancy = relevancy;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getIncepterId() {
		return mIncepterId;
	}

	public void setIncepterId(int incepterId) {
		this.mIncepterId = incepterId;
	}

	public String getSenderName() {
		return mSenderName;
	}

	public void setSenderName(String senderName) {
		mSenderName = senderName;
	}

	public String getSenderFace() {
		return mSenderFace;
	}

	public void setSenderFace(String senderFace) {
		mSenderFace = senderFace;
	}

	public boolean isRead() {
		return mIsRead == 1;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}

	public int getBodyType() {
		return bodyType;
	}

	public void setBodyType(int bodyType) {
		this.bodyType = bodyType;
	}

}
