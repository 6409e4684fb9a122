/*
 * Holds one organization as parsed from server JSON, mapping each field through its SerializedName
 * key, plus local-only values such as an icon resource id and a selection flag. The logo path is
 * stored as received and turned into a full address on read. Membership state uses the
 * USER_AND_ORG_STATE_* constants, and two instances count as equal when their ids match.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;

import java.util.List;

/**
 * 单位/组织
 * 
 * 
 */
public class Organization extends BaseModel {

	/**
	 * 未加入
	 */
	public static final int USER_AND_ORG_STATE_UNJOINED = 0;

	/**
	 * 已加入
	 */
	public static final int USER_AND_ORG_STATE_JOINED = 1;

	/**
	 * 申请正在审核中
	 */
	public static final int USER_AND_ORG_STATE_APPROVING = 2;

	/**
	 * 微课相关
	 */
	public static final String GROUP_TYPE_WEE_COURSE = "2";

	/**
	 * 组织ID
	 */
	@SerializedName("id") // SerializedName = server 中的json串的名字
							// field = 定义的类的成员变量
	@Expose
	private int mId;

	/**
	 * 如果为1则说明是用户创建的，0为系统指定的
	 */
	@SerializedName("is_auto")
	private int mCreateByUser;

	/**
	 * 组织名称
	 */
	@SerializedName("name")
	@Expose
	private String mName;

	/**
	 * 单位名称简写*
	 */
	@SerializedName("short_name")
	private String mShortName;

	/**
	 * 图标 *相对路径
	 */
	@SerializedName("logo")
	private String mLogUrl;

	@SerializedName("spokesman_level")
	private int mSpokesmanLevel;

	/** 联系传真 **/
	@SerializedName("fax")
	private String mFax;

	/** 联系邮箱 **/
	@SerializedName("email")
	private String mEmail;

	/** 联系扣扣 **/
	@SerializedName("qq")
	private String mQQ;

	/** 网站 **/
	@SerializedName("website")
	private String mWebsite;

	/** 地址 **/
	@SerializedName("location")
	private String mLocation;

	@SerializedName("type")
	private String mType;

	/**
	 * 联系电话
	 */
	@SerializedName("contact_tel")
	private String mContactTel;

	@SerializedName("owner")
	private int mCreatorId;

	@SerializedName("creator")
	private String mCreatorName;

	/**
	 * Compared against GROUP_TYPE_WEE_COURSE by isWeeCourse.
	 */
	@SerializedName("company_type")
	private String groupType;

	@SerializedName("is_attestation")
	private int mIsAttestation;

	/**
	 * Local flag with no JSON key annotation; only isSelected and setSelected touch it.
	 */
	private boolean isSelected;

	
	/** 见 USER_AND_ORG_STATE_* **/
	@SerializedName("state")
	private int mState;

	public int getIsAttestation() {
		return mIsAttestation;
	}

	/** 成员数量 **/
	@SerializedName("member_count")
	private int memberCount;

	/**
	 * Icon resource id, set by the three-argument constructor or setIconID; it has no JSON key
	 * annotation.
	 */
	private int mIconID;

	/**
	 * Ids from the JSON key "admin"; null when the key was absent, since Gson leaves unmatched
	 * fields unset.
	 */
	@SerializedName("admin")
	private List<Integer> adminIdList;

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public Organization() {

	}

	/**
	 * Stores the name in mShortName, not mName, so getName returns null for objects built with
	 * this constructor.
	 */
	public Organization(int orgID, String orgName) {
		this.mId = orgID;
		this.mShortName = orgName;
	}

	public Organization(int orgID, int logoID, String orgName) {
		this.mId = orgID;
		this.mShortName = orgName;
		this.mIconID = logoID;
	}

	public int getIconID() {
		return mIconID;
	}

	public void setIconID(int logoID) {
		this.mIconID = logoID;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	public void setIsAttestation(int isAttestation) {
		this.mIsAttestation = isAttestation;
	}

	/**
	 * Read from the server key "headership"; the getter's comment describes it as a position
	 * within the unit.
	 */
	@SerializedName("headership")
	private String mHeadership;

	/** 简报 **/
	@SerializedName("remark")
	private String mRemark;

	/**
	 * 单位职务 *
	 * 
	 */
	public String getHeadership() {
		return mHeadership;
	}

	public void setHeadership(String headership) {
		this.mHeadership = headership;
	}

	public int getSpokesmanLevel() {
		return mSpokesmanLevel;
	}

	public void setSpokesmanLevel(int spokesmanLevel) {
		this.mSpokesmanLevel = spokesmanLevel;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getCreateByUser() {
		return mCreateByUser;
	}

	public void setCreateByUser(int createByUser) {
		this.mCreateByUser = createByUser;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getShortName() {
		return mShortName;
	}

	public void setShortName(String shortName) {
		this.mShortName = shortName;
	}

	/**
	 * A value that StringUtil.isUrl accepts is returned unchanged. Anything else is treated as a
	 * path and appended to AppConfig.SERVER_STORAGE_UPLOAD_URL, so a stored "org/1.png" comes back
	 * as that base followed by "org/1.png".
	 */
	public String getLogUrl() {
		return StringUtil.isUrl(mLogUrl) ? mLogUrl
				: (AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogUrl);
	}

	/**
	 * Returns the logo exactly as stored, without the server prefix that getLogUrl may add.
	 */
	public String getLogoRelativeUrl() {
		return mLogUrl;
	}

	public void setLogUrl(String logUrl) {
		this.mLogUrl = logUrl;
	}

	public String getFax() {
		return mFax;
	}

	public void setFax(String fax) {
		this.mFax = fax;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getQQ() {
		return mQQ;
	}

	public void setQQ(String qQ) {
		this.mQQ = qQ;
	}

	public String getWebsite() {
		return mWebsite;
	}

	public void setWebsite(String website) {
		this.mWebsite = website;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getContactTel() {
		return mContactTel;
	}

	public void setContactTel(String contactTel) {
		this.mContactTel = contactTel;
	}

	public int getCreatorId() {
		return mCreatorId;
	}

	public void setCreatorId(int creatorId) {
		this.mCreatorId = creatorId;
	}

	public String getCreatorName() {
		return mCreatorName;
	}

	public void setCreatorName(String creatorName) {
		this.mCreatorName = creatorName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public List<Integer> getAdminIdList() {
		return adminIdList;
	}

	public void setAdminIdList(List<Integer> adminIdList) {
		this.adminIdList = adminIdList;
	}

	/**
	 * Equality rests on the id alone: two Organization objects with the same id and different
	 * names compare equal. Any object that is not an Organization, including null, gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Organization) {
			Organization org = (Organization) o;
			if (org.getId() == this.mId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when groupType is non-empty and equals "2"; a null or empty type gives false
	 * without calling equals.
	 */
	public boolean isWeeCourse() {
		return !StringUtil.isEmpty(groupType) ? groupType
				.equals(GROUP_TYPE_WEE_COURSE) : false;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

}
