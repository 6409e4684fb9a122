package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * TeachingApi (TeachingBiz): the live rooms of LiveApi seen as classes. getList(key) the rooms
 * whose name or teacher matches key; joinCourse/leaveCourse(id) the caller joins or leaves a room
 * (answers 1); getMemberList (the students, as users), getVideoList (replay videos) and
 * getCoursewareList (files), each paged by page/count and filtered by search; publish
 * (live_room_id, content) a message in the room; public_timeline (every message) and
 * host_timeline (the teacher's words: messages of the room's creator), newest first, count a page,
 * older than max_id. qrLogin/qrLoginConfirm (clientId, timestamp): the PC login of Store.pcLogins
 * (StubServer.requestPcLogin) is scanned, then confirmed by the caller. A published message is
 * relayed on the broker's topic tch/interaction/<room id> as {"data": message}.
 */
final class TeachingApi extends Module {
	private final LiveApi live;
	private final Gson gson = new Gson();

	TeachingApi(Store store, LiveApi live) {
		super("TeachingApi", store);
		this.live = live;
		on("getList", this::list);
		on("joinCourse", c -> join(c, true));
		on("leaveCourse", c -> join(c, false));
		on("getMemberList", this::members);
		on("getVideoList", this::videos);
		on("getCoursewareList", this::coursewares);
		on("publish", this::publish);
		on("public_timeline", c -> timeline(c, false));
		on("host_timeline", c -> timeline(c, true));
		on("qrLogin", this::qrLogin);
		on("qrLoginConfirm", this::qrLoginConfirm);
	}

	private Object list(Call c) {
		String key = c.get("key");
		JsonArray out = new JsonArray();
		for (LiveApi.Live l : live.lives.values()) {
			JsonObject o = live.json(l, c.user);
			if (key == null || key.isEmpty() || o.get("search_key").getAsString().contains(key))
				out.add(o);
		}
		return out;
	}

	private LiveApi.Live room(Call c, String field) throws Call.Fail {
		LiveApi.Live l = live.lives.get(c.need(field, "直播室不存在"));
		if (l == null)
			throw new Call.Fail("09999", "直播室不存在");
		return l;
	}

	private Object join(Call c, boolean join) throws Call.Fail {
		LiveApi.Live l = room(c, "id");
		if (l.uid == c.user.id)
			throw new Call.Fail("09999", "您是该直播室的老师");
		if (join && !l.members.contains(c.user.id))
			l.members.add(c.user.id);
		if (!join)
			l.members.remove(Integer.valueOf(c.user.id));
		return 1;
	}

	private static boolean matches(String name, String search) {
		return search == null || search.isEmpty() || (name != null && name.contains(search));
	}

	private JsonArray page(Call c, List<?> items) {
		int count = Math.max(1, c.getInt("count", 20));
		int page = Math.max(1, c.getInt("page", 1));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(items.size(), page * count); i++) {
			Object o = items.get(i);
			out.add(o instanceof JsonObject ? (JsonObject) o : gson.toJsonTree(o));
		}
		return out;
	}

	private Object members(Call c) throws Call.Fail {
		List<Object> out = new ArrayList<>();
		for (int uid : room(c, "id").members) {
			Store.UserRec u = store.users.get(uid);
			if (u != null && matches(u.username, c.get("search")))
				out.add(store.userJson(u, false, c.user));
		}
		return page(c, out);
	}

	private Object videos(Call c) throws Call.Fail {
		List<Object> out = new ArrayList<>();
		for (LiveApi.Video v : room(c, "id").videos)
			if (matches(v.name, c.get("search")))
				out.add(v);
		return page(c, out);
	}

	private Object coursewares(Call c) throws Call.Fail {
		List<Object> out = new ArrayList<>();
		for (LiveApi.Courseware f : room(c, "id").coursewares)
			if (matches(f.name, c.get("search")))
				out.add(f);
		return page(c, out);
	}

	private boolean canPost(LiveApi.Live l, Store.UserRec u) {
		return l.uid == u.id || l.members.contains(u.id) || l.is_course == 0;
	}

	private Object publish(Call c) throws Call.Fail {
		LiveApi.Live l = room(c, "live_room_id");
		String content = c.get("content");
		if (content == null || content.isEmpty())
			throw new Call.Fail("20001", "内容不能为空");
		if (!canPost(l, c.user))
			throw new Call.Fail("00403", "您不是该直播室的成员");
		JsonObject posted = live.postJson(live.post(l, c.user, content, "[]"), c.user);
		// the room's interaction channel (LiveMqttHelper): everyone in the room hears of it
		JsonObject relay = new JsonObject();
		relay.add("data", posted);
		Push.publish("tch/interaction/" + l.id, relay);
		return posted;
	}

	private Object timeline(Call c, boolean host) throws Call.Fail {
		LiveApi.Live l = room(c, "live_room_id");
		int maxId = c.getInt("max_id", 0);
		int count = Math.max(1, c.getInt("count", 20));
		JsonArray out = new JsonArray();
		for (int i = l.messages.size() - 1; i >= 0 && out.size() < count; i--) {
			Store.Weibo w = l.messages.get(i);
			if (maxId > 0 && w.id >= maxId)
				continue;
			if (host && w.uid != l.uid)
				continue;
			out.add(live.postJson(w, c.user));
		}
		return out;
	}

	/** the PC login that the scanned code names (StubServer.requestPcLogin), still open */
	private Store.PcLogin pcLogin(Call c) throws Call.Fail {
		Store.PcLogin l = store.pcLogins.get(c.need("clientId", "二维码无效"));
		if (l == null || !l.timestamp.equals(c.get("timestamp")) || l.confirmedBy != null
				|| System.currentTimeMillis() - l.at > Store.PC_LOGIN_TTL)
			throw new Call.Fail("09999", "二维码已失效，请刷新后重新扫描");
		return l;
	}

	/** the phone says it has scanned the PC's code */
	private Object qrLogin(Call c) throws Call.Fail {
		pcLogin(c);
		return true;
	}

	/** the phone confirms the PC login clientId for its user */
	private Object qrLoginConfirm(Call c) throws Call.Fail {
		pcLogin(c).confirmedBy = c.user.id;
		return true;
	}
}
