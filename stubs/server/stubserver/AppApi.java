package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** AppApi: the apps of the Home grid that the user (by code) may use (AppBiz). */
final class AppApi extends Module {
	AppApi(Store store) {
		super("AppApi", store);
		on("getAllWebApp", this::getAllWebApp);
		on("getAllWebAppV1", this::getAllWebApp);
	}

	/** whether u may use the app: not taken down, and for u's user type if it names any */
	static boolean visible(Store.AppRec a, Store.UserRec u) {
		return a.deleted == 0 && (a.user_types.isEmpty() || a.user_types.contains(u.user_type));
	}

	/** the app as ZyApp reads it; its logo is served at files/<logo> */
	static JsonObject appJson(Store store, Store.AppRec a, Call c) {
		JsonObject o = store.gson.toJsonTree(a).getAsJsonObject();
		o.remove("user_types");
		if (a.logo != null)
			o.addProperty("logo", c.base() + "files/" + a.logo);
		return o;
	}

	private Object getAllWebApp(Call c) throws Call.Fail {
		Store.UserRec u = store.userByCode(c.need("code", "用户编号不能为空"));
		if (u == null)
			throw new Call.Fail("00001", "用户不存在");
		JsonArray list = new JsonArray();
		for (Store.AppRec a : store.apps)
			if (visible(a, u))
				list.add(appJson(store, a, c));
		return list;
	}
}
