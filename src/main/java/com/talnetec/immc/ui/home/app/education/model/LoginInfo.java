/*
 * Holds the result of an education login: the access token and how many minutes it stays valid.
 * EducationUtil turns these into a cached token and an absolute expiry time.
 */
package com.talnetec.immc.ui.home.app.education.model;

public class LoginInfo {

	private String token;
	private long tokenExpireMinutes;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getTokenExpireMinutes() {
		return tokenExpireMinutes;
	}

	public void setTokenExpireMinutes(long tokenExpireMinutes) {
		this.tokenExpireMinutes = tokenExpireMinutes;
	}
}
