/*
 * Snapshot of screen width, screen height and client id, set once in the constructor. It has no
 * getters, so the SerializedName keys name the values when the object is serialized with Gson.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

/**
 * 设备信息（屏幕宽高，单位dp，及客户端标识），供网页通过JavaScript接口获取
 */
public class DeviceInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	@SerializedName("screen_width")
	private int screenWidth;

	@SerializedName("screen_height")
	private int screenHeight;

	@SerializedName("client_id")
	private String clientId;

	public DeviceInfo(int screenWidth, int screenHeight, String clientId) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.clientId = clientId;
	}
}
