/*
 * Represents a service station as a message group. It holds Gson-mapped profile fields plus an
 * optional latest ServingMessage. The group overrides take the title, icon, modify time, preview
 * text and send status from those fields, from that message, or from local caches keyed by the
 * station id. Logo getters turn relative paths into full upload URLs. Equality compares the id
 * alone.
 */
package com.talnetec.immc.model;

import android.text.TextUtils;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.ServingDao;

import java.util.ArrayList;

/**
 * 服务站
 */
public class Serving extends MessageGroup {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int mId;
	@SerializedName("rel_id")
	private int mRelId;
	@SerializedName("orgid")
	private int mOrgId;
	@SerializedName("name")
	private String mName;
	@SerializedName("logo")
	private String mLogo;

	@SerializedName("remark")
	private String mRemark;
	/**
	 * Stored as the server's integer; only the value 1 reads as subscribed, and setSubscribed
	 * writes 1 or 0.
	 */
	@SerializedName("is_follow")
	private int mSubscribed;
	@SerializedName("count_follow")
	private int mSubCount;

	@SerializedName("OrgLogo")
	private String mOrgLogo;
	@SerializedName("OrgName")
	private String mOrgName;
	@SerializedName("menu")
	private ArrayList<ServingMenu> mServingMenus;

	@SerializedName("creator_name")
	private String mMakerName;

	@SerializedName("maker")
	private int mMakerId;

	@SerializedName("for_type")
	private String for_type;

	/**
	 * Any positive value allows unfollowing; 0 or a negative value does not.
	 */
	@SerializedName("can_unfollow")
	private int canUnfollow;

	/**
	 * Only setCross writes this field in the shown code, storing 1 for true and 0 for false.
	 */
	@SerializedName("is_cloud")
	private int cloudTag;

	public static final int PAY_SERVING_ID = 1;


	/**
	 * 最后一条消息
	 */
	private ServingMessage lastMessage;

	public boolean isSubscribed() {
		return mSubscribed == 1;
	}

	public void setSubscribed(boolean isSubscribe) {
		this.mSubscribed = isSubscribe ? 1 : 0;
	}

	public int getSubCount() {
		return mSubCount;
	}

	public void setSubCount(int subCount) {
		this.mSubCount = subCount;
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
		// A value StringUtil.isUrl accepts is returned as is; otherwise the upload base URL is
		// prefixed. For example, "x.png" becomes SERVER_STORAGE_UPLOAD_URL + "x.png".
		return StringUtil.isUrl(this.mLogo) ? this.mLogo : AppConfig.SERVER_STORAGE_UPLOAD_URL + this.mLogo;
	}

	public void setLogo(String logo) {
		this.mLogo = logo;
	}

	public String getForType() {
		return for_type;
	}

	public void setForType(String for_type) {
		this.for_type = for_type;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		mRemark = remark;
	}

	public String getOrgLogo() {
		// Same rule as getLogo, applied to the organisation logo.
		return StringUtil.isUrl(this.mOrgLogo) ? this.mOrgLogo : AppConfig.SERVER_STORAGE_UPLOAD_URL + this.mOrgLogo;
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

	public ServingMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(ServingMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getMakerId() {
		return mMakerId;
	}

	public void setMakerId(int makerId) {
		mMakerId = makerId;
	}

	public String getMakerName() {
		return mMakerName;
	}

	public void setMakerName(String makerName) {
		mMakerName = makerName;
	}

	public boolean canUnfollow() {
		return canUnfollow > 0;
	}

	public void setCross(boolean isCross) {
		this.cloudTag = isCross ? 1 : 0;
	}

	public boolean isMatchingSearchKey(String key) {
		// A case-sensitive substring test; mName must be non-null or this throws.
		if (mName.contains(key)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof Serving) {
			Serving s = (Serving) o;
			// Only the id is compared, so two stations with the same id but different names or
			// counts are equal.
			if (s.getId() == mId) {
				result = true;
			}
		}
		return result;
	}

	public String toJsonString() {
		// serializeNulls makes null fields appear as JSON nulls instead of being dropped.
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(this);
	}

	@Override
	public void resetNewMessageCache() {
		// Clears the stored unread count for this station's id through the DAO.
		ServingDao.getInstance().resetUnreadCount(this.mId);
	}

	@Override
	public long getModifyTime() {
		long modifyTime;
		// The latest message's make date wins. Without one, the inherited modifyTime is set once
		// to the current time in seconds and then reused, so repeated calls return the same value.
		if (lastMessage != null) {
			modifyTime = lastMessage.getMakeDate();
		} else {
			if (this.modifyTime == 0) {
				this.modifyTime = System.currentTimeMillis() / 1000;
			}
			modifyTime = this.modifyTime;
		}
		return modifyTime;
	}

	@Override
	public String getGroupTitle() {
		return mName;
	}

	@Override
	public String getLatestMessageContent() {

		// A saved draft for this station takes precedence and is shown with the draft prefix
		// before any last message text.
		String messageCache = AppLocalCache.getMessageCache(MessageGroup.MessageGroupDraftCategory.SERVING.getValue(),
				mId);

		if (!TextUtils.isEmpty(messageCache)) {
			return App.getAppContext().getString(R.string.draft) + messageCache;
		}

		if (lastMessage != null) {
			return lastMessage.getContent();
		} else {
			return "";
		}
	}

	@Override
	public String getGroupIcon() {
		return getLogo();
	}

	@Override
	public boolean notificationIsOpened() {
		return AppLocalCache.getServingIfNotify(mId);
	}

	@Override
	public int getLatestMessageSendStatus() {
		// Returns 0 when there is no last message.
		return lastMessage != null ? lastMessage.getSendStatus() : 0;
	}

}
