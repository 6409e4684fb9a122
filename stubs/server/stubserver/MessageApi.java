package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * MessageApi: personal letters (PersonalLetterBiz). Conversations of two people, group chats with
 * their members and titles, and "my computer"; each new letter is pushed (Push) to the other
 * members' topics as {"type":"message","data":letter}, as PersonalLetterProcessor reads it. A
 * conversation answers as PLMessage(JSONObject) reads it, for its viewer: a two-person one lists
 * the other member in users, a group chat every member.
 */
final class MessageApi extends Module {
	static final int GROUP_DUAL = 1, GROUP_MULTIPLE = 2, GROUP_END_TO_END = 3;
	static final int LETTER_COMMON = 1, LETTER_TIP = 2, LETTER_TIP_KICKED = 3;
	static final int TERMINAL_PC = 2;

	MessageApi(Store store) {
		super("MessageApi", store);
		on("get_lists", this::getLists);
		on("create_for_push", this::createForPush);
		on("create_for_group", this::createForGroup);
		on("create_for_terminal", this::createForTerminal);
		on("reply_for_push", this::replyForPush);
		on("show", this::show);
		on("add_member_for_push", this::addMemberForPush);
		on("kick_member_for_push", this::kickMemberForPush);
		on("modify_title_for_push", this::modifyTitleForPush);
		on("exit_for_push", this::exitForPush);
		on("withdrawMessage", this::withdrawMessage);
		on("forward", this::forward);
		on("share", this::share);
	}

	// ---- endpoints ----

	/** one conversation by list_ids (several, comma separated, give a list) */
	private Object getLists(Call c) throws Call.Fail {
		String ids = c.need("list_ids", "list_ids 不能为空");
		if (!ids.contains(",")) {
			return groupJson(memberGroup(c, parseId(ids)), c.user);
		}
		JsonArray list = new JsonArray();
		for (int id : ids(ids))
			list.add(groupJson(memberGroup(c, id), c.user));
		return list;
	}

	/**
	 * A letter to to_uid: one person gives the two-person conversation (made on first use), more
	 * give a new group chat. A group chat may start with no text: its first letter is then the tip
	 * naming who was invited.
	 */
	private Object createForPush(Call c) throws Call.Fail {
		List<Integer> to = users(c.need("to_uid", "请选择会话成员"));
		to.remove(Integer.valueOf(c.user.id));
		if (to.isEmpty())
			throw new Call.Fail("09999", "请选择会话成员");
		int orgId = c.getInt("company_id", c.user.default_org);
		JsonArray typeData = typeData(c.get("pic"), c.get("voice"), c.get("cloud_file"));
		String content = c.get("content") == null ? "" : c.get("content");
		Letters.Group g;
		Letters.Letter l;
		if (to.size() == 1) {
			checkNotEmpty(content, typeData);
			g = store.letters.dual(c.user.id, to.get(0));
			if (g == null) {
				g = store.letters.newGroup(GROUP_DUAL, orgId, c.user.id);
				g.members.add(c.user.id);
				g.members.add(to.get(0));
			}
			l = letter(g, c.user.id, LETTER_COMMON, content, typeData);
		} else {
			g = store.letters.newGroup(GROUP_MULTIPLE, orgId, c.user.id);
			g.members.add(c.user.id);
			g.members.addAll(to);
			if (content.isEmpty() && typeData.size() == 0) {
				l = store.letters.newLetter(g, c.user.id, LETTER_TIP, name(c.user) + "邀请" + names(to) + "加入了群聊");
			} else {
				l = letter(g, c.user.id, LETTER_COMMON, content, typeData);
			}
		}
		pushToOthers(g, l, c.user.id);
		return struct(g, l, c.user);
	}

