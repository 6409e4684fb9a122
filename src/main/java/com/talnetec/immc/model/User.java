/*
 * Holds one account's profile as Gson parses it from server JSON, with @SerializedName mapping
 * wire keys onto fields and accepting alternate keys for id and name. The detailed JSON
 * constructor parses a temporary instance, settles its default organization, then copies values
 * through the getters, so derived getters such as getFace, getProvince, getCity and getIdentity
 * shape what gets stored. The default organization is kept both as an id and as a cached
 * Organization. setDefaultOrganization settles it, and getDefaultOrganization fills it lazily from
 * the joined-organization list. Equality is by numeric id alone, and the user type code drives the
 * role checks and the identity parameter.
 */
package com.talnetec.immc.model;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.model.MemberItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Gson reads either key id or uid into this field and writes it back as id; it stays 0 until
	 * set and is the only value equals compares.
	 */
	@SerializedName(value = "id", alternate = {"uid"})
	private int mId;
	@SerializedName(value = "username", alternate = {"uname"})
	private String mUserName;
	@SerializedName("truename")
	private String mTrueName;

	/**
	 * “我的电脑”使用的用户ID
	 */
	public static final int MY_COMPUTER_UID = -10000;

	/**
	 * 未关注
	 */
	public static final String UNFOLLOWED = "unfollow";

	/**
	 * 单向关注
	 */
	public static final String FOLLOWED = "havefollow";

	/**
	 * 互相关注
	 */
	public static final String EACH_FOLLOWED = "eachfollow";

	@SerializedName("mobile")
	private String mPhoneNumber;
	@SerializedName("email")
	private String mEmail;
	@SerializedName("password")
	private String mPassword;
	@SerializedName("location")
	protected String mLocation;
	@SerializedName("face")
	private String mFace;
	@SerializedName("following")
	private int mFollowingCount;
	// 微吧数量
	@SerializedName("miniNum")
	protected int mWeiboCount;

	public int getWeiboCount() {
		return mWeiboCount;
	}

	public void setWeiboCount(int weiboCount) {
		this.mWeiboCount = weiboCount;
	}

	@SerializedName("follower")
	private int mFollowerCount;
	/**
	 * No annotation, so Gson reads and writes it under its Java field name; the code-and-password
	 * constructor is the only path here that derives it from a password.
	 */
	private String mMd5Pwd;

	/**
	 * Read from access_token and carried over by the detailed JSON constructor.
	 */
	@SerializedName("access_token")
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMd5Pwd() {
		return mMd5Pwd;
	}

	public void setMd5Pwd(String md5Pwd) {
		this.mMd5Pwd = md5Pwd;
	}

	public User(int uid) {
		mId = uid;
	}

	/**
	 * Numeric account type; the codes 1, 2, 5, 6 and 7 are singled out by hasMoreSearchCategory,
	 * isStudent and getUserIdentityParam.
	 */
	@SerializedName("user_type")
	private int mUserType;
	/**
	 * Fallback source for getFace when face is null; getFace cuts it at the first '@' and stores
	 * the shortened value back here.
	 */
	@SerializedName("jid")
	private String jid;
	/**
	 * Only 1 counts as admin; setAdmin writes 1 or 0, so any other level is lost when a User is
	 * rebuilt through setAdmin(isAdmin()), e.g. 3 becomes 0.
	 */
	@SerializedName("admin_level")
	private int level;

	public int getUserType() {
		return mUserType;
	}

	public void setUserType(int mUserType) {
		this.mUserType = mUserType;
	}

	/**
	 * True for user types 1, 2 and 7; every other type, including the default 0, gets false.
	 */
	public boolean hasMoreSearchCategory() {
		return mUserType == 2 || mUserType == 7 || mUserType == 1;
	}

	/**
	 * Gson uses this no-argument constructor when parsing, so field initializers such as
	 * mDefaultOrgId = 0 run before JSON values overwrite them.
	 */
	public User() {
	}

	/**
	 * Copies through getters, not raw fields, so values arrive reshaped: face becomes a full URL
	 * or drawable reference, province and city turn empty when province is "0", identity is
	 * trimmed, and the admin level collapses to 1 or 0. The organization list is shared by
	 * reference, not duplicated.
	 */
	public User(User user) {
		this.mId = user.getId();
		this.mUserName = user.getUserName();
		this.mCity = user.getCity();
		this.mDefaultOrgId = user.getDefaultOrgId();
		this.mEmail = user.getEmail();
		this.mFace = user.getFace();
		this.mFollowerCount = user.getFollowerCount();
		this.mFollowingCount = user.getFollowingCount();
		this.mInited = user.getInited();
		this.mIsAcitve = user.getIsAcitve();
		this.setAdmin(user.isAdmin());
		this.mLocation = user.getLocation();
		this.mOrganizations = user.getOrganizations();
		this.mPhoneNumber = user.getPhoneNumber();
		this.mPassword = user.getPassword();
		this.mPinYin = user.getPinYin();
		this.mWeiboCount = user.getWeiboCount();
		this.mProvince = user.getProvince();
		this.mSex = user.getSex();
		this.mTrueName = user.getTrueName();
		this.mMood = user.getMood();
		this.mBirthday = user.getBirthday();
		this.mColabCount = user.getColabCount();
		this.mFavCount = user.getFavCount();
		this.mCode = user.getCode();
		this.mForbidden = user.getForbidden();
		// getDefaultOrganization may also cache the official organization on the source user as a
		// side effect of this read.
		this.mDefaultOrg = user.getDefaultOrganization();
		this.mIdentity = user.getIdentity();
		this.mUserType = user.getUserType();
		this.mCollege = user.getCollege();
		this.mSpecialty = user.getSpecialty();
		this.mGrade = user.getGrade();
		this.mClazz = user.getClazz();
		this.mEnrollmentTime = user.getEnrollmentTime();
		this.servingCount = user.getServingCount();
		this.classroomCount = user.getClassroomCount();
		this.groupCount = user.getGroupCount();
		this.weeCourseCount = user.getWeeCourseCount();
		this.gesturePwd = user.getGesturePwd();
		this.payPwd = user.getPayPwd();
		this.origin = user.getOrigin();

		this.instructorCode = user.getInstructorCode();
		this.instructorName = user.getInstructorName();
		this.headTeacherCode = user.getHeadTeacherCode();
		this.headTeacherName = user.getHeadTeacherName();

	}

	/**
	 * 用账号和密码构造用户，同时保存密码的MD5值
	 */
	public User(String code, String password) {
		mCode = code;
		mPassword = password;
		this.mMd5Pwd = StringUtil.toMD5String(password);
	}

	public User(int uid, String uname, String uFace) {
		mId = uid;
		mUserName = uname;
		mFace = uFace;
	}

	/**
	 * With isDetailNeed the whole object is parsed by Gson; without it, only id, username and face
	 * are read, and org.json throws JSONException if any of the three is missing.
	 */
	public User(JSONObject userJson, boolean isDetailNeed) throws JSONException {
		if (isDetailNeed) {
			// serializeNulls only affects writing, so on this read path it changes nothing about
			// how fields are filled.
			Gson gson = new GsonBuilder().serializeNulls().create();
			User user = gson.fromJson(userJson.toString(), User.class);
			// Must run before the copying below, which reads getDefaultOrgId and
			// getDefaultOrganization; an id of 0 becomes AppConfig.OFFICIAL_ORG_ID here.
			user.setDefaultOrganization();

			this.mId = user.getId();
			this.mUserName = user.getUserName();
			this.mCity = user.getCity();
			this.mDefaultOrgId = user.getDefaultOrgId();
			this.mEmail = user.getEmail();
			// getFace returns the resolved value, so a relative face such as "a.jpg" is stored as
			// SERVER_STORAGE_UPLOAD_URL + "a.jpg".
			this.mFace = user.getFace();
			this.mFollowerCount = user.getFollowerCount();
			this.mFollowingCount = user.getFollowingCount();
			this.mInited = user.getInited();
			this.mIsAcitve = user.getIsAcitve();
			this.setAdmin(user.isAdmin());
			this.mLocation = user.getLocation();
			this.mOrganizations = user.getOrganizations();
			this.mPhoneNumber = user.getPhoneNumber();
			this.mPassword = user.getPassword();
			this.mPinYin = user.getPinYin();
			this.mWeiboCount = user.getWeiboCount();
			this.mProvince = user.getProvince();
			this.mSex = user.getSex();
			this.mTrueName = user.getTrueName();
			this.mMood = user.getMood();
			this.mBirthday = user.getBirthday();
			this.mFavCount = user.getFavCount();
			this.mColabCount = user.getColabCount();
			this.mIdentity = user.getIdentity();
			this.mUserType = user.getUserType();
			this.mForbidden = user.getForbidden();
			this.mCollege = user.getCollege();
			this.mSpecialty = user.getSpecialty();
			this.mGrade = user.getGrade();
			this.mClazz = user.getClazz();
			this.mEnrollmentTime = user.getEnrollmentTime();
			this.servingCount = user.getServingCount();
			this.classroomCount = user.getClassroomCount();
			this.groupCount = user.getGroupCount();
			this.weeCourseCount = user.getWeeCourseCount();
			this.token = user.getToken();
			// getFace already ran on the temporary user above, so when face was null its jid has
			// been cut at '@' before being copied here, e.g. "abc@host" arrives as "abc".
			this.jid = user.jid;
			this.mCode = user.getCode();
			this.mDefaultOrg = user.getDefaultOrganization();
			this.gesturePwd = user.getGesturePwd();
			this.payPwd = user.getPayPwd();
			this.origin = user.getOrigin();
			this.instructorCode = user.getInstructorCode();
			this.instructorName = user.getInstructorName();
			this.headTeacherCode = user.getHeadTeacherCode();
			this.headTeacherName = user.getHeadTeacherName();
		} else {
			mId = userJson.getInt("id");
			mUserName = userJson.getString("username");
			mFace = userJson.getString("face");
		}
	}

	/**
	 * Matches another User with the same id, or a non-category MemberItem whose employee has the
	 * same id; category items, null and all other types are unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof User) {
				User u = (User) o;
				return u.mId == mId;
			} else if (o instanceof MemberItem) {
				MemberItem item = (MemberItem) o;
				if (!item.isCategory()) {
					return item.getEmployee().getId() == mId;
				}
			}
		}
		return false;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	@SerializedName("sex")
	private int mSex;

	public int getSex() {
		return mSex;
	}

	public void setSex(int sex) {
		this.mSex = sex;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public boolean isAdmin() {
		return level == 1;
	}

	public void setAdmin(boolean flag) {
		this.level = flag ? 1 : 0;
	}

	public int getFollowingCount() {
		return mFollowingCount;
	}

	public void setFollowingCount(int followingCount) {
		this.mFollowingCount = followingCount;
	}

	public int getFollowerCount() {
		return mFollowerCount;
	}

	public void setFollowerCount(int followerCount) {
		this.mFollowerCount = followerCount;
	}

	@SerializedName("is_active")
	private int mIsAcitve;

	public int getIsAcitve() {
		return mIsAcitve;
	}

	public void setIsAcitve(int isAcitve) {
		this.mIsAcitve = isAcitve;
	}

	/**
	 * Resolution order: the id MY_COMPUTER_UID gets a bundled drawable; otherwise a stored face is
	 * used as-is when StringUtil.isUrl accepts it, else prefixed with the upload base URL. With no
	 * face, a URL is built from jid, and null is returned when face and jid are both null.
	 */
	public String getFace() {
		if (mId == MY_COMPUTER_UID) {
			return LoadImageUtil.PREFIX_DRAWABLE + R.drawable.avatar_my_pc;
		} else {
			if (mFace != null) {
				String faceUrl;

				if (StringUtil.isUrl(mFace)) {
					// 完整的用户图像URL
					faceUrl = mFace;
				} else {
					// 服务器存储的相对路径
					faceUrl = AppConfig.SERVER_STORAGE_UPLOAD_URL + mFace;
				}
				return faceUrl;
			} else {
				if (jid != null) {
					int i = jid.indexOf("@");
					if (i >= 0) {
						// Writes the trimmed value back into jid, so later calls and later reads
						// of the field see "abc" rather than "abc@host".
						jid = jid.substring(0, i);

					}
					return AppConfig.ORIGINAL_FACE_URL + jid + ".jpg";
				} else {
					return mFace;
				}

			}

		}
	}

	public void setFace(String face) {
		this.mFace = face;
	}

	@SerializedName("mood")
	protected String mMood;

	public String getMood() {
		return mMood;
	}

	public void setMood(String mood) {
		this.mMood = mood;
	}

	@SerializedName("province")
	protected String mProvince;

	public String getProvince() {
		// Treats the string "0" as no province and returns an empty string; null stays null.
		return "0".equals(mProvince) ? "" : mProvince;
	}

	public void setProvince(String province) {
		this.mProvince = province;
	}

	@SerializedName("city")
	protected String mCity;

	/**
	 * Blanks the city whenever the province is "0", whatever the city holds.
	 */
	public String getCity() {
		return "0".equals(mProvince) ? "" : mCity;
	}

	public void setCity(String city) {
		this.mCity = city;
	}

	@SerializedName("birthday")
	protected String mBirthday;

	public String getBirthday() {
		return mBirthday;
	}

	public void setBirthday(String birthday) {
		this.mBirthday = birthday;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	/**
	 * 0 means no default chosen; setDefaultOrganization replaces 0 with AppConfig.OFFICIAL_ORG_ID.
	 */
	@SerializedName("default_org")
	private int mDefaultOrgId = 0; // 默认组织ID

	public int getDefaultOrgId() {
		return mDefaultOrgId;
	}

	public void setDefaultOrgId(int defaultOrgId) {
		this.mDefaultOrgId = defaultOrgId;
	}

	// 用于保存用户加入的组织列表
	@com.google.gson.annotations.SerializedName("org_list")
	private List<Organization> mOrganizations;

	public void setOrganizations(List<Organization> Organizations) {
		this.mOrganizations = Organizations;
	}

	public List<Organization> getOrganizations() {
		return mOrganizations;
	}

	public String getTrueName() {
		return mTrueName;
	}

	public void setTrueName(String trueName) {
		this.mTrueName = trueName;
	}

	@SerializedName("py")
	private String mPinYin;

	public String getPinYin() {
		return mPinYin;
	}

	public void setPinYin(String pinYin) {
		this.mPinYin = pinYin;
	}

	@SerializedName("is_init")
	private int mInited;

	public int getInited() {
		return mInited;
	}

	public void setInited(int inited) {
		this.mInited = inited;
	}

	@SerializedName("fav")
	protected int mFavCount;
	@SerializedName("colab")
	protected int mColabCount;

	public int getFavCount() {
		return mFavCount;
	}

	public void setFavCount(int favCount) {
		this.mFavCount = favCount;
	}

	public int getColabCount() {
		return mColabCount;
	}

	public void setColabCount(int colabCount) {
		this.mColabCount = colabCount;
	}

	@SerializedName("code")
	private String mCode;
	@SerializedName("is_nospeak")
	private int mForbidden;

	public int getForbidden() {
		return mForbidden;
	}

	public void setForbidden(int forbidden) {
		this.mForbidden = forbidden;
	}

	/**
	 * Every type except 1, 5 and 6 counts as a student, including the default 0 and codes such as
	 * 2 or 7.
	 */
	public boolean isStudent() {
		return mUserType != 1 && mUserType != 5 && mUserType != 6;
	}

	/**
	 * Types 5 and 6 are identified by their numeric id as text, e.g. id 42 gives "42"; all other
	 * types use code, which may be null.
	 */
	public String getUserIdentityParam() {
		return mUserType == 5 || mUserType == 6 ? mId + "" : mCode;
	}

	@SerializedName("is_follow")
	protected String mIsFollowed;

	public String getIsFollowed() {
		return mIsFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.mIsFollowed = isFollowed;
	}

	/**
	 * Gson writes every non-static, non-transient field, null ones included, under its annotated
	 * key or, for mMd5Pwd, payPwd, origin and mDefaultOrg, under the Java field name; the static
	 * constants are left out.
	 */
	public String toJsonString() {
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(this);
	}

	/**
	 * Looks up the default id in the joined list, which must be non-null when the id is non-zero.
	 * With orgs 3 and 5, default 5 picks org 5. With orgs 3 and 9, default 5 switches the id to
	 * OFFICIAL_ORG_ID and takes that entry if present, else mDefaultOrg stays null. An id of 0
	 * only swaps in the official id without touching mDefaultOrg.
	 */
	public void setDefaultOrganization() {
		if (mDefaultOrgId != 0) {
			for (Organization org : mOrganizations) {
				if (org.getId() == mDefaultOrgId) {
					mDefaultOrg = org;
					break;
				}
			}
			if (mDefaultOrg == null) {
				// 容错处理：如果当前用户的默认组织id对应的组织没有在用户的已加入列表中找到，就选择官方组织为默认组织
				mDefaultOrgId = AppConfig.OFFICIAL_ORG_ID;
				for (Organization org : mOrganizations) {
					if (org.getId() == AppConfig.OFFICIAL_ORG_ID) {
						mDefaultOrg = org;
						break;
					}
				}
			}
		} else {
			mDefaultOrgId = AppConfig.OFFICIAL_ORG_ID;
		}
	}

	/**
	 * Returns null whenever the list is null, even if mDefaultOrg was set through setDefaultOrg;
	 * otherwise it caches the official organization on first call, keeping the last match because
	 * the loop does not stop early.
	 */
	public Organization getDefaultOrganization() {
		if (mOrganizations == null)
			return null;
		if (mDefaultOrg == null) {
			// 如果当前用户的默认组织没有设置，就找到官方组织
			for (Organization org : mOrganizations) {
				if (org.getId() == AppConfig.OFFICIAL_ORG_ID) {
					mDefaultOrg = org;
				}
			}
		}
		return mDefaultOrg;
	}

	private Organization mDefaultOrg;

	/**
	 * Returns the raw cached value with no fallback, unlike getDefaultOrganization.
	 */
	public Organization getDefaultOrg() {
		return mDefaultOrg;
	}

	public void setDefaultOrg(Organization org) {
		this.mDefaultOrg = org;
	}

	@SerializedName("type")
	private String mIdentity;

	/**
	 * Trims surrounding whitespace on read while the stored value keeps it.
	 */
	public String getIdentity() {
		return mIdentity != null ? mIdentity.trim() : mIdentity;
	}

	public void setIdentity(String identity) {
		this.mIdentity = identity;
	}

	@SerializedName("college")
	private String mCollege;

	public String getCollege() {
		return mCollege;
	}

	public void setCollege(String college) {
		this.mCollege = college;
	}

	@SerializedName("major")
	private String mSpecialty;

	public String getSpecialty() {
		return mSpecialty;
	}

	public void setSpecialty(String specialty) {
		this.mSpecialty = specialty;
	}

	@SerializedName("grade")
	private String mGrade;

	public String getGrade() {
		return mGrade;
	}

	public void setGrade(String grade) {
		this.mGrade = grade;
	}

	@SerializedName("class")
	private String mClazz;

	public String getClazz() {
		return mClazz;
	}

	public void setClazz(String clazz) {
		this.mClazz = clazz;
	}

	@SerializedName("enter_time")
	private String mEnrollmentTime;

	public String getEnrollmentTime() {
		return mEnrollmentTime;
	}

	@SerializedName("service_count")
	private int servingCount;

	public int getServingCount() {
		return servingCount;
	}

	public void setServingCount(int servingCount) {
		this.servingCount = servingCount;
	}

	@SerializedName("course_count")
	private int classroomCount;

	public int getClassroomCount() {
		return classroomCount;
	}

	public void setClassroomCount(int classroomCount) {
		this.classroomCount = classroomCount;
	}

	@SerializedName("group_count")
	private int groupCount;

	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	@SerializedName("course_space_count")
	private int weeCourseCount;

	public int getWeeCourseCount() {
		return weeCourseCount;
	}

	public void setWeeCourseCount(int weeCourseCount) {
		this.weeCourseCount = weeCourseCount;
	}

	public void setEnrollmentTime(String enrollmentTime) {
		this.mEnrollmentTime = enrollmentTime;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public String getPayPwd() {
		return payPwd;
	}

	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}

	public String getGesturePwd() {
		return gesturePwd;
	}

	public void setGesturePwd(String gesturePwd) {
		this.gesturePwd = gesturePwd;
	}

	@SerializedName("wallet_password")
	private String gesturePwd;

	/**
	 * Neither payPwd nor origin has an annotation, so Gson maps both by their Java field names.
	 */
	private String payPwd;

	protected String origin;

	@SerializedName("zdybh")
	private String instructorCode;

	@SerializedName("zdy")
	private String instructorName;

	@SerializedName("bzrbh")
	private String headTeacherCode;

	@SerializedName("bzr")
	private String headTeacherName;

	public String getInstructorCode() {
		return instructorCode;
	}

	public void setInstructorCode(String instructorCode) {
		this.instructorCode = instructorCode;
	}

	public String getInstructorName() {
		return instructorName;
	}

	public void setInstructorName(String instructorName) {
		this.instructorName = instructorName;
	}

	public String getHeadTeacherCode() {
		return headTeacherCode;
	}

	public void setHeadTeacherCode(String headTeacherCode) {
		this.headTeacherCode = headTeacherCode;
	}

	public String getHeadTeacherName() {
		return headTeacherName;
	}

	public void setHeadTeacherName(String headTeacherName) {
		this.headTeacherName = headTeacherName;
	}
}
