package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * SearchApi: the global search (SearchBiz). target 0 searches everything, 1 only the users
 * ("contacts": name, real name or code holding the keyword), 2 only the apps (those the user may
 * use whose name holds the keyword), 3 only the servings ("services": name or remark holding it,
 * is_follow for this user).
 */
final class SearchApi extends Module {
	static final int TARGET_ALL = 0, TARGET_USER = 1, TARGET_APP = 2, TARGET_SERVING = 3;

	SearchApi(Store store) {
		super("SearchApi", store);
		on("globalSearch", this::globalSearch);
	}

	private Object globalSearch(Call c) throws Call.Fail {
		String keyword = c.need("keyword", "请输入关键字");
		int target = c.getInt("target", TARGET_ALL);
		JsonObject r = new JsonObject();
		if (target == TARGET_ALL || target == TARGET_APP) {
			JsonArray apps = new JsonArray();
			String k = keyword.toLowerCase();
			for (Store.AppRec a : store.apps)
				if (AppApi.visible(a, c.user) && a.client_name != null && a.client_name.toLowerCase().contains(k))
					apps.add(AppApi.appJson(store, a, c));
			r.add("apps", apps);
		}
		if (target == TARGET_ALL || target == TARGET_USER) {
			JsonArray users = new JsonArray();
			for (Store.UserRec u : store.users.values())
				if (holds(u.username, keyword) || holds(u.truename, keyword) || holds(u.code, keyword))
					users.add(store.userJson(u, false, c.user));
			r.add("contacts", users);
		}
		if (target == TARGET_ALL || target == TARGET_SERVING) {
			JsonArray servings = new JsonArray();
			for (Store.ServingRec s : store.servings)
				if (holds(s.name, keyword) || holds(s.remark, keyword))
					servings.add(servingJson(store, s, c.user));
			r.add("services", servings);
		}
		return r;
	}

	private static boolean holds(String s, String keyword) {
		return s != null && s.toLowerCase().contains(keyword.toLowerCase());
	}

	/** a serving as the app's Serving model reads it, is_follow for viewer */
	static JsonObject servingJson(Store store, Store.ServingRec s, Store.UserRec viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s.id);
		o.addProperty("orgid", s.orgid);
		o.addProperty("name", s.name);
		o.addProperty("logo", s.logo == null ? "" : s.logo);
		o.addProperty("remark", s.remark);
		o.addProperty("is_follow", viewer != null && s.followers.contains(viewer.id) ? 1 : 0);
		o.addProperty("count_follow", s.followers.size());
		o.addProperty("can_unfollow", s.can_unfollow);
		Store.OrgRec org = store.orgs.get(s.orgid);
		if (org != null) {
			o.addProperty("OrgName", org.name);
			o.addProperty("OrgLogo", org.logo == null ? "" : org.logo);
		}
		return o;
	}
}
