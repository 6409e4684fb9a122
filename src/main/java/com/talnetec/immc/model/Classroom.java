/*
 * Holds one classroom record that Gson parses from server JSON, using the keys in the
 * SerializedName annotations, and acts as a MessageGroup so a conversation list can show it. The
 * title, icon, time, preview text and send status come from the classroom's own fields, its last
 * message, and local caches (AppLocalCache for drafts and notification flags, ClassroomDao for
 * unread counts), all keyed by mId. Logo paths that are not full URLs get the server's upload
 * storage prefix. Equality rests on mId alone.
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
import com.talnetec.immc.local.data.ClassroomDao;

import java.util.ArrayList;

public class Classroom extends MessageGroup {
    private static final long serialVersionUID = 1L;
    /**
     * Server id; it keys the draft cache, the notification setting and the unread reset, and it
     * alone decides equals.
     */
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
    @SerializedName("OrgLogo")
    private String mOrgLogo;
    @SerializedName("OrgName")
    private String mOrgName;
    @SerializedName("creator_name")
    private String mMakerName;
    /**
     * Stored as an int flag from JSON: only the value 1 reads as subscribed, so 0 or any other
     * number counts as not subscribed; setSubscribed writes back 1 or 0.
     */
    @SerializedName("is_follow")
    private int mSubscribed;
    @SerializedName("maker")
    private int mMakerId;
    @SerializedName("count_follow")
    private int mSubCount;
    @SerializedName("menu")
    private ArrayList<ServingMenu> mServingMenus;

    /**
     * Has no SerializedName, so Gson reads and writes it under the field name lastMessage. When it
     * is null, the group falls back to its own modify time, an empty preview and send status 0.
     */
    private ClassroomMessage lastMessage;

    @SerializedName("from_campus")
    private String campusName;

    /**
     * Written as 1 or 0 by setCross.
     */
    @SerializedName("is_cloud")
    private int cloudTag;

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
        this.mSubCount = subCount;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getRelId() {
        return mRelId;
    }

    public void setRelId(int relId) {
        this.mRelId = relId;
    }

    public int getOrgId() {
        return mOrgId;
    }

    public void setOrgId(int orgId) {
        this.mOrgId = orgId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * A value that StringUtil.isUrl accepts is returned unchanged; anything else is treated as a
     * path and prefixed with AppConfig.SERVER_STORAGE_UPLOAD_URL.
     */
    public String getLogo() {
        return StringUtil.isUrl(mLogo)
                ? mLogo
                : (AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogo);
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

    /**
     * Completes the organization logo the same way getLogo completes the classroom logo.
     */
    public String getOrgLogo() {
        return StringUtil.isUrl(mOrgLogo)
                ? mOrgLogo
                : (AppConfig.SERVER_STORAGE_UPLOAD_URL + mOrgLogo);
    }

    public void setOrgLogo(String orgLogo) {
        this.mOrgLogo = orgLogo;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String orgName) {
        this.mOrgName = orgName;
    }

    public ArrayList<ServingMenu> getServingMenus() {
        return mServingMenus;
    }

    public void setServingMenus(ArrayList<ServingMenu> servingMenus) {
        this.mServingMenus = servingMenus;
    }

    public ClassroomMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ClassroomMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isFromSameSchool() {
        // A missing campus name gives false; otherwise the match with AppConfig.CAMPUS_NAME is
        // exact and case-sensitive.
        return campusName == null ? false : campusName.equals(AppConfig.CAMPUS_NAME);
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

    public void setCross(boolean isCross) {
        cloudTag = isCross ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Classroom)) {
            return false;
        } else {
            Classroom s = (Classroom) o;
            return s.getId() == this.mId;
        }
    }

    public String toJsonString() {
        // serializeNulls writes null fields as JSON nulls, so every field appears in the output,
        // unlike ClassroomMessage.toJsonString.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(this);
    }

    @Override
    public void resetNewMessageCache() {
        // Only the unread count stored for this classroom's id is reset; lastMessage is left as it
        // is.
        ClassroomDao.getInstance().resetUnreadCount(mId);
    }

    @Override
    public long getModifyTime() {
        long makeDate;
        // The last message's make date is used whenever there is a last message.
        if (lastMessage != null) {
            makeDate = lastMessage.getMakeDate();
        } else {
            // Without a message, the first call stamps modifyTime with the current time in
            // seconds, so later calls return that same value rather than a moving clock.
            if (this.modifyTime == 0) {
                this.modifyTime = System.currentTimeMillis() / 1000;
            }
            makeDate = this.modifyTime;
        }
        return makeDate;
    }

    @Override
    public String getGroupTitle() {
        return mName;
    }

    @Override
    public String getLatestMessageContent() {
        // A saved draft takes precedence: a non-empty draft gives the localized draft label
        // followed by the draft text; otherwise the preview is the last message's content, or an
        // empty string when there is no message.
        String messageCache = AppLocalCache.getMessageCache(MessageGroup.MessageGroupDraftCategory.CLASSROOM.getValue(), mId);
        return !TextUtils.isEmpty(messageCache) ? App.getAppContext().getString(R.string.draft) +
                messageCache : lastMessage != null ? lastMessage.getContent() : "";
    }

    @Override
    public String getGroupIcon() {
        return getLogo();
    }

    @Override
    public boolean notificationIsOpened() {
        return AppLocalCache.getClassroomIfNotify(mId);
    }

    @Override
    public int getLatestMessageSendStatus() {
        // Returns 0 when there is no last message.
        return lastMessage != null ? lastMessage.getSendStatus() : 0;
    }
}
