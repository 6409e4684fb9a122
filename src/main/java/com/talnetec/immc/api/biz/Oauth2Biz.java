/*
 * Exchanges a user's login code and password for an OAuth2 Token using the password grant.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.talnetec.immc.App;
import com.talnetec.immc.model.Token;
import com.talnetec.immc.model.User;

public class Oauth2Biz extends BaseBiz {

	private final static String CLIENT_ID = "YOUR_CLIENT_ID";
	private final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	public static final String MODULE_OAUTH = "Oauth2";

	public static Token accessToken(User user) throws BizFailure, ZYException {

		// Sends the client credentials, grant type password, the user's code as username and this
		// installation's device ID, then maps the response straight to Token.
		JsonElement element = request(MODULE_OAUTH, "access_token",
				"client_id", CLIENT_ID,
				"client_secret", CLIENT_SECRET,
				"grant_type", "password", 
				"username", user.getCode(),
				"password", user.getPassword(),
				"device_id",Installation.id(App.getAppContext()));
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element, Token.class);
	}
}