	/** a mass send: the same letter to each of to_uid in their own conversation; answers the history entry (groups as sent) */
	private Object createForGroup(Call c) throws Call.Fail {
		List<Integer> to = users(c.need("to_uid", "请选择会话成员"));
		to.remove(Integer.valueOf(c.user.id));
		if (to.isEmpty())
			throw new Call.Fail("09999", "请选择会话成员");
		JsonArray typeData = typeData(c.get("pic"), c.get("voice"), c.get("cloud_file"));
		String content = c.get("content") == null ? "" : c.get("content");
		checkNotEmpty(content, typeData);
		Letters.Letter first = null;
		for (int uid : new java.util.LinkedHashSet<>(to)) {
			Letters.Group g = store.letters.dual(c.user.id, uid);
			if (g == null) {
				g = store.letters.newGroup(GROUP_DUAL, c.user.default_org, c.user.id);
				g.members.add(c.user.id);
				g.members.add(uid);
			}
			Letters.Letter l = letter(g, c.user.id, LETTER_COMMON, content, typeData);
			pushToOthers(g, l, c.user.id);
			if (first == null)
				first = l;
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", first.id);
		r.addProperty("ctime", first.mtime);
		r.addProperty("content", content);
		r.add("group", com.google.gson.JsonParser.parseString(c.get("groups") == null ? "[]" : c.get("groups")));
		r.addProperty("type_data", typeData.toString());
		return r;
	}

	/** a letter to the user's own computer */
	private Object createForTerminal(Call c) throws Call.Fail {
		JsonArray typeData = typeData(c.get("pic"), c.get("voice"), c.get("cloud_file"));
		String content = c.get("content") == null ? "" : c.get("content");
		checkNotEmpty(content, typeData);
		Letters.Group g = store.letters.endToEnd(c.user.id);
		if (g == null) {
			g = store.letters.newGroup(GROUP_END_TO_END, c.user.default_org, c.user.id);
			g.members.add(c.user.id);
		}
		Letters.Letter l = letter(g, c.user.id, LETTER_COMMON, content, typeData);
		l.terminal = TERMINAL_PC;
		return struct(g, l, c.user);
	}

	/** a letter in a conversation the user is in; one with no text and nothing attached is refused */
	private Object replyForPush(Call c) throws Call.Fail {
		Letters.Group g = memberGroup(c, c.getInt("list_id", 0));
		JsonArray typeData = typeData(c.get("pic"), c.get("voice"), c.get("cloud_file"));
		String content = c.get("content") == null ? "" : c.get("content");
		checkNotEmpty(content, typeData);
		Letters.Letter l = letter(g, c.user.id, LETTER_COMMON, content, typeData);
		pushToOthers(g, l, c.user.id);
		return letterJson(l);
	}

	/** the newest count letters of conversation id, older than max_id when it is given */
	private Object show(Call c) throws Call.Fail {
		Letters.Group g = memberGroup(c, c.getInt("id", 0));
		int maxId = c.getInt("max_id", 0);
		int count = c.getInt("count", 20);
		List<Letters.Letter> list = new ArrayList<>();
		for (Letters.Letter l : store.letters.letters.values())
			if (l.listId == g.id && (maxId <= 0 || l.id < maxId))
				list.add(l);
		JsonArray out = new JsonArray();
		for (Letters.Letter l : list.subList(Math.max(0, list.size() - count), list.size()))
			out.add(letterJson(l));
		return out;
	}

	/**
	 * Invites uids: into a group chat they are added; a two-person conversation becomes a new group
	 * chat of its members and them (uids then name the other member too).
	 */
	private Object addMemberForPush(Call c) throws Call.Fail {
		Letters.Group g = memberGroup(c, c.getInt("list_id", 0));
		List<Integer> add = users(c.need("uids", "请选择要添加的成员"));
		add.remove(Integer.valueOf(c.user.id));
		if (g.type == GROUP_DUAL) {
			Set<Integer> members = new LinkedHashSet<>(g.members);
			members.addAll(add);
			Letters.Group ng = store.letters.newGroup(GROUP_MULTIPLE, c.getInt("company_id", g.orgId), c.user.id);
			ng.members.add(c.user.id);
			for (int m : members)
				if (m != c.user.id)
					ng.members.add(m);
			List<Integer> invited = new ArrayList<>(ng.members);
			invited.remove(Integer.valueOf(c.user.id));
			Letters.Letter l = store.letters.newLetter(ng, c.user.id, LETTER_TIP, name(c.user) + "邀请" + names(invited) + "加入了群聊");
			pushToOthers(ng, l, c.user.id);
			return struct(ng, l, c.user);
		}
		if (g.type != GROUP_MULTIPLE)
			throw new Call.Fail("09999", "该会话不能添加成员");
		add.removeAll(g.members);
		if (add.isEmpty())
			throw new Call.Fail("09999", "所选成员已在群聊中");
		g.members.addAll(add);
		Letters.Letter l = store.letters.newLetter(g, c.user.id, LETTER_TIP, name(c.user) + "邀请" + names(add) + "加入了群聊");
		pushToOthers(g, l, c.user.id);
		return struct(g, l, c.user);
	}

	/** the creator of a group chat removes uid (one id or several, comma separated) */
	private Object kickMemberForPush(Call c) throws Call.Fail {
		Letters.Group g = memberGroup(c, c.getInt("list_id", 0));
		if (g.type != GROUP_MULTIPLE || g.creator != c.user.id)
			throw new Call.Fail("09999", "只有群主才能移除成员");
		List<Integer> kick = users(c.need("uid", "请选择要移除的成员"));
		if (kick.contains(c.user.id))
			throw new Call.Fail("09999", "不能移除自己");
		kick.retainAll(g.members);
		if (kick.isEmpty())
			throw new Call.Fail("09999", "所选成员不在群聊中");
		g.members.removeAll(kick);
		Letters.Letter l = store.letters.newLetter(g, c.user.id, LETTER_TIP, name(c.user) + "将" + names(kick) + "移出了群聊");
		pushToOthers(g, l, c.user.id);
		// the removed ones are told with the removal tip, which takes them off the member list
		JsonObject kicked = letterJson(l);
		kicked.addProperty("type", LETTER_TIP_KICKED);
		for (int uid : kick)
			Push.send(uid, "message", kicked);
		return struct(g, l, c.user);
	}

	private Object modifyTitleForPush(Call c) throws Call.Fail {
		Letters.Group g = memberGroup(c, c.getInt("list_id", 0));
		if (g.type != GROUP_MULTIPLE)
			throw new Call.Fail("09999", "只有群聊可以修改名称");
		String title = c.need("title", "群聊名称不能为空");
		g.title = title;
		Letters.Letter l = store.letters.newLetter(g, c.user.id, LETTER_TIP, name(c.user) + "修改群聊名称为“" + title + "”");
		pushToOthers(g, l, c.user.id);
		return struct(g, l, c.user);
	}

	private Object exitForPush(Call c) throws Call.Fail {
		Letters.Group g = memberGroup(c, c.getInt("list_id", 0));
		if (g.type != GROUP_MULTIPLE)
			throw new Call.Fail("09999", "只能退出群聊");
		g.members.remove(Integer.valueOf(c.user.id));
		Letters.Letter l = store.letters.newLetter(g, c.user.id, LETTER_TIP, name(c.user) + "退出了群聊");
		pushToOthers(g, l, c.user.id);
		return true;
	}

	/** the sender withdraws a letter; the others get {"type":"withdraw_message"} */
	private Object withdrawMessage(Call c) throws Call.Fail {
		Letters.Letter l = store.letters.letters.get(c.getInt("message_id", 0));
		if (l == null)
			throw new Call.Fail("09999", "消息不存在");
		if (l.fromUid != c.user.id)
			throw new Call.Fail("09999", "只能撤回自己的消息");
		l.withdrawn = true;
		Letters.Group g = store.letters.groups.get(l.listId);
		JsonObject data = new JsonObject();
		data.addProperty("withdraw_messageId", l.id);
		data.addProperty("withdraw_listId", l.listId);
		for (int m : g.members)
			if (m != c.user.id)
				Push.send(m, "withdraw_message", data);
		return true;
	}

	/** sends a copy of a letter the user can read to each of toUids, in their two-person conversations */
	private Object forward(Call c) throws Call.Fail {
		Letters.Letter src = store.letters.letters.get(c.getInt("messageId", 0));
		if (src == null)
			throw new Call.Fail("09999", "消息不存在");
		memberGroup(c, src.listId);
		for (int to : users(c.need("toUids", "请选择会话成员"))) {
			if (to == c.user.id)
				continue;
			Letters.Group g = dualOf(c, to);
			Letters.Letter l = letter(g, c.user.id, LETTER_COMMON, src.content, src.typeData.deepCopy());
			pushToOthers(g, l, c.user.id);
		}
		return true;
	}

	/** shares a text (with what it points to) to to_uids: one person in their conversation, more in a new group chat */
	private Object share(Call c) throws Call.Fail {
		List<Integer> to = users(c.need("to_uids", "请选择会话成员"));
		to.remove(Integer.valueOf(c.user.id));
		if (to.isEmpty())
			throw new Call.Fail("09999", "请选择会话成员");
		String content = c.get("content") == null ? "" : c.get("content");
		JsonArray typeData = typeData(c.get("pic"), null, null);
		int relType = c.getInt("reltype", 0), relevancy = c.getInt("relevancy", -1);
		if (relevancy > 0) {
			JsonObject share = new JsonObject();
			share.addProperty("type", "share");
			JsonObject value = new JsonObject();
			value.addProperty("relevancy", relevancy);
			value.addProperty("reltype", relType);
			share.add("value", value);
			typeData.add(share);
		}
		checkNotEmpty(content, typeData);
		Letters.Group g;
		if (to.size() == 1) {
			g = dualOf(c, to.get(0));
		} else {
			g = store.letters.newGroup(GROUP_MULTIPLE, c.user.default_org, c.user.id);
			g.members.add(c.user.id);
			g.members.addAll(to);
		}
		Letters.Letter l = letter(g, c.user.id, LETTER_COMMON, content, typeData);
		pushToOthers(g, l, c.user.id);
		return struct(g, l, c.user);
	}

	// ---- helpers ----

	private Letters.Group dualOf(Call c, int to) throws Call.Fail {
		if (store.users.get(to) == null)
			throw new Call.Fail("00001", "用户不存在");
		Letters.Group g = store.letters.dual(c.user.id, to);
		if (g == null) {
			g = store.letters.newGroup(GROUP_DUAL, c.user.default_org, c.user.id);
			g.members.add(c.user.id);
			g.members.add(to);
		}
		return g;
	}

	/** the conversation id, which the user must be in */
	private Letters.Group memberGroup(Call c, int id) throws Call.Fail {
		Letters.Group g = store.letters.groups.get(id);
		if (g == null)
			throw new Call.Fail("09999", "会话不存在");
		if (!g.members.contains(c.user.id))
			throw new Call.Fail("09999", "你不在该会话中");
		return g;
	}

	private static void checkNotEmpty(String content, JsonArray typeData) throws Call.Fail {
		if (content.trim().isEmpty() && typeData.size() == 0)
			throw new Call.Fail("09999", "消息内容不能为空");
	}

	private Letters.Letter letter(Letters.Group g, int from, int type, String content, JsonArray typeData) {
		Letters.Letter l = store.letters.newLetter(g, from, type, content);
		l.typeData = typeData;
		return l;
	}

	private void pushToOthers(Letters.Group g, Letters.Letter l, int from) {
		JsonObject data = letterJson(l);
		for (int m : g.members)
			if (m != from)
				Push.send(m, "message", data);
	}

	/** ids from "3,5" (unknown users refused) */
	private List<Integer> users(String s) throws Call.Fail {
		List<Integer> out = new ArrayList<>();
		for (int id : ids(s)) {
			if (store.users.get(id) == null)
				throw new Call.Fail("00001", "用户不存在");
			if (!out.contains(id))
				out.add(id);
		}
		return out;
	}

	private static List<Integer> ids(String s) throws Call.Fail {
		List<Integer> out = new ArrayList<>();
		for (String part : s.split(","))
			if (!part.trim().isEmpty())
				out.add(parseId(part));
		return out;
	}

	private static int parseId(String s) throws Call.Fail {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new Call.Fail("09999", "参数错误: " + s);
		}
	}

