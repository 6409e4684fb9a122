/*
 * Holds one chat group's details as mapped by Gson from the key in each @SerializedName, and can
 * write itself back to JSON under the same keys. Two accessors change values on the way: getLogo
 * completes a relative logo path with the upload server address, and setCtime normalises the time
 * it is given. Equality rests on the group id alone.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;

public class Group extends BaseModel {
	private static final long serialVersionUID = 1L;
	@SerializedName("group_id")
	private int mId;
	@SerializedName("group_name")
	private String mName;
	@SerializedName("logo")
	private String mLogo;
	@SerializedName("remark")
	private String mRemark;
	@SerializedName("creator")
	private int mCreator;
	@SerializedName("ctime")
	private long mCtime;
	@SerializedName("bulletin")
	private String mBulletin;
	@SerializedName("weibo_count")
	private int mWeiboCount;
	@SerializedName("ctrl_state")
	private int mCtrlState; 
	@SerializedName("creator_face")
	private String mCreatorFace;
	@SerializedName("creator_name")
	private String mCreatorName;
	@SerializedName("person_count")
	private int mPersonCount;
	
	public Group(){}
	
	public Group(int id){
		this.mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setId(int groupId) {
		this.mId = groupId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String groupName) {
		this.mName = groupName;
	}

	public String getLogo() {
		// A full URL is returned unchanged; otherwise the stored value is treated as a relative
		// path, so "g/1.png" becomes SERVER_STORAGE_UPLOAD_URL + "g/1.png".
		return StringUtil.isUrl(mLogo) ? mLogo : AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogo;
	}

	public void setLogo(String logo) {
		this.mLogo = logo;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	public int getCreator() {
		return mCreator;
	}

	public void setCreator(int creator) {
		this.mCreator = creator;
	}

	public long getCtime() {
		return mCtime;
	}

	public void setCtime(long ctime) {
		// The time passes through processTimeToPhpTime, while values Gson reads into mCtime bypass
		// this setter.
		this.mCtime = DatetimeUtil.processTimeToPhpTime(ctime);
	}

	public String getBulletin() {
		return mBulletin;
	}

	public void setBulletin(String bulletin) {
		this.mBulletin = bulletin;
	}
	
	public int getWeiboCount() {
		return mWeiboCount;
	}

	public void setWeiboCount(int weiboCount) {
		this.mWeiboCount = weiboCount;
	}
	
	public int getCtrlState() {
		return mCtrlState;
	}

	public void setCtrlState(int ctrlState) {
		this.mCtrlState = ctrlState;
	}
	
	public String getCreatorFace() {
		return mCreatorFace;
	}

	public void setCreatorFace(String creatorFace) {
		this.mCreatorFace = creatorFace;
	}
	
	public String getCreatorName() {
		return mCreatorName;
	}
	
	public void setCreatorName(String creatorName) {
		this.mCreatorName = creatorName;
	}
	
	public int getPersonCount() {
		return mPersonCount;
	}

	public void setPersonCount(int personCount) {
		this.mPersonCount = personCount;
	}

	private boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	/**
	 * Two groups are equal when their ids match, whatever their names or other fields hold.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Group) {
			Group g = (Group) o;
			if (g.getId() == mId) {
				return true;
			}
		}
		return false;
	}
	
	public String toJsonString(){
		// serializeNulls makes null fields appear as JSON null instead of being dropped; the
		// static serialVersionUID is left out because Gson skips static fields.
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(this);
	}
	
}
