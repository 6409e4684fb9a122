/*
 * Posts, comments, favourites, follows and unread counts all live in Store's collections, and new
 * ids come from store.weiboSeq and store.weiboCommentSeq. Each timeline collects the matching
 * posts and hands them to page(), which sorts them by id descending, skips ids at or above max_id
 * and at or below since_id, and stops at count (20 when count is missing or not positive). An
 * organization is visible when it is the official one or the user belongs to it. json() counts a
 * post's comments by scanning them all and nests the post it forwards. forward() links the new
 * post to the target of the forwarded post when that target still exists, and otherwise to the
 * forwarded post itself. Comments, likes and mentions add to the receiver's unread count for that
 * kind, and reading the matching list clears it; topics are rebuilt from "#name#" on every call.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The posts (weibos) of StatusesApi and FavoritesApi (WeiboBiz, FavoriteBiz): publishing to one or
 * more organizations, the timelines (newest first, 20 a page unless count says otherwise, older
 * than max_id, newer than since_id), comments and replies, forwards, likes, favourites, mentions
 * ("@username" in a post) and topics ("#name#" in a post). A post is answered as the Weibo model
 * parses it with org.json: every key present, type_data and like as JSON text.
 */
final class Weibos {
	private static final Pattern TOPIC = Pattern.compile("#([^#\\s]+)#");
	private final Store store;

	Weibos(Store store) {
		this.store = store;
	}

	// ---- reading helpers ----

	private static long now() {
		return System.currentTimeMillis();
	}

	Store.Weibo find(int id) {
		for (Store.Weibo w : store.weibos)
			if (w.id == id)
				return w;
		return null;
	}

	private Store.Weibo need(Call c, String key) throws Call.Fail {
		Store.Weibo w = find(c.getInt(key, 0));
		if (w == null)
			throw new Call.Fail("20101", "该动态已被删除");
		return w;
	}

	private boolean canSee(Store.UserRec u, int orgId) {
		return orgId == StubServer.OFFICIAL_ORG_ID || u.orgs.contains(orgId);
	}

	private static int count(Call c) {
		int n = c.getInt("count", 20);
		return n <= 0 ? 20 : n;
	}

	/** posts newest first, those older than max_id (if > 0) and newer than since_id, at most count */
	private JsonArray page(Call c, List<Store.Weibo> posts) {
		List<Store.Weibo> sorted = new ArrayList<>(posts);
		sorted.sort((a, b) -> b.id - a.id);
		int maxId = c.getInt("max_id", 0), sinceId = c.getInt("since_id", 0), n = count(c);
		JsonArray out = new JsonArray();
		for (Store.Weibo w : sorted) {
			if (maxId > 0 && w.id >= maxId)
				continue;
			if (w.id <= sinceId)
				continue;
			if (out.size() >= n)
				break;
			out.add(json(w, c.user));
		}
		return out;
	}

