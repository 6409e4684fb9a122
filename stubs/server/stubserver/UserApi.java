package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/** UserApi: the current user, other users' details, profile, mobile, password, PC login (UserBiz). */
final class UserApi extends Module {
	/** kinds of unread notices counted by countNew, as kept in Store.unread */
	static final String[] NOTICE_KINDS = { "weibo_comment", "app_comment", "atme", "like", "freshman",
			"group_apply", "group_invite", "common_group", "follow", "app_message" };

	UserApi(Store store) {
		super("UserApi", store);
		on("user_info", c -> store.userJson(c.user, true, null));
		on("detail", this::detail);
		on("countNew", this::countNew);
		on("update", this::update);
		on("bind_mobile", this::bindMobile);
		on("modifyPassword", this::modifyPassword);
		on("qrLoginConfirm", this::qrLoginConfirm);
		on("updateFace", this::updateFace);
		on("get_news", this::getNews);
		on("Fuzzy", this::fuzzy);
	}

	/** users whose name, real name or code holds content (choosing letter recipients) */
	private Object fuzzy(Call c) throws Call.Fail {
		String key = c.need("content", "请输入搜索内容").toLowerCase();
		JsonArray list = new JsonArray();
		for (Store.UserRec u : store.users.values())
			if ((u.username != null && u.username.toLowerCase().contains(key))
					|| (u.truename != null && u.truename.toLowerCase().contains(key))
					|| (u.code != null && u.code.toLowerCase().contains(key)))
				list.add(store.userJson(u, false, c.user));
		return list;
	}

	/** the current user, or the one named by user_id or code; with groups and servings */
	private Object detail(Call c) throws Call.Fail {
		Store.UserRec u = c.user;
		int id = c.getInt("user_id", 0);
		if (id != 0)
			u = store.users.get(id);
		else if (c.get("code") != null)
			u = store.userByCode(c.get("code"));
		if (u == null)
			throw new Call.Fail("00001", "用户不存在");
		JsonObject o = new JsonObject();
		o.add("user", store.userJson(u, true, c.user));
		o.add("group", new JsonArray());
		o.add("service", new JsonArray());
		return o;
	}

	/**
	 * New posts per organization since the ids the app holds (company_id + since_id, or
	 * all_weibo_since_id: a JSON list of {company_id, since_id}), posts of others only, and the
	 * user's unread notices by kind.
	 */
	private Object countNew(Call c) throws Call.Fail {
		Map<Integer, Integer> since = new LinkedHashMap<>();
		String all = c.get("all_weibo_since_id");
		if (all != null && !all.isEmpty()) {
			try {
				for (JsonElement e : JsonParser.parseString(all).getAsJsonArray()) {
					JsonObject o = e.getAsJsonObject();
					Integer org = firstInt(o, "company_id", "org_id", "orgId", "id");
					if (org != null) {
						Integer s = firstInt(o, "since_id", "sinceId");
						since.put(org, s == null ? 0 : s);
					}
				}
			} catch (RuntimeException e) {
				throw new Call.Fail("09999", "all_weibo_since_id 格式错误");
			}
		} else if (c.getInt("company_id", 0) != 0) {
			since.put(c.getInt("company_id", 0), c.getInt("since_id", 0));
		} else {
			for (int org : c.user.orgs)
				since.put(org, c.getInt("since_id", 0));
		}
		JsonArray perOrg = new JsonArray();
		int total = 0;
		for (Map.Entry<Integer, Integer> e : since.entrySet()) {
			if (!c.user.orgs.contains(e.getKey()))
				continue;
			int n = 0;
			for (Store.Weibo w : store.weibos)
				if (w.company_id == e.getKey() && w.id > e.getValue() && w.uid != c.user.id)
					n++;
			JsonObject o = new JsonObject();
			o.addProperty("company_id", e.getKey());
			o.addProperty("since_id", e.getValue());
			o.addProperty("count", n);
			perOrg.add(o);
			total += n;
		}
		JsonObject r = new JsonObject();
		r.addProperty("all_weibo", total);
		r.add("weibo", perOrg);
		Map<String, Integer> unread = store.unread.get(c.user.id);
		for (String kind : NOTICE_KINDS)
			r.addProperty(kind, unread == null || unread.get(kind) == null ? 0 : unread.get(kind));
		return r;
	}

