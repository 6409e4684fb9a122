/*
 * Calls to the cloud disk "user" module. login posts the username and password with a null session
 * token and returns the result's "token" field; checkFile reads a boolean result for a download
 * key.
 */
package com.talnetec.immc.ui.home.app.cloud_disk.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

public class UserBiz extends BaseCloudDiskBiz {
	private static final String MODULE_NAME = "user";

	public static String login(String account, String password)
			throws BizFailure, ZYException {
		return post(MODULE_NAME, "login", null, "username", account, "password",
				password).getAsJsonObject().get("token").getAsString();
	}
	
	public static boolean checkFile(String downloadKey)
		throws BizFailure, ZYException {
		return get(MODULE_NAME, "fileKey", null, "key", downloadKey).getAsBoolean();
	}
}
