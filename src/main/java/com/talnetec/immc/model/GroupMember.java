/*
 * Holds one member's entry in a group as mapped by Gson from the JSON key in each @SerializedName,
 * with plain accessors and no derived values. Admin status stays the raw integer from is_admin
 * rather than a boolean, so callers decide how to read it.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

public class GroupMember extends BaseModel {
	@SerializedName("user_id")
	private int mUserId;
	@SerializedName("user_name")
	private String mUserName;
	@SerializedName("is_admin")
	private int mIsAdmin;
	@SerializedName("user_face")
	private String mUserFace;
	/**
	 * Stored exactly as received; nothing in this class splits or checks it.
	 */
	@SerializedName("user_name_py")
	private String mUserNamePy;
	@SerializedName("sex")
	private int mSex;
	
	
	public int getUserId() {
		return mUserId;
	}
	public void setUserId(int userId) {
		this.mUserId = userId;
	}
	public int getIsAdmin() {
		return mIsAdmin;
	}
	public void setIsAdmin(int isAdmin) {
		this.mIsAdmin = isAdmin;
	}
	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String userName) {
		this.mUserName = userName;
	}
	public String getUserFace() {
		return mUserFace;
	}
	public void setUserFace(String userFace) {
		this.mUserFace = userFace;
	}
	public String getUserNamePy() {
		return mUserNamePy;
	}
	public void setUserNamePy(String userNamePy) {
		this.mUserNamePy = userNamePy;
	}
	public int getSex() {
		return mSex;
	}
	public void setSex(int sex) {
		this.mSex = sex;
	}

}