	/** the attachments the Biz sends (pic: a list of pictures, voice: one, cloud_file: a list) as type_data entries */
	private static JsonArray typeData(String pic, String voice, String cloudFile) throws Call.Fail {
		JsonArray out = new JsonArray();
		try {
			if (pic != null && !pic.isEmpty())
				for (JsonElement e : JsonParser.parseString(pic).getAsJsonArray()) {
					JsonObject o = e.getAsJsonObject().deepCopy();
					o.addProperty("type", "image");
					out.add(o);
				}
			if (voice != null && !voice.isEmpty()) {
				JsonElement v = JsonParser.parseString(voice);
				if (v.isJsonObject()) {
					JsonObject o = new JsonObject();
					o.addProperty("type", "voice");
					o.add("value", v);
					out.add(o);
				}
			}
			if (cloudFile != null && !cloudFile.isEmpty() && !cloudFile.equals("null"))
				for (JsonElement e : JsonParser.parseString(cloudFile).getAsJsonArray()) {
					JsonObject o = new JsonObject();
					o.addProperty("type", "cloud_file");
					o.addProperty("data", e.toString());
					out.add(o);
				}
		} catch (RuntimeException e) {
			throw new Call.Fail("09999", "附件格式错误");
		}
		return out;
	}

	private String name(Store.UserRec u) {
		return u.username;
	}

