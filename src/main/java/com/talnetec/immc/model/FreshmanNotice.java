/*
 * Carries one notice from a sender within an organisation, with the JSON keys given by each
 * field's @SerializedName for Gson mapping. The read flag is kept as the raw integer and only
 * turned into a boolean when read.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.annotations.SerializedName;

public class FreshmanNotice extends BaseModel {
	@SerializedName("id")
	private int mId;
	@SerializedName("uid")
	private int mSenderId;
	@SerializedName("uname")
	private String mSenderName;
	@SerializedName("uface")
	private String mSenderFace;
	@SerializedName("company_id")
	private int mOrgId;
	@SerializedName("company_name")
	private String mOrgName;
	@SerializedName("ctime")
	private long mSendTime;
	@SerializedName("is_read")
	private int mIsRead;
	@SerializedName("mobile")
	private String mMobile;
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public int getSenderId() {
		return mSenderId;
	}
	public void setSenderId(int senderId) {
		this.mSenderId = senderId;
	}
	public int getOrgId() {
		return mOrgId;
	}
	public void setOrgId(int orgId) {
		this.mOrgId = orgId;
	}
	public String getOrgName() {
		return mOrgName;
	}
	public void setOrgName(String orgName) {
		this.mOrgName = orgName;
	}
	public long getSendTime() {
		return mSendTime;
	}
	/**
	 * The value passes through processTimeToPhpTime before it is stored, while Gson fills
	 * mSendTime directly by reflection and so skips this step.
	 */
	public void setSendTime(long sendTime) {
		this.mSendTime = DatetimeUtil.processTimeToPhpTime(sendTime);
	}
	public String getSenderName() {
		return mSenderName;
	}
	public void setSenderName(String senderName) {
		this.mSenderName = senderName;
	}
	public String getSenderFace() {
		return mSenderFace;
	}
	public void setSenderFace(String senderFace) {
		this.mSenderFace = senderFace;
	}
	/**
	 * Any positive is_read value counts as read; 0 or a negative value counts as unread.
	 */
	public boolean isRead() {
		return mIsRead > 0;
	}
	public void setIsRead(int isRead) {
		this.mIsRead = isRead;
	}
	public String getMobile() {
		return mMobile;
	}
	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}
}
