/*
 * Pairs an access token with the user it belongs to. Gson deserializes it from the access_token
 * and user keys through the no-argument constructor, and login code builds it directly with the
 * two-argument constructor.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * 登录/注册成功后得到的认证信息：访问令牌与当前用户
 */
public class Auth extends BaseModel {
	private static final long serialVersionUID = 1L;

	@SerializedName("access_token")
	private String token;

	@SerializedName("user")
	private User user;

	public Auth() {
	}

	public Auth(String token, User user) {
		this.token = token;
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public User getUser() {
		return user;
	}
}
