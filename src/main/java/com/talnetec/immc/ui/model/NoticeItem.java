/*
 * Holds one entry of a notice list. An entry is either a notice copied from a FreshmanNotice or a
 * SysNotice, or a label row that carries only a string resource id. The freshman form fixes the
 * relation type at REL_TYPE_ORG_APPLY and builds its title from a string resource. getSendTime
 * scales the stored time by 1000, and the callback getters read URLs out of the JSON body. equals
 * keeps labels and notices apart and matches notices by relation type and id.
 */
package com.talnetec.immc.ui.model;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.FreshmanNotice;
import com.talnetec.immc.model.SysNotice;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeItem extends BaseModel {
	/**
	 * Values for mRelType: -1 is set by the FreshmanNotice constructor, and SysNotice entries
	 * carry whatever relType their source gives.
	 */
	public static final int REL_TYPE_ORG_APPLY = -1;
	public static final int REL_TYPE_FOLLOW = 0;
	public static final int REL_TYPE_GROUP_APPLY = 9;
	public static final int REL_TYPE_GROUP = 10;
	public static final int REL_TYPE_GROUP_INVITE = 11;
	public static final int REL_TYPE_3RD_APP = 12;
	
	private int mId;
	private int mSenderId;
	private int mOrgId;
	private String mOrgName;
	private String mSenderName;
	private String mSenderFace;
	private int mIncepterId;
	private long mSendTime;
	private int mRelType;
	private String mRelevancy;
	private String mTitle;
	private String mBody;
	private int mIsRead;
	private String mMobile;
	/**
	 * Label rows use mLabelNameResId and leave every notice field at its default.
	 */
	private boolean mIsLabel;
	private int mLabelNameResId;
	
	public NoticeItem() {
		
	}
	
	public NoticeItem(FreshmanNotice fn) {
		setId(fn.getId());
		setOrgId(fn.getOrgId());
		setOrgName(fn.getOrgName());
		setSenderFace(fn.getSenderFace());
		setSenderName(fn.getSenderName());
		setSendTime(fn.getSendTime());
		setSenderId(fn.getSenderId());
		setMobile(fn.getMobile());
		setRelType(REL_TYPE_ORG_APPLY);
		// notice_title is formatted with the sender name as the first argument and the org name as
		// the second.
		setTitle(App.getAppContext().getString(R.string.notice_title, fn.getSenderName(), fn.getOrgName()));
	}
	
	public int getBodyType() {
		return bodyType;
	}

	public void setBodyType(int bodyType) {
		this.bodyType = bodyType;
	}

	private int bodyType;
	
	private String otherAppBody;

	public NoticeItem(SysNotice sn) {
		setId(sn.getId());
		setOrgId(sn.getOrgId());
		setOrgName(sn.getOrgName());
		setSenderFace(sn.getSenderFace());
		setSenderName(sn.getSenderName());
		setSendTime(sn.getSendTime());
		setSenderId(sn.getSenderId());
		setRelType(sn.getRelType());
		setRelevancy(sn.getRelevancy());
		setIncepterId(sn.getIncepterId());
		setTitle(sn.getTitle());
		setMobile(sn.getMobile());
		setBody(sn.getBody());
	}

	/**
	 * Builds a label row; none of the notice fields are filled.
	 */
	public NoticeItem(int labelNameResId, boolean isLabel) {
		this.mLabelNameResId = labelNameResId;
		this.mIsLabel = isLabel;
	}

	public boolean isLabel() {
		return mIsLabel;
	}

	public void setIsLabel(boolean isLabel) {
		this.mIsLabel = isLabel;
	}

	public int getLabelNameResId() {
		return mLabelNameResId;
	}

	public void setLabelNameResId(int labelName) {
		this.mLabelNameResId = labelName;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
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

	public int getSenderId() {
		return mSenderId;
	}

	public void setSenderId(int senderId) {
		this.mSenderId = senderId;
	}

	public long getSendTime() {
		// Multiplies the stored value by 1000, so a time stored in seconds comes out in
		// milliseconds: 1500 gives 1500000.
		return mSendTime * 1000;
	}

	public void setSendTime(long sendTime) {
		this.mSendTime = sendTime;
	}

	public int getRelType() {
		return mRelType;
	}

	public void setRelType(int relType) {
		this.mRelType = relType;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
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
		this.mSenderName = senderName;
	}

	public String getSenderFace() {
		return mSenderFace;
	}

	public void setSenderFace(String senderFace) {
		this.mSenderFace = senderFace;
	}

	public boolean isRead() {
		// Only the value 1 counts as read.
		return mIsRead == 1 ? true : false;
	}

	public String getRelevancy() {
		return mRelevancy;
	}

	public void setRelevancy(String relevancy) {
		this.mRelevancy = relevancy;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		this.mBody = body;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}
	
	public String getAndroidCallBack() {
		// The body is parsed only while otherAppBody is null; otherwise null is returned.
		if (otherAppBody == null) {
			try {
				// getString throws JSONException when the body is not valid JSON or the key is
				// missing, and both cases give null. An empty URL is also turned into null, so
				// callers only need to test for null.
				String url = new JSONObject(mBody).getString("android_callback");
				return StringUtil.isEmpty(url) ? null : url;
			} catch (JSONException e) {
				return null;
			}
		}
		
		return null;
	}
	
	public String getWebCallBack() {
		if (otherAppBody == null) {
			try {
				// Same parsing as getAndroidCallBack, but reads the web_callback key.
				String url = new JSONObject(mBody).getString("web_callback");
				return StringUtil.isEmpty(url) ? null : url;
			} catch (JSONException e) {
				return null;
			}
		}
		
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof NoticeItem) {
			NoticeItem n = (NoticeItem) o;
			// Two labels match on resource id, and a label never equals a notice. Two notices
			// match only when both relType and id are equal: id 5 with type 10 differs from id 5
			// with type 11.
			return n.isLabel() && this.isLabel() ? n.getLabelNameResId() == this
					.getLabelNameResId()
					: (!n.isLabel() && !this.isLabel() ? n.mRelType == mRelType ? n.mId == mId
							: false
							: false);
		}

		return false;
	}
	
}
