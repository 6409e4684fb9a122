/*
 * Holds one like record for a weibo post. An instance is either created empty and filled through
 * setters, or built from a JSON object whose keys the constructor reads. The nested post under
 * "status" is parsed into a Weibo only when the key is present and its value is not a literal
 * false or null.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LikedWeibo extends BaseModel {

	private int id;
	private int uid;
	private int weiboId;
	private String uname;
	private String uface;
	private long ctime;
	private int orgId;
	private String orgName;
	private Weibo weibo;
	private int isRead;

	public LikedWeibo() {
	}

	/**
	 * Every key except status is required; a missing key makes JSONObject throw JSONException,
	 * which propagates to the caller.
	 */
	public LikedWeibo(JSONObject likedWeibo) throws JSONException {
		id = likedWeibo.getInt("id");
		uid = likedWeibo.getInt("uid");
		weiboId = likedWeibo.getInt("weibo_id");
		ctime = likedWeibo.getLong("ctime");
		uface = likedWeibo.getString("userface");
		uname = likedWeibo.getString("uname");
		orgId = likedWeibo.getInt("company_id");
		orgName = likedWeibo.getString("org_name");

		if (likedWeibo.has("status")) {
			// getString renders a JSON false or null as the text "false" or "null". These strings
			// are ruled out before the value is requested as an object.
			String weiboJson = likedWeibo.getString("status");
			if (weiboJson != null && !weiboJson.equals("false")
					&& !weiboJson.equals("null")) {
				weibo = new Weibo(likedWeibo.getJSONObject("status"));
			}
		}
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(int weiboId) {
		this.weiboId = weiboId;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUface() {
		return uface;
	}

	public void setUface(String uface) {
		this.uface = uface;
	}

	public long getCtime() {
		return ctime;
	}

	/**
	 * The constructor stores ctime as received, but this setter first passes the value through
	 * DatetimeUtil.processTimeToPhpTime.
	 */
	public void setCtime(long ctime) {
		this.ctime = DatetimeUtil.processTimeToPhpTime(ctime);
	}

	/**
	 * Returns the same field as getUface.
	 */
	public String getUserface() {
		return uface;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}

	/**
	 * Any positive value counts as read; zero or a negative value counts as unread.
	 */
	public boolean isRead() {
		return isRead > 0 ? true : false;
	}
}
