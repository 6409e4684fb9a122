/*
 * Account calls against the TrustApp module: sending a verification code to a mobile number,
 * registering with a code, and resetting a password after checking a code. Each method sends
 * alternating names and values through the inherited request helper and reads the answer with Gson
 * as a String, a Boolean or an Auth object.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.User;

public class TrustAppBiz extends BaseBiz {
	public static final String MODULE_TRUST_APP = "TrustApp";

	public static String sendMobileVerify(User user) throws BizFailure,
			ZYException {
		Gson gson = new Gson();
		// Uses the user's phone number as identity and makes the same call as the String overload.
		return gson.fromJson(request(MODULE_TRUST_APP, "sendMobileVerify",
				"identity", user.getPhoneNumber()), String.class);
	}

	public static String sendMobileVerify(String mobile) throws BizFailure,
			ZYException {
		Gson gson = new Gson();
		return gson.fromJson(request(MODULE_TRUST_APP, "sendMobileVerify",
				"identity", mobile), String.class);
	}

	public static Auth register2(User user, String verifCode)
			throws BizFailure, ZYException {
		// The identity is the user's code, not the phone number, and the password comes from
		// getMd5Pwd. The client id and secret are sent along, and the answer is mapped into Auth.
		JsonElement element = request(MODULE_TRUST_APP, "register_new",
				"identity", user.getCode(), "password", user.getMd5Pwd(),
				"verify", verifCode, "user_name", user.getUserName(),
				"client_id", "YOUR_CLIENT_ID", "client_secret",
				"YOUR_CLIENT_SECRET");
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element, Auth.class);
	}

	public static void register(User user, String verifCode) throws BizFailure,
			ZYException {
		// Sends the same fields as register2 but to the register endpoint, and reads nothing back.
		request(MODULE_TRUST_APP, "register", "identity", user.getCode(),
				"password", user.getMd5Pwd(), "verify", verifCode, "user_name",
				user.getUserName(), "client_id", "YOUR_CLIENT_ID",
				"client_secret", "YOUR_CLIENT_SECRET");
	}

	public static String sendVerifyForPwd(String phoneNumber)
			throws JsonSyntaxException, BizFailure, ZYException {
		Gson gson = new Gson();
		return gson.fromJson(request(MODULE_TRUST_APP, "sendVerifyForPwd",
				"identity", phoneNumber), String.class);
	}

	public static boolean checkVerifyForPwd(String phoneNumber,
			String verifyCode) throws BizFailure, ZYException {
		Gson gson = new Gson();
		// The answer is mapped to Boolean and unboxed; a JSON null would give a null Boolean and a
		// NullPointerException on unboxing.
		return gson.fromJson(
				request(MODULE_TRUST_APP, "checkVerifyForPwd", "identity",
						phoneNumber, "verify", verifyCode), Boolean.class);
	}

	public static boolean updatePassword(String phoneNumber, String newPwd)
			throws BizFailure, ZYException {
		Gson gson = new Gson();
		// newPwd is sent exactly as passed, and no hashing happens here; the result unboxes the
		// same way as checkVerifyForPwd.
		return gson
				.fromJson(request(MODULE_TRUST_APP, "updatePassword",
						"identity", phoneNumber, "password", newPwd),
						Boolean.class);
	}

}
