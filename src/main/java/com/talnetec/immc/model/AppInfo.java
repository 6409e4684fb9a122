/*
 * Carries five strings for Gson, each written under the key in its @SerializedName, so renaming a
 * field leaves the JSON key unchanged.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * 应用信息，供网页通过JavaScript接口获取（WebActivity.WebAppInterface.getAppInfo）
 */
public class AppInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	@SerializedName("app_name")
	private String appName;

	@SerializedName("version")
	private String version;

	@SerializedName("copyright")
	private String copyright;

	@SerializedName("description")
	private String description;

	@SerializedName("salt")
	private String salt;

	/**
	 * All five are Strings, so swapped arguments compile yet land under the wrong JSON keys.
	 */
	public AppInfo(String appName, String version, String copyright, String description, String salt) {
		this.appName = appName;
		this.version = version;
		this.copyright = copyright;
		this.description = description;
		this.salt = salt;
	}
}
