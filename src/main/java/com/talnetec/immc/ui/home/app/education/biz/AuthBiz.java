/*
 * Logs in by posting the account and password as the "username" and "passwd" body fields to the
 * root URL plus "login", then maps the returned result element onto a LoginInfo; no token is
 * stored here.
 */
package com.talnetec.immc.ui.home.app.education.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.talnetec.immc.ui.home.app.education.model.LoginInfo;

public class AuthBiz extends EducationBiz  {
	
	private static final String MODULE_NAME = "";
	
	public static LoginInfo login(String account, String password) throws BizFailure, ZYException {
		JsonElement je = post(MODULE_NAME, "login", "username", account, "passwd", password);
		return new GsonBuilder().create().fromJson(je, LoginInfo.class);
	}

}
