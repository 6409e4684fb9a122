package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * LiveApi (LiveBiz, TempLiveBiz): the lives, seeded from live.json. A live is one record that both
 * clients read: as a live room (LiveRoom: id, name, cover, creator, stream_list, is_course, ...) and
 * as a temporary live (LiveVideoInfo: id, uid, title, thumb, base_url, publish_name, live_status,
 * recap_url, watch_count, user). create hands out the push address of a broadcast
 * (rtmp://127.0.0.1:1935/live + a new publish name); start/pause/finish set its status
 * (3 living, 2 paused/recap, 0 finished; 1 not started), heartbeat notes when the broadcaster was
 * last seen. getList filters by live_status, is_my (the caller's own) and is_fav (rooms the caller
 * joined); page/count page it. upload keeps a cover picture at /files/ and answers its url.
 * StreamApi and TeachingApi (LiveRooms.java) read and change the same lives.
 */
final class LiveApi extends Module {
	static final String PUSH_BASE = "rtmp://127.0.0.1:1935/live";

	static final class Video {
		String id, name, cover, url;
		long duration;
		int watch_count;
	}

	static final class Courseware {
		String id, name, url;
		long file_size, upload_time;
	}

	static final class Live {
		String id, name, intro, cover;
		int uid, is_course, live_status = 1, watch_count;
		long start_time, heartbeat;
		String publish_name;
		List<Integer> members = new ArrayList<>();
		List<Video> videos = new ArrayList<>();
		List<Courseware> coursewares = new ArrayList<>();
		/** the room's messages (interactive classroom) and which of them are the teacher's */
		transient List<Store.Weibo> messages = new ArrayList<>();
	}

	private static final class Seed {
		List<Live> rooms = new ArrayList<>();
	}

	final Map<String, Live> lives = new LinkedHashMap<>();
	private int nextId;
	private final Weibos weibos;

	LiveApi(Store store) {
		super("LiveApi", store);
		weibos = new Weibos(store);
		reset();
		on("getList", this::getList);
		on("getLiveStatuses", this::statuses);
		on("create", this::create);
		on("update", this::update);
		on("delLive", this::delete);
		on("start", c -> status(c, 3));
		on("pause", c -> status(c, 2));
		on("finish", c -> status(c, 0));
		on("heartbeat", this::heartbeat);
		on("upload", this::upload);
	}

	void reset() {
		Seed seed;
		try (InputStream in = openSeed()) {
			seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot read live.json", e);
		}
		lives.clear();
		nextId = 1;
		for (Live l : seed.rooms) {
			if (l.members == null)
				l.members = new ArrayList<>();
			if (l.videos == null)
				l.videos = new ArrayList<>();
			if (l.coursewares == null)
				l.coursewares = new ArrayList<>();
			l.messages = new ArrayList<>();
			if (l.publish_name == null)
				l.publish_name = "room" + l.id;
			lives.put(l.id, l);
			nextId = Math.max(nextId, Integer.parseInt(l.id) + 1);
		}
	}

	private static InputStream openSeed() throws IOException {
		InputStream in = LiveApi.class.getResourceAsStream("live.json");
		if (in != null)
			return in;
		return new FileInputStream(new File(System.getProperty("stubserver.live", "stubs/server/stubserver/live.json")));
	}

	Live need(Call c) throws Call.Fail {
		Live l = lives.get(c.need("id", "直播不存在"));
		if (l == null)
			throw new Call.Fail("09999", "直播不存在");
		return l;
	}

	/** The live as both clients read it, for the viewer. */
	JsonObject json(Live l, Store.UserRec viewer) {
		JsonObject o = new JsonObject();
		Store.UserRec owner = store.users.get(l.uid);
		JsonObject user = owner == null ? null : store.userJson(owner, false, viewer);
		o.addProperty("id", l.id);
		// LiveRoom
		o.addProperty("name", l.name);
		o.addProperty("cover", l.cover);
		o.add("creator", user);
		o.addProperty("is_course", l.is_course);
		o.addProperty("search_key", l.name + " " + (owner == null ? "" : owner.code));
		o.addProperty("member_num", l.members.size());
		o.addProperty("video_num", l.videos.size());
		o.addProperty("courseware_num", l.coursewares.size());
		o.addProperty("current_join_state", viewer != null && l.members.contains(viewer.id) ? 1 : 0);
		JsonArray streams = new JsonArray();
		streams.add(streamJson(l));
		o.add("stream_list", streams);
		// LiveVideoInfo
		o.addProperty("uid", l.uid);
		o.add("user", user);
		o.addProperty("title", l.name);
		o.addProperty("intro", l.intro);
		o.addProperty("thumb", l.cover);
		o.addProperty("start_time", l.start_time);
		o.addProperty("base_url", PUSH_BASE);
		o.addProperty("publish_name", l.publish_name);
		o.addProperty("live_status", l.live_status);
		o.addProperty("recap_url", PUSH_BASE + "/" + l.publish_name);
		o.addProperty("watch_count", l.watch_count);
		return o;
	}

	JsonObject streamJson(Live l) {
		JsonObject s = new JsonObject();
		s.addProperty("base_url", PUSH_BASE);
		s.addProperty("publish_name", l.publish_name);
		s.addProperty("sampling_source", "camera");
		s.addProperty("live_status", l.live_status);
		s.addProperty("url", PUSH_BASE + "/" + l.publish_name);
		return s;
	}

	private Object getList(Call c) {
		String status = c.get("live_status");
		boolean my = c.getInt("is_my", 0) == 1;
		boolean fav = c.getInt("is_fav", 0) == 1;
		List<Live> found = new ArrayList<>();
		for (Live l : lives.values()) {
			if (status != null && !status.isEmpty() && !status.equals(String.valueOf(l.live_status)))
				continue;
			if (my && l.uid != c.user.id)
				continue;
			if (fav && !l.members.contains(c.user.id))
				continue;
			found.add(l);
		}
		int count = Math.max(1, c.getInt("count", 20));
		int page = Math.max(1, c.getInt("page", 1));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++)
			out.add(json(found.get(i), c.user));
		return out;
	}

	private Object statuses(Call c) {
		JsonArray out = new JsonArray();
		for (Live l : lives.values()) {
			JsonObject o = new JsonObject();
			o.addProperty("id", l.id);
			o.addProperty("live_status", l.live_status);
			out.add(o);
		}
		return out;
	}

	private Object create(Call c) throws Call.Fail {
		Live l = new Live();
		l.id = String.valueOf(nextId++);
		l.name = c.need("title", "请输入直播标题");
		l.intro = c.get("intro");
		l.cover = c.get("thumb");
		l.start_time = longOf(c.get("start_time"));
		l.uid = c.user.id;
		l.publish_name = "live" + l.id + "_" + store.randomHex(4);
		lives.put(l.id, l);
		return json(l, c.user);
	}

	private static long longOf(String s) {
		try {
			return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Live own(Call c) throws Call.Fail {
		Live l = need(c);
		if (l.uid != c.user.id)
			throw new Call.Fail("00403", "不是您的直播");
		return l;
	}

	private Object update(Call c) throws Call.Fail {
		Live l = own(c);
		l.name = c.need("title", "请输入直播标题");
		if (c.get("intro") != null)
			l.intro = c.get("intro");
		if (c.get("start_time") != null)
			l.start_time = longOf(c.get("start_time"));
		if (c.get("thumb") != null)
			l.cover = c.get("thumb");
		return json(l, c.user);
	}

	private Object delete(Call c) throws Call.Fail {
		lives.remove(own(c).id);
		return true;
	}

	private Object status(Call c, int status) throws Call.Fail {
		Live l = own(c);
		if (l.live_status == 0)
			throw new Call.Fail("09999", "直播已结束");
		l.live_status = status;
		if (status == 3)
			l.heartbeat = System.currentTimeMillis();
		return true;
	}

	private Object heartbeat(Call c) throws Call.Fail {
		own(c).heartbeat = System.currentTimeMillis();
		return true;
	}

	/** a cover picture (field "pic"), kept at /files/; answers its url */
	private Object upload(Call c) throws Call.Fail {
		byte[] data = c.files.get("pic");
		if (data == null)
			throw new Call.Fail("09999", "没有文件");
		String name = "live_" + store.randomHex(8) + ".jpg";
		store.files.put(name, data);
		return c.base() + "files/" + name;
	}

	// ---- for TeachingApi: the room's messages as posts ----

	Store.Weibo post(Live l, Store.UserRec u, String content, String typeData) {
		Store.Weibo w = new Store.Weibo();
		int max = 1000000; // kept apart from StatusesApi's post ids
		for (Live x : lives.values())
			for (Store.Weibo m : x.messages)
				max = Math.max(max, m.id);
		w.id = max + 1;
		w.uid = u.id;
		w.content = content;
		w.type_data = typeData == null ? "[]" : typeData;
		w.ctime = System.currentTimeMillis();
		l.messages.add(w);
		return w;
	}

	JsonObject postJson(Store.Weibo w, Store.UserRec viewer) {
		return weibos.json(w, viewer);
	}
}