	/** page (from 1) of count items */
	private static <T> List<T> pageOf(List<T> all, Call c) {
		int page = Math.max(1, c.getInt("page", 1)), n = count(c);
		int from = (page - 1) * n;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + n));
	}

	JsonObject json(Store.Weibo w, Store.UserRec viewer) {
		JsonObject o = new JsonObject();
		Store.UserRec u = store.users.get(w.uid);
		Store.OrgRec org = store.orgs.get(w.company_id);
		int comments = 0;
		for (Store.WeiboComment cm : store.weiboComments)
			if (cm.weibo_id == w.id)
				comments++;
		o.addProperty("weibo_id", w.id);
		o.addProperty("uid", w.uid);
		o.addProperty("uname", u == null ? "" : u.username);
		o.addProperty("face", u == null || u.face == null ? "" : u.face);
		o.addProperty("content", w.content);
		o.addProperty("company_id", w.company_id);
		o.addProperty("org_name", org == null ? "" : org.name);
		o.addProperty("ctime", String.valueOf(w.ctime / 1000));
		o.addProperty("timestamp", w.ctime / 1000);
		o.addProperty("from", w.from);
		o.addProperty("is_top", 0);
		o.addProperty("reltype", w.reltype);
		o.addProperty("relevancy", w.relevancy);
		o.addProperty("comment", comments);
		o.addProperty("transpond", w.transpondCount);
		o.addProperty("transpond_id", w.transpond_id);
		o.addProperty("haslike", viewer != null && w.likes.contains(viewer.id) ? 1 : 0);
		o.addProperty("like", w.likes.toString().replace(" ", ""));
		List<Integer> fav = viewer == null ? null : store.favorites.get(viewer.id);
		o.addProperty("favorited", fav != null && fav.contains(w.id) ? 1 : 0);
		o.addProperty("type_data", w.type_data);
		if (w.transpond_id != 0) {
			Store.Weibo t = find(w.transpond_id);
			if (t == null)
				o.addProperty("transpond_data", "false");
			else
				o.add("transpond_data", json(t, viewer));
		}
		return o;
	}

	JsonObject commentJson(Store.WeiboComment cm, Store.UserRec viewer, boolean withPost) {
		JsonObject o = new JsonObject();
		Store.UserRec u = store.users.get(cm.uid);
		o.addProperty("comment_id", cm.id);
		o.addProperty("weibo_id", cm.weibo_id);
		o.addProperty("uid", cm.uid);
		o.addProperty("uname", u == null ? "" : u.username);
		o.addProperty("face", u == null || u.face == null ? "" : u.face);
		o.addProperty("content", cm.content);
		o.addProperty("timestamp", cm.ctime / 1000);
		o.addProperty("reply_comment_id", cm.reply_comment_id);
		o.addProperty("reply_uid", cm.reply_uid);
		JsonArray td = new JsonArray();
		if (cm.voice != null && !cm.voice.isEmpty()) {
			try {
				JsonObject v = new JsonObject();
				v.addProperty("type", "voice");
				v.add("value", JsonParser.parseString(cm.voice));
				td.add(v);
			} catch (RuntimeException e) {
				// not a voice description: kept without it
			}
		}
		o.addProperty("type_data", td.toString());
		Store.Weibo w = withPost ? find(cm.weibo_id) : null;
		if (withPost) {
			if (w == null)
				o.addProperty("status", "false");
			else
				o.add("status", json(w, viewer));
		}
		return o;
	}

	private void notice(int uid, String kind) {
		Map<String, Integer> m = store.unread.computeIfAbsent(uid, k -> new LinkedHashMap<>());
		m.merge(kind, 1, Integer::sum);
	}

	private void clearNotice(int uid, String kind) {
		Map<String, Integer> m = store.unread.get(uid);
		if (m != null)
			m.remove(kind);
	}

	// ---- publishing ----

	/**
	 * the attachments sent as JSON arrays (pic, file, voice, audio, video, cloud_file) as type_data
	 * items; a cloud file item keeps the node sent as a JSON string under "data"
	 */
	private static JsonArray typeData(Call c) throws Call.Fail {
		JsonArray td = new JsonArray();
		String[][] kinds = { { "pic", "image" }, { "file", "file" }, { "voice", "voice" }, { "audio", "audio" },
				{ "video", "video" }, { "cloud_file", "cloud_file" } };
		for (String[] k : kinds) {
			String v = c.get(k[0]);
			if (v == null || v.isEmpty() || v.equals("null"))
				continue;
			JsonElement e;
			try {
				e = JsonParser.parseString(v);
			} catch (RuntimeException ex) {
				throw new Call.Fail("09999", k[0] + " 格式错误");
			}
			List<JsonElement> items = new ArrayList<>();
			if (e.isJsonArray())
				e.getAsJsonArray().forEach(items::add);
			else if (e.isJsonObject())
				items.add(e);
			for (JsonElement item : items) {
				if (!item.isJsonObject())
					continue;
				JsonObject o = item.getAsJsonObject().deepCopy();
				if (k[0].equals("cloud_file") && !o.has("data")) {
					// a cloud file is read back from "data", the node as a JSON string (Weibo)
					JsonObject wrapped = new JsonObject();
					wrapped.addProperty("data", o.toString());
					o = wrapped;
				}
				if (k[0].equals("voice") && !o.has("value")) {
					// a voice is read back from "value" (Weibo), as a comment's voice is
					JsonObject wrapped = new JsonObject();
					wrapped.add("value", o);
					o = wrapped;
				}
				if (!o.has("type"))
					o.addProperty("type", k[1]);
				td.add(o);
			}
		}
		return td;
	}

	private Store.Weibo newPost(Store.UserRec u, int orgId, String content, String typeData, Call c) {
		Store.Weibo w = new Store.Weibo();
		w.id = ++store.weiboSeq;
		w.uid = u.id;
		w.company_id = orgId;
		w.content = content;
		w.ctime = now();
		w.type_data = typeData;
		w.reltype = c.getInt("reltype", 0);
		w.relevancy = c.getInt("relevancy", 0);
		store.weibos.add(w);
		mentionNotices(w);
		return w;
	}

	private void mentionNotices(Store.Weibo w) {
		for (Store.UserRec u : store.users.values())
			if (u.id != w.uid && u.username != null && w.content != null && w.content.contains("@" + u.username))
				notice(u.id, "atme");
	}

	/** company_id: one id, or several joined with commas (publish_sync); answers the first post */
	Object publish(Call c) throws Call.Fail {
		String content = c.get("content");
		JsonArray td = typeData(c);
		if ((content == null || content.isEmpty()) && td.size() == 0)
			throw new Call.Fail("20001", "内容不能为空");
		String orgs = c.need("company_id", "请选择组织");
		List<Integer> ids = new ArrayList<>();
		for (String s : orgs.split(",")) {
			try {
				ids.add(Integer.parseInt(s.trim()));
			} catch (NumberFormatException e) {
				throw new Call.Fail("09999", "company_id 格式错误");
			}
		}
		for (int id : ids)
			if (store.orgs.get(id) == null || !canSee(c.user, id))
				throw new Call.Fail("00403", "您不是该组织的成员");
		Store.Weibo first = null;
		for (int id : ids) {
			Store.Weibo w = newPost(c.user, id, content == null ? "" : content, td.toString(), c);
			if (first == null)
				first = w;
		}
		return json(first, c.user);
	}

	// ---- lists ----

	private List<Store.Weibo> inOrg(int orgId) {
		List<Store.Weibo> out = new ArrayList<>();
		for (Store.Weibo w : store.weibos)
			if (w.company_id == orgId)
				out.add(w);
		return out;
	}

	Object timeline(Call c) throws Call.Fail {
		int org = c.getInt("company_id", 0);
		if (!canSee(c.user, org))
			throw new Call.Fail("00403", "您不是该组织的成员");
		return page(c, inOrg(org));
	}

	/** the posts of the organization by the user and those they follow */
	Object friendsTimeline(Call c) throws Call.Fail {
		int org = c.getInt("company_id", 0);
		if (!canSee(c.user, org))
			throw new Call.Fail("00403", "您不是该组织的成员");
		List<Store.Weibo> out = new ArrayList<>();
		for (Store.Weibo w : inOrg(org))
			if (w.uid == c.user.id || store.follows.contains(c.user.id + ">" + w.uid))
				out.add(w);
		return page(c, out);
	}

	/** the posts of user_id in the organizations the caller can see */
	Object userTimeline(Call c) throws Call.Fail {
		int uid = c.getInt("user_id", 0);
		if (store.users.get(uid) == null)
			throw new Call.Fail("00001", "用户不存在");
		List<Store.Weibo> out = new ArrayList<>();
		for (Store.Weibo w : store.weibos)
			if (w.uid == uid && canSee(c.user, w.company_id))
				out.add(w);
		return page(c, out);
	}

	Object show(Call c) throws Call.Fail {
		return json(need(c, "id"), c.user);
	}

	/** only the author or an admin of its organization deletes a post */
	Object destroy(Call c) throws Call.Fail {
		Store.Weibo w = need(c, "id");
		Store.OrgRec org = store.orgs.get(w.company_id);
		if (w.uid != c.user.id && (org == null || !org.admin.contains(c.user.id)))
			throw new Call.Fail("20102", "您无权删除该动态");
		store.weibos.remove(w);
		store.weiboComments.removeIf(cm -> cm.weibo_id == w.id);
		return 1;
	}

	Object changeOrg(Call c) throws Call.Fail {
		Store.Weibo w = need(c, "weibo_id");
		int org = c.getInt("company_id", 0);
		if (w.uid != c.user.id)
			throw new Call.Fail("20102", "您无权转移该动态");
		if (store.orgs.get(org) == null || !canSee(c.user, org))
			throw new Call.Fail("00403", "您不是该组织的成员");
		w.company_id = org;
		return 1;
	}

	// ---- comments ----

	/** comments of post id, oldest first, those older than max_id when it is > 0 */
	Object comments(Call c) throws Call.Fail {
		Store.Weibo w = need(c, "id");
		int maxId = c.getInt("max_id", 0);
		JsonArray out = new JsonArray();
		for (Store.WeiboComment cm : store.weiboComments)
			if (cm.weibo_id == w.id && (maxId <= 0 || cm.id < maxId))
				out.add(commentJson(cm, c.user, false));
		return out;
	}

	private Store.WeiboComment addComment(Call c, Store.Weibo w, String content, int replyTo) throws Call.Fail {
		Store.WeiboComment cm = new Store.WeiboComment();
		cm.id = ++store.weiboCommentSeq;
		cm.weibo_id = w.id;
		cm.uid = c.user.id;
		cm.content = content;
		cm.ctime = now();
		cm.voice = c.get("voice");
		if (replyTo > 0) {
			Store.WeiboComment to = null;
			for (Store.WeiboComment x : store.weiboComments)
				if (x.id == replyTo)
					to = x;
			if (to == null)
				throw new Call.Fail("20103", "该评论已被删除");
			cm.reply_comment_id = to.id;
			cm.reply_uid = to.uid;
			if (to.uid != c.user.id)
				notice(to.uid, "weibo_comment");
		}
		store.weiboComments.add(cm);
		if (w.uid != c.user.id && cm.reply_uid != w.uid)
			notice(w.uid, "weibo_comment");
		return cm;
	}

	private static JsonObject ct(JsonObject weibo, JsonObject comment) {
		JsonObject o = new JsonObject();
		if (weibo == null)
			o.addProperty("weibo", "null");
		else
			o.add("weibo", weibo);
		if (comment == null)
			o.addProperty("comment", "null");
		else
			o.add("comment", comment);
		return o;
	}

	/** transpond 1: the comment is forwarded as a post as well */
	Object commentNew(Call c) throws Call.Fail {
		Store.Weibo w = need(c, "weibo_id");
		String content = c.get("comment_content");
		String voice = c.get("voice");
		if ((content == null || content.isEmpty()) && (voice == null || voice.isEmpty()))
			throw new Call.Fail("20001", "评论内容不能为空");
		Store.WeiboComment cm = addComment(c, w, content == null ? "" : content, c.getInt("reply_comment_id", 0));
		JsonObject fw = null;
		if (c.getInt("transpond", 0) == 1)
			fw = json(forward(c, w, content), c.user);
		return ct(fw, commentJson(cm, c.user, true));
	}

	private Store.Weibo forward(Call c, Store.Weibo current, String content) {
		Store.Weibo orig = current.transpond_id != 0 && find(current.transpond_id) != null ? find(current.transpond_id) : current;
		Store.Weibo w = newPost(c.user, c.getInt("company_id", current.company_id), content == null ? "" : content, "[]", c);
		w.transpond_id = orig.id;
		orig.transpondCount++;
		if (current != orig)
			current.transpondCount++;
		return w;
	}

	/** only the comment's author or the post's author deletes a comment */
	Object commentDestroy(Call c) throws Call.Fail {
		int id = c.getInt("id", 0);
		Store.WeiboComment cm = null;
		for (Store.WeiboComment x : store.weiboComments)
			if (x.id == id)
				cm = x;
		if (cm == null)
			throw new Call.Fail("20103", "该评论已被删除");
		Store.Weibo w = find(cm.weibo_id);
		if (cm.uid != c.user.id && (w == null || w.uid != c.user.id))
			throw new Call.Fail("20104", "您无权删除该评论");
		store.weiboComments.remove(cm);
		return 1;
	}

	/** forwards current_id (the original is transpond_id); reply_data 1 also comments on current_id */
	Object repost(Call c) throws Call.Fail {
		Store.Weibo current = need(c, "current_id");
		String content = c.get("content");
		Store.Weibo w = forward(c, current, content);
		JsonObject comment = null;
		if (c.getInt("reply_data", 0) == 1 && content != null && !content.isEmpty())
			comment = commentJson(addComment(c, current, content, 0), c.user, true);
		return ct(json(w, c.user), comment);
	}

	/** forwards of post id (or of transpond_id), newest first */
	Object transponds(Call c) throws Call.Fail {
		int id = c.getInt("id", 0), orig = c.getInt("transpond_id", 0);
		List<Store.Weibo> out = new ArrayList<>();
		for (Store.Weibo w : store.weibos)
			if (w.transpond_id != 0 && (w.transpond_id == id || w.transpond_id == orig))
				out.add(w);
		return page(c, out);
	}

	// ---- likes ----

	Object like(Call c) throws Call.Fail {
		Store.Weibo w = need(c, "id");
		if (!w.likes.contains(c.user.id)) {
			w.likes.add(c.user.id);
			w.likedAt.put(c.user.id, now());
			if (w.uid != c.user.id)
				notice(w.uid, "like");
		}
		return w.likes.size();
	}

	Object unlike(Call c) throws Call.Fail {
		Store.Weibo w = need(c, "id");
		w.likes.remove((Integer) c.user.id);
		w.likedAt.remove(c.user.id);
		return w.likes.size();
	}

	/** who likes post id, latest first */
	Object likedUsers(Call c) throws Call.Fail {
		Store.Weibo w = need(c, "id");
		List<Integer> ids = new ArrayList<>(w.likes);
		Collections.reverse(ids);
		JsonArray out = new JsonArray();
		int maxId = c.getInt("max_id", 0), n = count(c);
		for (int uid : ids) {
			Store.UserRec u = store.users.get(uid);
			if (u == null || (maxId > 0 && uid >= maxId) || out.size() >= n)
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", uid);
			o.addProperty("uid", uid);
			o.addProperty("username", u.username);
			o.addProperty("face", u.face == null ? "" : u.face);
			out.add(o);
		}
		return out;
	}

	// ---- notifications ----

	/** posts that name the user ("@username") */
	Object mentions(Call c) throws Call.Fail {
		clearNotice(c.user.id, "atme");
		List<Store.Weibo> out = new ArrayList<>();
		for (Store.Weibo w : store.weibos)
			if (w.uid != c.user.id && w.content != null && c.user.username != null
					&& w.content.contains("@" + c.user.username) && canSee(c.user, w.company_id))
				out.add(w);
		return page(c, out);
	}

	/** others' comments on the user's posts and replies to the user's comments, newest first */
	Object commentsReceived(Call c) throws Call.Fail {
		clearNotice(c.user.id, "weibo_comment");
		int maxId = c.getInt("max_id", 0), n = count(c);
		JsonArray out = new JsonArray();
		for (int i = store.weiboComments.size() - 1; i >= 0 && out.size() < n; i--) {
			Store.WeiboComment cm = store.weiboComments.get(i);
			Store.Weibo w = find(cm.weibo_id);
			if (cm.uid == c.user.id || (maxId > 0 && cm.id >= maxId))
				continue;
			if (cm.reply_uid == c.user.id || (w != null && w.uid == c.user.id))
				out.add(commentJson(cm, c.user, true));
		}
		return out;
	}

	/** others' likes of the user's posts, latest first; a like's id is its post id * 100000 + liker id */
	Object likesReceived(Call c) throws Call.Fail {
		clearNotice(c.user.id, "like");
		List<long[]> likes = new ArrayList<>();
		for (Store.Weibo w : store.weibos)
			if (w.uid == c.user.id)
				for (int uid : w.likes)
					if (uid != c.user.id)
						likes.add(new long[] { w.likedAt.get(uid), w.id, uid });
		likes.sort((a, b) -> Long.compare(b[0], a[0]));
		int maxId = c.getInt("max_id", 0), n = count(c);
		JsonArray out = new JsonArray();
		for (long[] l : likes) {
			int id = (int) (l[1] * 100000 + l[2]);
			if ((maxId > 0 && id == maxId) || out.size() >= n)
				continue;
			Store.Weibo w = find((int) l[1]);
			Store.UserRec u = store.users.get((int) l[2]);
			Store.OrgRec org = store.orgs.get(w.company_id);
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("uid", u.id);
			o.addProperty("weibo_id", w.id);
			o.addProperty("ctime", l[0] / 1000);
			o.addProperty("userface", u.face == null ? "" : u.face);
			o.addProperty("uname", u.username);
			o.addProperty("company_id", w.company_id);
			o.addProperty("org_name", org == null ? "" : org.name);
			o.add("status", json(w, c.user));
			out.add(o);
		}
		return out;
	}

	// ---- topics ----

	private static List<String> topicsOf(String content) {
		List<String> out = new ArrayList<>();
		if (content == null)
			return out;
		Matcher m = TOPIC.matcher(content);
		while (m.find())
			out.add(m.group(1));
		return out;
	}

	/** topic name -> its posts (newest first) in org (all orgs the user sees for 0) */
	private Map<String, List<Store.Weibo>> topicIndex(Call c, int org) {
		List<Store.Weibo> sorted = new ArrayList<>(store.weibos);
		sorted.sort((a, b) -> b.id - a.id);
		Map<String, List<Store.Weibo>> out = new LinkedHashMap<>();
		for (Store.Weibo w : sorted) {
			if ((org != 0 && w.company_id != org) || !canSee(c.user, w.company_id))
				continue;
			for (String t : topicsOf(w.content))
				out.computeIfAbsent(t, k -> new ArrayList<>()).add(w);
		}
		return out;
	}

	private static JsonObject topicJson(String name, Store.Weibo latest, Store store) {
		JsonObject o = new JsonObject();
		o.addProperty("name", name);
		o.addProperty("weibo_content", latest.content);
		Store.UserRec u = store.users.get(latest.uid);
		o.addProperty("maker_name", u == null ? "" : u.username);
		o.addProperty("count", 0);
		return o;
	}

	/** the most used topics first */
	private List<Map.Entry<String, List<Store.Weibo>>> hot(Map<String, List<Store.Weibo>> index) {
		List<Map.Entry<String, List<Store.Weibo>>> list = new ArrayList<>(index.entrySet());
		list.sort((a, b) -> b.getValue().size() - a.getValue().size());
		return list;
	}

	/** "my": the topics of the user's own posts, latest first; "hot": the most used */
	Object topics(Call c) throws Call.Fail {
		Map<String, List<Store.Weibo>> index = topicIndex(c, c.getInt("company_id", 0));
		JsonArray my = new JsonArray(), hot = new JsonArray();
		int n = count(c);
		for (Map.Entry<String, List<Store.Weibo>> e : index.entrySet())
			for (Store.Weibo w : e.getValue())
				if (w.uid == c.user.id && my.size() < n) {
					my.add(topicJson(e.getKey(), e.getValue().get(0), store));
					break;
				}
		for (Map.Entry<String, List<Store.Weibo>> e : hot(index))
			if (hot.size() < n)
				hot.add(topicJson(e.getKey(), e.getValue().get(0), store));
		JsonObject o = new JsonObject();
		o.add("my", my);
		o.add("hot", hot);
		return o;
	}

	Object hotTopics(Call c) throws Call.Fail {
		JsonArray out = new JsonArray();
		for (Map.Entry<String, List<Store.Weibo>> e : hot(topicIndex(c, 0)))
			if (out.size() < 8)
				out.add(topicJson(e.getKey(), e.getValue().get(0), store));
		return out;
	}

	Object topicsWithWeibo(Call c) throws Call.Fail {
		List<JsonObject> all = new ArrayList<>();
		for (Map.Entry<String, List<Store.Weibo>> e : hot(topicIndex(c, c.getInt("company_id", 0))))
			all.add(topicJson(e.getKey(), e.getValue().get(0), store));
		JsonArray out = new JsonArray();
		pageOf(all, c).forEach(out::add);
		return out;
	}

	/** key: "#name#" or name */
	Object topicWeiboList(Call c) throws Call.Fail {
		String key = c.need("key", "请选择话题").replace("#", "");
		List<Store.Weibo> posts = topicIndex(c, c.getInt("company_id", 0)).get(key);
		JsonArray out = new JsonArray();
		if (posts != null)
			for (Store.Weibo w : pageOf(posts, c))
				out.add(json(w, c.user));
		return out;
	}

	/** posts of company_id whose text holds key */
	Object search(Call c) throws Call.Fail {
		String key = c.need("key", "请输入搜索内容");
		List<Store.Weibo> out = new ArrayList<>();
		for (Store.Weibo w : inOrg(c.getInt("company_id", 0)))
			if (w.content != null && w.content.contains(key) && canSee(c.user, w.company_id))
				out.add(w);
		return page(c, out);
	}

	// ---- favourites (FavoritesApi) ----

	Object favorite(Call c) throws Call.Fail {
		Store.Weibo w = need(c, "id");
		List<Integer> fav = store.favorites.computeIfAbsent(c.user.id, k -> new ArrayList<>());
		if (fav.contains(w.id))
			return false;
		fav.add(w.id);
		return true;
	}

	Object unfavorite(Call c) throws Call.Fail {
		List<Integer> fav = store.favorites.get(c.user.id);
		return fav != null && fav.remove((Integer) c.getInt("id", 0));
	}

	/** the user's favourites in company_id, latest kept first; max_id: older than that post's place */
	Object favorites(Call c) throws Call.Fail {
		int org = c.getInt("company_id", 0), maxId = c.getInt("max_id", 0), n = count(c);
		List<Integer> fav = new ArrayList<>(store.favorites.getOrDefault(c.user.id, new ArrayList<>()));
		Collections.reverse(fav);
		if (maxId > 0 && fav.contains(maxId))
			fav = fav.subList(fav.indexOf(maxId) + 1, fav.size());
		JsonArray out = new JsonArray();
		for (int id : fav) {
			Store.Weibo w = find(id);
			if (w != null && (org == 0 || w.company_id == org) && out.size() < n)
				out.add(json(w, c.user));
		}
		return out;
	}
}
