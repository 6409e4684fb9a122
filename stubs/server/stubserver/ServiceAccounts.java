package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What CourseApi (classrooms), MeetingApi (meetings) and ServiceApi (servings) share: accounts a
 * user follows, each with its messages (ReadServiceList, GetServiceInfo, DoFollow, CancelFollow,
 * PublishInfo, PublishKeyword, GetServiceMessage). The accounts of a module are seeded from its
 * entry in services.json; "followers" holds user ids. A new message (with its pictures as type_data)
 * is pushed (Push) to the account's other followers as {service_id, service_message} under the
 * module's push type (course_message, meeting_message, service_message).
 */
abstract class ServiceAccounts extends Module {
	private final Gson gson = new Gson();
	final List<JsonObject> accounts = new ArrayList<>();
	final List<JsonObject> messages = new ArrayList<>();
	private int messageSeq;
	private final String pushType;

	ServiceAccounts(String name, String pushType, Store store) {
		super(name, store);
		this.pushType = pushType;
		on("ReadServiceList", this::list);
		on("GetServiceInfo", c -> view(account(c), c.user));
		on("DoFollow", c -> {
			JsonObject a = account(c);
			if (!followers(a).contains(new com.google.gson.JsonPrimitive(c.user.id)))
				followers(a).add(c.user.id);
			JsonObject r = new JsonObject();
			r.addProperty("service_message", gson.toJson(message(a, 1, a.get("remark").getAsString(), null)));
			return r;
		});
		on("CancelFollow", c -> followers(account(c)).remove(new com.google.gson.JsonPrimitive(c.user.id)));
		on("PublishInfo", this::publish);
		on("PublishKeyword", this::publish);
		on("GetServiceMessage", c -> {
			int id = account(c).get("id").getAsInt(), maxId = c.getInt("max_id", 0), count = c.getInt("count", 20);
			JsonArray r = new JsonArray();
			for (int i = messages.size() - 1; i >= 0 && r.size() < count; i--) {
				JsonObject m = messages.get(i);
				if (m.get("serviceid").getAsInt() == id && (maxId <= 0 || m.get("id").getAsInt() < maxId))
					r.add(m);
			}
			return r;
		});
		reset();
	}

	void reset() {
		accounts.clear();
		messages.clear();
		messageSeq = 0;
		try (InputStream in = openSeed()) {
			JsonElement seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get(name);
			if (seed != null)
				for (JsonElement e : seed.getAsJsonArray())
					accounts.add(e.getAsJsonObject());
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot read services.json", e);
		}
	}

	private static InputStream openSeed() throws IOException {
		InputStream in = ServiceAccounts.class.getResourceAsStream("services.json");
		if (in != null)
			return in;
		return new FileInputStream(new File(System.getProperty("stubserver.services", "stubs/server/stubserver/services.json")));
	}

	private Object list(Call c) throws Call.Fail {
		boolean all = c.getInt("all", 0) == 1;
		int maxId = c.getInt("max_id", 0), count = c.getInt("count", 20);
		String key = c.get("service_name");
		JsonArray r = new JsonArray();
		for (JsonObject a : accounts) {
			if (r.size() >= count)
				break;
			if (maxId > 0 && a.get("id").getAsInt() <= maxId)
				continue;
			if (!all && !followers(a).contains(new com.google.gson.JsonPrimitive(c.user.id)))
				continue;
			if (key != null && !key.isEmpty() && !a.get("name").getAsString().contains(key))
				continue;
			r.add(view(a, c.user));
		}
		return r;
	}

	private Object publish(Call c) throws Call.Fail {
		JsonObject a = account(c);
		String content = c.get("content");
		if (content == null || content.trim().isEmpty())
			throw new Call.Fail("09999", "内容不能为空");
		JsonObject m = message(a, 0, content, c.user);
		JsonArray pics = new JsonArray();
		try {
			String pic = c.get("pic");
			if (pic != null && !pic.isEmpty())
				for (JsonElement e : JsonParser.parseString(pic).getAsJsonArray()) {
					JsonObject o = e.getAsJsonObject().deepCopy();
					o.addProperty("type", "image");
					pics.add(o);
				}
		} catch (RuntimeException e) {
			throw new Call.Fail("09999", "附件格式错误");
		}
		if (pics.size() > 0)
			m.add("type_data", pics);
		JsonObject data = new JsonObject();
		data.addProperty("service_id", a.get("id").getAsInt());
		data.add("service_message", m);
		for (JsonElement f : followers(a))
			if (f.getAsInt() != c.user.id)
				Push.send(f.getAsInt(), pushType, data);
		JsonArray r = new JsonArray();
		r.add(m);
		return r;
	}

	/** a new message of the account; type 0 from a user, 1 from the account itself */
	private JsonObject message(JsonObject a, int type, String content, Store.UserRec maker) {
		JsonObject m = new JsonObject();
		m.addProperty("id", ++messageSeq);
		m.addProperty("serviceid", a.get("id").getAsInt());
		m.addProperty("content", content);
		m.addProperty("makedate", System.currentTimeMillis() / 1000);
		m.addProperty("type", type);
		m.addProperty("maker", maker == null ? 0 : maker.id);
		m.addProperty("maker_name", maker == null ? a.get("name").getAsString() : maker.username);
		m.addProperty("maker_face", maker == null || maker.face == null ? "" : maker.face);
		messages.add(m);
		return m;
	}

	JsonObject account(Call c) throws Call.Fail {
		int id = c.getInt("service_id", -1);
		for (JsonObject a : accounts)
			if (a.get("id").getAsInt() == id)
				return a;
		throw new Call.Fail("09999", "服务不存在");
	}

	static JsonArray followers(JsonObject a) {
		if (!a.has("followers"))
			a.add("followers", new JsonArray());
		return a.getAsJsonArray("followers");
	}

	/** the account as the app's models read it, is_follow for viewer */
	JsonObject view(JsonObject a, Store.UserRec viewer) {
		JsonObject o = a.deepCopy();
		o.remove("followers");
		o.addProperty("is_follow", viewer != null && followers(a).contains(new com.google.gson.JsonPrimitive(viewer.id)) ? 1 : 0);
		o.addProperty("count_follow", followers(a).size());
		Store.OrgRec org = store.orgs.get(a.get("orgid").getAsInt());
		if (org != null) {
			o.addProperty("OrgName", org.name);
			o.addProperty("OrgLogo", org.logo == null ? "" : org.logo);
		}
		return o;
	}
}
