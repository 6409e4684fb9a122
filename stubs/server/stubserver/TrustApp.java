package stubserver;

import com.google.gson.JsonObject;

/**
 * TrustApp: verification codes by SMS, registration and the forgotten password (TrustAppBiz).
 * No SMS can be sent here: the code is kept (StubServer.lastVerificationCode) and, as the app's
 * screens expect, also given back as the result.
 */
final class TrustApp extends Module {
	static final long PWD_RESET_TTL = 30 * 60 * 1000L;

	TrustApp(Store store) {
		super("TrustApp", store);
		open("sendMobileVerify", this::sendMobileVerify);
		open("register", c -> register(c, false));
		open("register_new", c -> register(c, true));
		open("sendVerifyForPwd", this::sendVerifyForPwd);
		open("checkVerifyForPwd", this::checkVerifyForPwd);
		open("updatePassword", this::updatePassword);
	}

	static String mobile(Call c) throws Call.Fail {
		String m = c.need("identity", "手机号不能为空");
		if (!m.matches("1\\d{10}"))
			throw new Call.Fail("09999", "手机号格式不正确");
		return m;
	}

	/** a code for registering or binding a mobile that no other user holds */
	private Object sendMobileVerify(Call c) throws Call.Fail {
		String m = mobile(c);
		Store.UserRec holder = store.userByAccount(m);
		if (holder != null && holder != c.user)
			throw new Call.Fail("00014", "该手机号已被使用");
		return store.newCode(m);
	}

	/** identity (the mobile the code went to), password (MD5), verify, user_name, client */
	private Object register(Call c, boolean withAuth) throws Call.Fail {
		String identity = c.need("identity", "手机号不能为空");
		String md5 = c.need("password", "密码不能为空");
		String verify = c.need("verify", "验证码不能为空");
		String name = c.need("user_name", "用户名不能为空");
		Oauth2.checkClient(store, c);
		if (store.userByAccount(identity) != null)
			throw new Call.Fail("00014", "该手机号已被注册");
		if (store.userByName(name) != null)
			throw new Call.Fail("00015", "用户名已存在");
		if (!store.useCode(identity, verify))
			throw new Call.Fail("00013", "验证码不正确");
		Store.UserRec u = new Store.UserRec();
		u.id = store.nextUserId();
		u.code = identity;
		u.mobile = identity;
		u.username = name;
		u.md5 = md5.toLowerCase();
		u.default_org = StubServer.OFFICIAL_ORG_ID;
		u.orgs.add(StubServer.OFFICIAL_ORG_ID);
		store.users.put(u.id, u);
		if (!withAuth)
			return null;
		JsonObject auth = new JsonObject();
		auth.addProperty("access_token", store.issueToken(u, null).token);
		auth.add("user", store.userJson(u, true, null));
		return auth;
	}

	/** a code to the mobile of the account (its code or mobile) whose password is forgotten */
	private Object sendVerifyForPwd(Call c) throws Call.Fail {
		String identity = c.need("identity", "账号不能为空");
		Store.UserRec u = store.userByAccount(identity);
		if (u == null)
			throw new Call.Fail("00001", "用户不存在");
		if (u.mobile == null || u.mobile.isEmpty())
			throw new Call.Fail("09999", "该账号没有绑定手机号");
		return store.newCode(identity);
	}

	private Object checkVerifyForPwd(Call c) throws Call.Fail {
		String identity = c.need("identity", "账号不能为空");
		String verify = c.need("verify", "验证码不能为空");
		if (store.userByAccount(identity) == null)
			throw new Call.Fail("00001", "用户不存在");
		if (!store.useCode(identity, verify))
			throw new Call.Fail("00013", "验证码不正确");
		store.pwdVerified.put(identity, System.currentTimeMillis());
		return true;
	}

	/** a new (plain) password for an account whose code was checked in the last 30 minutes */
	private Object updatePassword(Call c) throws Call.Fail {
		String identity = c.need("identity", "账号不能为空");
		String password = c.need("password", "密码不能为空");
		Store.UserRec u = store.userByAccount(identity);
		if (u == null)
			throw new Call.Fail("00001", "用户不存在");
		Long at = store.pwdVerified.get(identity);
		if (at == null || System.currentTimeMillis() - at > PWD_RESET_TTL)
			throw new Call.Fail("00013", "请先验证手机验证码");
		store.pwdVerified.remove(identity);
		u.md5 = Store.md5(password);
		return true;
	}
}