	private static Integer firstInt(JsonObject o, String... keys) {
		for (String k : keys)
			if (o.has(k) && !o.get(k).isJsonNull())
				return o.get(k).getAsInt();
		return null;
	}

	/** the profile fields UserBiz.update sends; a field not sent stays as it is */
	private Object update(Call c) throws Call.Fail {
		Store.UserRec u = c.user;
		String name = c.get("user_name");
		if (name != null && !name.isEmpty()) {
			Store.UserRec other = store.userByName(name);
			if (other != null && other != u)
				throw new Call.Fail("00015", "用户名已存在");
			u.username = name;
		}
		if (c.get("sex") != null)
			u.sex = c.getInt("sex", u.sex);
		u.email = or(c.get("email"), u.email);
		u.province = or(c.get("province"), u.province);
		u.city = or(c.get("city"), u.city);
		u.mood = or(c.get("mood"), u.mood);
		u.birthday = or(c.get("birthday"), u.birthday);
		u.zdybh = or(c.get("zdybh"), u.zdybh);
		u.zdy = or(c.get("zdy"), u.zdy);
		u.bzrbh = or(c.get("bzrbh"), u.bzrbh);
		u.bzr = or(c.get("bzr"), u.bzr);
		return store.userJson(u, true, null);
	}

	private static String or(String v, String old) {
		return v == null || v.isEmpty() ? old : v;
	}

	/** the portrait uploaded as Filedata: kept in Store.files, the user's face becomes its URL */
	private Object updateFace(Call c) throws Call.Fail {
		byte[] data = c.files.get("Filedata");
		if (data == null || data.length == 0)
			throw new Call.Fail("09999", "请选择头像图片");
		String name = "face_" + c.user.id + "_" + store.randomHex(4) + ".jpg";
		store.files.put(name, data);
		c.user.face = c.base() + "files/" + name;
		return c.user.face;
	}

	/** identity (the mobile) and verify (the code sent to it by TrustApp/sendMobileVerify) */
	private Object bindMobile(Call c) throws Call.Fail {
		String m = TrustApp.mobile(c);
		String verify = c.need("verify", "验证码不能为空");
		Store.UserRec holder = store.userByAccount(m);
		if (holder != null && holder != c.user)
			throw new Call.Fail("00014", "该手机号已被使用");
		if (!store.useCode(m, verify))
			throw new Call.Fail("00013", "验证码不正确");
		c.user.mobile = m;
		return true;
	}

	private Object modifyPassword(Call c) throws Call.Fail {
		c.user.md5 = Store.md5(c.need("user_secret", "密码不能为空"));
		return true;
	}

	/** confirms the PC login that the scanned code named (clientId, timestamp) for this user */
	private Object qrLoginConfirm(Call c) throws Call.Fail {
		Store.PcLogin l = store.pcLogins.get(c.need("clientId", "二维码无效"));
		if (l == null || !l.timestamp.equals(c.get("timestamp")) || l.confirmedBy != null
				|| System.currentTimeMillis() - l.at > Store.PC_LOGIN_TTL)
			throw new Call.Fail("09999", "二维码已失效，请刷新后重新扫描");
		l.confirmedBy = c.user.id;
		return true;
	}

	/** the Home banner's headlines after since_id (0: all), newest first; each links to its page */
	private Object getNews(Call c) {
		String path = c.ex.getRequestURI().getPath();
		String root = c.base() + path.substring(1, path.indexOf("index.php/api"));
		int since = c.getInt("since_id", 0);
		JsonArray list = new JsonArray();
		for (int i = store.headlines.size() - 1; i >= 0; i--) {
			Store.Headline h = store.headlines.get(i);
			if (h.id <= since)
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", h.id);
			o.addProperty("title", h.title);
			o.addProperty("image_url", c.base() + "files/" + h.image);
			o.addProperty("url", root + "news/" + h.id);
			o.addProperty("ctime", h.ctime);
			list.add(o);
		}
		return list;
	}
}
