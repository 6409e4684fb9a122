/*
 * Models a meeting chat as a message group whose fields Gson fills from server JSON keys given by
 * the SerializedName annotations. The list-facing overrides (title, icon, preview text, send
 * status, modify time) draw on the most recent MeetingMessage, a per-meeting draft in
 * AppLocalCache and MeetingDao. Logo getters turn relative paths into full URLs against the upload
 * server. Two meetings are equal when their ids match, whatever their other fields hold.
 */
package com.talnetec.immc.model;

import android.text.TextUtils;

import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.MeetingDao;

import java.util.ArrayList;

public class Meeting extends MessageGroup {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("is_join_in")
	private int joinState;
	@SerializedName("is_sign_in")
	private int signState;
	@SerializedName("category")
	private int state; 
	/**
	 * No SerializedName, so Gson reads and writes this under its field name "lastMessage"; it
	 * drives getModifyTime, getLatestMessageContent and getLatestMessageSendStatus.
	 */
	private MeetingMessage lastMessage;
	
	@SerializedName("rel_id")
	private int mRelId;
	@SerializedName("menu")
	private ArrayList<ServingMenu> mServingMenus;
	@SerializedName("OrgLogo")
	private String mOrgLogo;
	@SerializedName("OrgName")
	private String mOrgName;
	@SerializedName("is_follow")
	private int mSubscribed;
	@SerializedName("count_follow")
	private int mSubCount;
	
	
	@SerializedName("atime")
	private String atime;
	
	@SerializedName("id")
	private int mId;
	@SerializedName("orgid")
	private int mOrgId;
	@SerializedName("name")
	private String mName;
	@SerializedName("logo")
	private String mLogo;
	@SerializedName("remark")
	private String mRemark;
    @SerializedName("begin_time")
    private long beginTime;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("address")
    private String address;
    @SerializedName("creator_name")
    private String creatorName;
    @SerializedName("maker")
    private int creatorId;
	
	
	/**
	 * Also unannotated, so Gson maps it by field name.
	 */
	private int compareValue;


	
	public boolean isSubscribed() {
		return mSubscribed == 1;
	}
	
	public void setSubscribed(boolean subscribed) {
		mSubscribed = subscribed ? 1 : 0;
	}
	
	public int getSubCount() {
		return mSubCount;
	}
	
	public void setSubCount(int subCount) {
		mSubCount = subCount;
	}
	
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}
	
	public int getRelId() {
		return mRelId;
	}
	
	public void setRelId(int relId) {
		mRelId = relId;
	}

	public String getAtime() {
		return atime;
	}

	
	public void setAtime(String atime) {
		this.atime = atime;
	}
	
	public int getOrgId() {
		return mOrgId;
	}

	public void setOrgId(int orgId) {
		mOrgId = orgId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getLogo() {
		String logoUrl;
		// 非完整地址时拼接上传服务器地址
		if (StringUtil.isUrl(mLogo)) {
			logoUrl = mLogo;
		} else {
			logoUrl = AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogo;
		}
		return logoUrl;
	}

	public void setLogo(String logo) {
		mLogo = logo;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		mRemark = remark;
	}
	
	public String getOrgLogo() {
		return StringUtil.isUrl(mOrgLogo) ? mOrgLogo
				: AppConfig.SERVER_STORAGE_UPLOAD_URL + mOrgLogo;
	}
	
	public void setOrgLogo(String orgLogo) {
		mOrgLogo = orgLogo;
	}
	
	public String getOrgName() {
		return mOrgName;
	}
	
	public void setOrgName(String orgName) {
		mOrgName = orgName;
	}
	
	public ArrayList<ServingMenu> getServingMenus() {
		return mServingMenus;
	}
	
	public void setServingMenus(ArrayList<ServingMenu> servingMenus) {
		mServingMenus = servingMenus;
	}
	
	public MeetingMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(MeetingMessage lastMessage) {
		this.lastMessage = lastMessage;
	}
	
	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		// The value goes through DatetimeUtil.processTimeToPhpTime, so the getter may not return
		// the argument; Gson deserialization writes the field directly and skips this step.
		this. beginTime = DatetimeUtil.
				processTimeToPhpTime(beginTime);
	}

	
	public long getEndTime() {
		return endTime;
	}

	
	public void setEndTime(long endTime) {
		this.endTime = DatetimeUtil.
				processTimeToPhpTime(endTime);
	}
	
	public String getAddress() {
		return address;
	}

	
	public void setAddress(String address) {
		this.address = address;
	}

	public int getCompareValue() {
		return compareValue;
	}

	public void setCompareValue(int compareValue) {
		this.compareValue = compareValue;
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}


	public int getJoinState() {
		return joinState;
	}

	public void setJoinState(int joinState) {
		this.joinState = joinState;
	}
	
	public int getStateStringRes() {
		// Signing in outranks the join state: signState 1 with joinState 2 still gives
		// meeting_attended, joinState 1 gives already_join, 2 gives already_unjoin, and any other
		// value gives unprocess.
		return signState == 1 ? R.string.meeting_attended : 
			joinState == 1 ? R.string.already_join  : joinState == 2 ? 
					R.string.already_unjoin : R.string.unprocess;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof Meeting) {
			Meeting g = (Meeting)o;
			// Only the id is compared, so a stale copy and a fresh copy of one meeting count as
			// the same.
			if (g.getId() == mId) {
				result = true;
			}
		}
		return result;
	}


	
	public int getCreatorId() {
		return creatorId;
	}

	
	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String toJsonString() {
		// serializeNulls makes null fields appear as JSON null instead of being left out.
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(this);
	}


	@Override
	public void resetNewMessageCache() {
			// Clears the stored unread count for this meeting id; the in-memory count lives in
			// MessageGroup.resetNewMessageCount.
			MeetingDao.getInstance().resetUnreadCount(mId);
	}

	@Override
	public long getModifyTime() {
		if(lastMessage != null) {
			// The last message's date wins and is not copied into modifyTime.
			return lastMessage.getMakeDate(); 
		} else if (modifyTime == 0){
			// With no message, the first call stamps the current time in seconds; later calls
			// return that same value until setModifyTime changes it.
			modifyTime = System.currentTimeMillis() / 1000;
		}
		return modifyTime;
	}

	@Override
	public String getGroupTitle() {
		String title = mName;
		return title;
	}

	@Override
	public String getLatestMessageContent() {
		// Drafts are keyed by the METTING category value (2) plus this meeting's id.
		String draft = AppLocalCache.getMessageCache(MessageGroupDraftCategory.METTING.getValue(), mId);
		if(!TextUtils.isEmpty(draft)) {
			// A non-empty draft hides the last message and is shown after the localized draft
			// label.
			return App.getAppContext().getString(R.string.draft) + draft;
		} else {
			return  lastMessage != null ? lastMessage.getContent() : "";
		}
	}

	@Override
	public String getGroupIcon() {
		return getLogo();
	}

	@Override
	public boolean notificationIsOpened() {
		return AppLocalCache.getMeetingIfNotify(mId);
	}

	@Override
	public int getLatestMessageSendStatus() {
		// 0 is returned when there is no last message.
		return lastMessage != null ? lastMessage.getSendStatus() : 0;
	}
}
