package stubserver;

import com.google.gson.JsonObject;

/** Oauth2: access_token with the password grant (Oauth2Biz.accessToken). */
final class Oauth2 extends Module {
	Oauth2(Store store) {
		super("Oauth2", store);
		open("access_token", this::accessToken);
	}

	/** the client credentials the app sends with a password grant or a registration */
	static void checkClient(Store store, Call c) throws Call.Fail {
		if (!store.client.client_id.equals(c.get("client_id"))
				|| !store.client.client_secret.equals(c.get("client_secret")))
			throw new Call.Fail("10011", "invalid_client");
	}

	/** checks the client, then the user's password (plain, as Oauth2Biz sends it) */
	private Object accessToken(Call c) throws Call.Fail {
		checkClient(store, c);
		if (!"password".equals(c.get("grant_type")))
			throw new Call.Fail("09999", "unsupported_grant_type");
		String account = c.need("username", "账号不能为空");
		String password = c.need("password", "密码不能为空");
		Store.UserRec u = store.userByAccount(account);
		if (u == null)
			throw new Call.Fail("00001", "用户不存在");
		if (!Store.md5(password).equalsIgnoreCase(u.md5))
			throw new Call.Fail("00103", "密码错误");
		return tokenJson(store.issueToken(u, c.get("device_id")));
	}

	static JsonObject tokenJson(Store.TokenRec t) {
		JsonObject o = new JsonObject();
		o.addProperty("access_token", t.token);
		o.addProperty("token_type", "Bearer");
		o.addProperty("expires_in", Store.TOKEN_TTL / 1000);
		o.addProperty("user_id", t.uid);
		return o;
	}
}