	private String names(List<Integer> ids) {
		List<String> n = new ArrayList<>();
		for (int id : ids)
			n.add(store.users.get(id).username);
		return String.join("、", n);
	}

	private static String face(Store.UserRec u) {
		return u == null || u.face == null ? "" : u.face;
	}

	/** a letter as PersonalLetter(JSONObject, true) reads it */
	JsonObject letterJson(Letters.Letter l) {
		Store.UserRec from = store.users.get(l.fromUid);
		JsonObject o = new JsonObject();
		o.addProperty("message_id", l.id);
		o.addProperty("list_id", l.listId);
		o.addProperty("content", l.content);
		o.addProperty("from_uid", l.fromUid);
		o.addProperty("from_uname", from == null ? "" : from.username);
		o.addProperty("from_face", face(from));
		o.addProperty("type", l.type);
		o.addProperty("mtime", l.mtime);
		o.addProperty("terminal", l.terminal);
		o.addProperty("is_withdraw", l.withdrawn ? 1 : 0);
		o.addProperty("type_data", l.typeData.size() == 0 ? "false" : l.typeData.toString());
		return o;
	}

	/** a conversation as PLMessage(JSONObject) reads it, for viewer */
	JsonObject groupJson(Letters.Group g, Store.UserRec viewer) {
		Store.UserRec creator = store.users.get(g.creator);
		JsonObject o = new JsonObject();
		o.addProperty("list_id", g.id);
		o.addProperty("company_id", g.orgId);
		Store.OrgRec org = store.orgs.get(g.orgId);
		if (org != null)
			o.addProperty("org_name", org.short_name != null ? org.short_name : org.name);
		o.addProperty("message_num", store.letters.count(g.id));
		o.addProperty("from_uid", g.creator);
		o.addProperty("type", g.type);
		if (g.title != null)
			o.addProperty("title", g.title);
		o.addProperty("from_face", face(creator));
		List<Integer> sorted = new ArrayList<>(g.members);
		Collections.sort(sorted);
		List<String> parts = new ArrayList<>();
		for (int id : sorted)
			parts.add(String.valueOf(id));
		o.addProperty("min_max", String.join("_", parts));
		JsonArray users = new JsonArray();
		for (int id : g.members) {
			// a two-person conversation names the other one; a group chat everyone
			if (g.type == GROUP_DUAL && id == viewer.id)
				continue;
			Store.UserRec u = store.users.get(id);
			JsonObject m = new JsonObject();
			m.addProperty("uid", id);
			m.addProperty("uname", u == null ? "" : u.username);
			m.addProperty("face", face(u));
			users.add(m);
		}
		o.add("users", users);
		Letters.Letter last = store.letters.last(g.id);
		if (last != null) {
			Store.UserRec from = store.users.get(last.fromUid);
			JsonObject lm = new JsonObject();
			lm.addProperty("from_uid", last.fromUid);
			lm.addProperty("from_uname", from == null ? "" : from.username);
			lm.addProperty("from_face", face(from));
			lm.addProperty("content", last.content);
			lm.addProperty("type", last.type);
			o.add("last_message", lm);
		}
		return o;
	}

	private JsonObject struct(Letters.Group g, Letters.Letter l, Store.UserRec viewer) {
		JsonObject o = new JsonObject();
		o.add("message_group", groupJson(g, viewer));
		o.add("message", letterJson(l));
		return o;
	}
}
