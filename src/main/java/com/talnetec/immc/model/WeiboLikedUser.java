/*
 * Read-only, Gson-mapped record of one like, carrying the liker's uid, username and face next to
 * the like record id.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * 赞了某条微博的用户。id 为点赞记录 id，分页时作为 max_id；uid 为用户 id
 */
public class WeiboLikedUser extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int id;

	@SerializedName("uid")
	private int uid;

	@SerializedName("username")
	private String userName;

	@SerializedName("face")
	private String face;

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getFace() {
		return face;
	}
}
