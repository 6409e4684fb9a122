package stubserver;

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
 * OneStepRelationApi (OneStepRelationBiz): the relations a user belongs to (seeded from the
 * "OneStepRelationApi" entry of services.json, members are user ids) and their messages; a new
 * message is pushed (Push) to the relation's other members as {message} of type one_step_message.
 */
final class OneStepRelationApi extends Module {
	private final List<JsonObject> relations = new ArrayList<>();
	private final List<JsonObject> messages = new ArrayList<>();
	private int messageSeq;

	OneStepRelationApi(Store store) {
		super("OneStepRelationApi", store);
		on("getOneStepRealtions", c -> {
			JsonArray r = new JsonArray();
			for (JsonObject rel : relations)
				if (isMember(rel, c.user)) {
					JsonObject o = new JsonObject();
					o.addProperty("id", rel.get("id").getAsString());
					o.addProperty("name", rel.get("name").getAsString());
					o.addProperty("icon", rel.has("icon") ? rel.get("icon").getAsString() : "");
					JsonObject last = null;
					for (JsonObject m : messages)
						if (m.get("one_step_relation_id").getAsString().equals(rel.get("id").getAsString()))
							last = m;
					if (last != null)
						o.add("latest_message", last);
					r.add(o);
				}
			return r;
		});
		on("getOneStepReationMessages", c -> {
			JsonObject rel = relation(c);
			long maxId = Long.parseLong(c.get("max_id") == null ? "0" : c.get("max_id"));
			int count = c.getInt("count", 20);
			List<JsonObject> page = new ArrayList<>();
			for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
				JsonObject m = messages.get(i);
				if (m.get("one_step_relation_id").getAsString().equals(rel.get("id").getAsString())
						&& (maxId <= 0 || m.get("message_id").getAsLong() < maxId))
					page.add(0, m);
			}
			JsonArray r = new JsonArray();
			page.forEach(r::add);
			return r;
		});
		on("publishOneStepRelationMessage", c -> {
			JsonObject rel = relation(c);
			String content = c.get("content");
			if (content == null || content.trim().isEmpty())
				throw new Call.Fail("09999", "内容不能为空");
			JsonObject r = new JsonObject();
			r.add("message", message(rel, c.user, content));
			for (JsonElement e : rel.getAsJsonArray("members"))
				if (e.getAsInt() != c.user.id)
					Push.send(e.getAsInt(), "one_step_message", r);
			return r;
		});
		on("getOneStepRelationMembers", c -> {
			JsonObject rel = relation(c);
			int num = c.getInt("page_num", 1), size = c.getInt("page_size", 20);
			JsonArray members = rel.getAsJsonArray("members"), r = new JsonArray();
			for (int i = Math.max(0, (num - 1) * size); i < members.size() && r.size() < size; i++) {
				Store.UserRec u = store.users.get(members.get(i).getAsInt());
				if (u != null)
					r.add(store.userJson(u, false, c.user));
			}
			return r;
		});
		reset();
	}

	void reset() {
		relations.clear();
		messages.clear();
		messageSeq = 0;
		try (InputStream in = openSeed()) {
			JsonElement seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get(name);
			for (JsonElement e : seed.getAsJsonArray()) {
				JsonObject rel = e.getAsJsonObject().deepCopy();
				JsonArray seeded = rel.has("messages") ? rel.remove("messages").getAsJsonArray() : new JsonArray();
				relations.add(rel);
				for (JsonElement m : seeded) {
					JsonObject mo = m.getAsJsonObject();
					message(rel, store.users.get(mo.get("from_uid").getAsInt()), mo.get("content").getAsString());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot read services.json", e);
		}
	}

	private static InputStream openSeed() throws IOException {
		InputStream in = OneStepRelationApi.class.getResourceAsStream("services.json");
		if (in != null)
			return in;
		return new FileInputStream(new File(System.getProperty("stubserver.services", "stubs/server/stubserver/services.json")));
	}

	private JsonObject message(JsonObject rel, Store.UserRec from, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("message_id", ++messageSeq);
		m.addProperty("one_step_relation_id", rel.get("id").getAsString());
		m.addProperty("content", content);
		m.addProperty("from_uid", from.id);
		m.addProperty("from_uname", from.username);
		m.addProperty("from_face", from.face == null ? "" : from.face);
		m.addProperty("type", 0);
		m.addProperty("mtime", System.currentTimeMillis() / 1000);
		messages.add(m);
		return m;
	}

	private JsonObject relation(Call c) throws Call.Fail {
		String id = c.get("one_step_relation_id");
		for (JsonObject rel : relations)
			if (rel.get("id").getAsString().equals(id))
				return rel;
		throw new Call.Fail("09999", "关系不存在");
	}

	private static boolean isMember(JsonObject rel, Store.UserRec u) {
		for (JsonElement e : rel.getAsJsonArray("members"))
			if (e.getAsInt() == u.id)
				return true;
		return false;
	}
}
