/*
 * Keeps only access_token from the token response; Gson ignores any other keys.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth2 access_token 接口的返回
 */
public class Token extends BaseModel {
	private static final long serialVersionUID = 1L;

	@SerializedName("access_token")
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
