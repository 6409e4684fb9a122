/*
 * Gson-filled, read-only record of one follow relationship. It keeps the record id separate from
 * the followed user's uid and adds code, userName, userFace, py and sex. FollowerUser subclasses
 * it without changes, so follower and followed lists parse the same way.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * 我关注的用户（FollowerUser 的字段同此）。id 为关注记录的 id，分页时作为 max_id；uid 为用户 id
 */
public class FollowedUser extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int id;

	@SerializedName("uid")
	private int userId;

	@SerializedName("code")
	private String code;

	@SerializedName("username")
	private String userName;

	@SerializedName("face")
	private String userFace;

	@SerializedName("py")
	private String py;

	@SerializedName("sex")
	private int sex;

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public String getCode() {
		return code;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserFace() {
		return userFace;
	}

	public String getPy() {
		return py;
	}

	public int getSex() {
		return sex;
	}
}
