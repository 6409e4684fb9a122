package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * StatusesApi (WeiboBiz): an organization's address book (getContacts: its departments and members,
 * as WeiboBiz.retrieveContacts reads them with org.json: every key present, "" or 0 when empty) and picture uploads
 * (upload: the file "pic", kept in Store.files and answered as the attachment the app keeps, with
 * picurl and its thumbnails), and the posts: publish, timelines, comments, forwards, likes,
 * mentions and topics (the work is in Weibos).
 */
final class StatusesApi extends Module {
	StatusesApi(Store store) {
		super("StatusesApi", store);
		on("getContacts", this::getContacts);
		on("upload", this::upload);
		Weibos w = new Weibos(store);
		on("publish", w::publish);
		on("publish_sync", w::publish);
		on("public_timeline", w::timeline);
		on("friends_timeline", w::friendsTimeline);
		on("user_timeline", w::userTimeline);
		on("show", w::show);
		on("destroy", w::destroy);
		on("set_readed", c -> 1);
		on("comments", w::comments);
		on("comment_new", w::commentNew);
		on("commentDestroy", w::commentDestroy);
		on("repost_new", w::repost);
		on("weibo_transpond", w::transponds);
		on("weibo_like", w::like);
		on("weibo_unlike", w::unlike);
		on("weibo_like_person", w::likedUsers);
		on("mentions", w::mentions);
		on("comments_receive_weibo", w::commentsReceived);
		on("notify_like", w::likesReceived);
		// comments on the user's apps: the stand-in keeps none of these
		on("comments_receive_global", c -> new JsonArray());
		on("notify_notice", this::notices);
		on("search", w::search);
		on("topics", w::topics);
		on("hot_topics", w::hotTopics);
		on("topics_with_weibo", w::topicsWithWeibo);
		on("topic_weibo_list", w::topicWeiboList);
		on("changeWeiboOrg", w::changeOrg);
	}

	/**
	 * The notices screen: join requests to the caller's organizations (the stand-in lets users join at
	 * once, so none) and the caller's system notices, newest first; they count as read from then on.
	 */
	private Object notices(Call c) {
		JsonArray sys = new JsonArray();
		for (int i = store.sysNotices.size() - 1; i >= 0; i--) {
			Store.SysNotice n = store.sysNotices.get(i);
			if (n.uid != c.user.id)
				continue;
			Store.UserRec from = store.users.get(n.sender);
			Store.OrgRec org = store.orgs.get(c.user.default_org);
			JsonObject o = new JsonObject();
			o.addProperty("id", n.id);
			o.addProperty("orgid", c.user.default_org);
			o.addProperty("company_name", org == null ? "" : org.name);
			o.addProperty("sender", n.sender);
			o.addProperty("sendtime", n.sendtime);
			o.addProperty("reltype", n.reltype);
			o.addProperty("relevancy", "");
			o.addProperty("title", n.title);
			o.addProperty("incepter", n.uid);
			o.addProperty("from_name", from == null ? "" : from.username);
			o.addProperty("from_face", from == null || from.face == null ? "" : from.face);
			o.addProperty("isread", 1);
			o.addProperty("mobile", from == null || from.mobile == null ? "" : from.mobile);
			o.addProperty("bodytype", 0);
			sys.add(o);
		}
		java.util.Map<String, Integer> unread = store.unread.get(c.user.id);
		if (unread != null)
			unread.remove("follow");
		JsonObject o = new JsonObject();
		o.add("freshman", new JsonArray());
		o.add("sys_notice", sys);
		return o;
	}

	/** company_id: one of the caller's organizations */
	private Object getContacts(Call c) throws Call.Fail {
		Store.OrgRec org = store.orgs.get(c.getInt("company_id", 0));
		if (org == null)
			throw new Call.Fail("00001", "该组织不存在");
		if (!c.user.orgs.contains(org.id))
			throw new Call.Fail("00403", "您不是该组织的成员");
		JsonArray depts = new JsonArray();
		for (Store.Dept d : org.departments) {
			JsonObject o = new JsonObject();
			o.addProperty("id", d.id);
			o.addProperty("pid", d.pid);
			o.addProperty("name", d.name);
			o.addProperty("company_id", org.id);
			depts.add(o);
		}
		JsonArray emps = new JsonArray();
		for (Store.UserRec u : store.users.values()) {
			if (!u.orgs.contains(org.id))
				continue;
			Store.Dept dept = null;
			for (Store.Dept d : org.departments)
				if (u.department != null && d.id == u.department)
					dept = d;
			JsonObject o = new JsonObject();
			o.addProperty("id", u.id);
			o.addProperty("code", s(u.code));
			o.addProperty("username", s(u.username));
			o.addProperty("email", s(u.email));
			o.addProperty("sex", u.sex);
			o.addProperty("py", s(u.py));
			o.addProperty("mobile", s(u.mobile));
			o.addProperty("face", s(u.face));
			o.addProperty("company_id", org.id);
			o.addProperty("dept_id", dept == null ? 0 : dept.id);
			o.addProperty("dept_name", dept == null ? "" : dept.name);
			emps.add(o);
		}
		JsonObject r = new JsonObject();
		r.add("depts", depts);
		r.add("emps", emps);
		return r;
	}

	/** "" for a field not filled in: the reader takes every key as a string */
	private static String s(String v) {
		return v == null ? "" : v;
	}

	/** pic: the picture, or video: a video (company_id goes with it); served at /files/&lt;name&gt; */
	private Object upload(Call c) throws Call.Fail {
		if (c.files.containsKey("video"))
			return uploadVideo(c);
		byte[] data = c.files.get("pic");
		if (data == null || data.length == 0)
			throw new Call.Fail("09999", "请选择图片");
		String name = "pic_" + c.user.id + "_" + store.randomHex(6) + ".jpg";
		store.files.put(name, data);
		String url = c.base() + "files/" + name;
		JsonObject o = new JsonObject();
		o.addProperty("attach_id", name);
		o.addProperty("type", "image");
		o.addProperty("picurl", url);
		o.addProperty("thumburl", url);
		o.addProperty("thumbmiddleurl", url);
		return o;
	}

	/** the video as AttachVideo reads it (no thumbnail is made here: thumb_url is the video's url) */
	private Object uploadVideo(Call c) throws Call.Fail {
		byte[] data = c.files.get("video");
		if (data.length == 0)
			throw new Call.Fail("09999", "请选择视频");
		String orig = c.fileNames.get("video");
		String name = "video_" + c.user.id + "_" + store.randomHex(6) + ".mp4";
		store.files.put(name, data);
		String url = c.base() + "files/" + name;
		JsonObject o = new JsonObject();
		o.addProperty("attach_id", name);
		o.addProperty("file_name", orig == null ? name : orig);
		o.addProperty("url", url);
		o.addProperty("thumb_url", url);
		return o;
	}
}
