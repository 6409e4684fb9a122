/*
 * Carries Android release data parsed by Gson: version name, numeric version code, minimum
 * supported code, update message and download link. There are getters but no setters, so values
 * come only from parsing.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

public class VersionDescription extends BaseModel {
	private static final long serialVersionUID = 1L;
	@SerializedName("android")
	private String versionName;
	/**
	 * versionCode and supportMinVersion stay 0 when their keys are absent from the JSON.
	 */
	@SerializedName("android_version_code")
	private int versionCode;
	// 最低支持版本代码
	@SerializedName("android_support_min_version")
	private int supportMinVersion;
	// 版本描述
	@SerializedName("android_update_message")
	private String versionDescription;
	// 下载地址
	@SerializedName("android_download_link")
	private String downloadUrl;

	public String getVersionName() {
		return versionName;
	}

	public String getVersionDescription() {
		return versionDescription;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getSupportMinVersion() {
		return supportMinVersion;
	}

	public int getVersionCode() {
		return versionCode;
	}

}
