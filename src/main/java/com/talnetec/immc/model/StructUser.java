/*
 * Member record inside an organization node, pairing a User with jid, display name and status.
 * Only user can be replaced after parsing, through setUser.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * 组织结构中的一个成员
 */
public class StructUser extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("user")
	private User user;

	@SerializedName("jid")
	private String jid;

	@SerializedName("name")
	private String name;

	@SerializedName("status")
	private int status;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}
}
