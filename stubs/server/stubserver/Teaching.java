package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The teaching server (R.string.teaching_server_host / teaching_biz_host, under /teaching/): its
 * older API (TeachingBiz1: api/&lt;module&gt;/&lt;method&gt;, session token in "x-session-token") and its
 * newer one (TeachingBiz: mapi_v2/&lt;Module&gt;/&lt;method&gt; and the REST-like api/... paths, token in
 * "token" or "Auth-Token"). Teachers, courses, columns and banners are seeded from teaching.json;
 * the teaching users are the main back end's users (login with their code and password). It keeps
 * sessions, the courses each user studies (their spaces, in order), who follows whom, and pushes
 * course messages to the teaching broker topic "immu/mooc/code/&lt;user code&gt;" of each student of
 * the course, as {"type":"t_course_message","data":{...}}.
 * Answers use the same envelope as the main API: {"code":"00000","message","result"}.
 */
final class Teaching {
	static final class Teacher {
		long id;
		String code, name, about, college;
		List<String> roles;
	}

	static final class Course {
		long id, teacherId, ctime;
		String title, subtitle, summary;
		int categoryId, studentNum, seeNum;
	}

	static final class Column {
		long id;
		String title, type, orderType;
		int categoryId, showCount;
	}

	static final class Topic {
		String key, name;
	}

	static final class Banner {
		String action, params;
	}

	static final class Seed {
		List<Teacher> teachers;
		List<Course> courses;
		List<Column> columns;
		List<Topic> topics;
		List<Banner> banners;
		Map<String, List<Long>> studied;
		Map<String, List<Long>> follows;
	}

	private final Store store;
	private final Gson gson = new Gson();
	private Seed seed;
	/** session token -> main user id */
	final Map<String, Integer> sessions = new HashMap<>();
	/** user id -> ids of the courses studied, in the user's order */
	final Map<Integer, Set<Long>> studied = new HashMap<>();
	/** user id -> ids of the teachers followed */
	final Map<Integer, Set<Long>> follows = new HashMap<>();
	private long lastMessageId;
	private MqttClient mqtt;

	Teaching(Store store) {
		this.store = store;
		reset();
	}

	void reset() {
		try (InputStream in = openSeed()) {
			seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot read teaching.json", e);
		}
		sessions.clear();
		studied.clear();
		follows.clear();
		for (Map.Entry<String, List<Long>> e : seed.studied.entrySet())
			studied.put(Integer.valueOf(e.getKey()), new LinkedHashSet<>(e.getValue()));
		for (Map.Entry<String, List<Long>> e : seed.follows.entrySet())
			follows.put(Integer.valueOf(e.getKey()), new LinkedHashSet<>(e.getValue()));
	}

	private static InputStream openSeed() throws IOException {
		InputStream in = Teaching.class.getResourceAsStream("teaching.json");
		if (in != null)
			return in;
		return new FileInputStream(new File(System.getProperty("stubserver.teaching", "stubs/server/stubserver/teaching.json")));
	}

	/** Answers one request under /teaching/ (path without that prefix); returns the result. */
	Object handle(String path, Call c, String token) throws Call.Fail {
		Integer uid = token == null ? null : sessions.get(token);
		if (path.equals("sync_client.php")) // the newer API's login: the app's access token for a session
			return loginAs(store.userByToken(c.get("token")));
		if (path.equals("api/user/login")) {
			Store.UserRec u = store.userByCode(c.get("username"));
			String password = c.get("password");
			if (u == null || password == null || !Store.md5(password).equalsIgnoreCase(u.md5))
				throw new Call.Fail("10001", "用户名或密码错误");
			return loginAs(u);
		}
		if (uid == null)
			throw new Call.Fail(401, "10011", "请先登录教学平台");
		String p = path.replaceFirst("^mapi_v2/", "v2/").replaceFirst("^api/", "v1/");
		switch (p.toLowerCase()) {
			// ---- older API ----
			case "v1/user/studydcourse": {
				JsonArray a = new JsonArray();
				int sort = 0;
				for (long id : studiedBy(uid)) {
					Course co = course(id);
					JsonObject o = new JsonObject();
					o.addProperty("id", String.valueOf(co.id));
					o.addProperty("name", co.title);
					o.addProperty("locked", 0);
					o.addProperty("display", 1);
					o.addProperty("sort", ++sort);
					a.add(o);
				}
				return a;
			}
			case "v1/course/indexcourse": {
				JsonArray a = new JsonArray();
				for (Topic t : seed.topics) {
					JsonObject o = new JsonObject();
					o.addProperty("key", t.key);
					o.addProperty("name", t.name);
					JsonArray list = new JsonArray();
					for (Course co : sorted(null, t.key))
						list.add(course1(co, uid));
					o.add("course", list);
					a.add(o);
				}
				return a;
			}
			case "v1/course/list": {
				JsonArray list = new JsonArray();
				for (Course co : page(sorted(c.get("search"), c.get("key")), c.getInt("page", 1), c.getInt("limit", 20)))
					list.add(course1(co, uid));
				JsonObject o = new JsonObject();
				o.add("list", list);
				return o;
			}
			// ---- newer API ----
			case "v2/school/getschoolbanner": {
				JsonArray a = new JsonArray();
				int i = 0;
				for (Banner b : seed.banners) {
					JsonObject o = new JsonObject();
					o.addProperty("url", c.base() + "teaching/banner/" + (++i) + ".png");
					o.addProperty("action", b.action);
					o.addProperty("params", b.params);
					a.add(o);
				}
				return a;
			}
			case "v1/discovery_columns":
				return gson.toJsonTree(seed.columns);
			case "v1/courses/discovery/columns": {
				JsonArray a = new JsonArray();
				int cat = c.getInt("categoryId", 0);
				for (Course co : page(sorted(null, c.get("orderType")), 1, c.getInt("showCount", 4)))
					if (cat == 0 || co.categoryId == cat)
						a.add(course2(co, c));
				return a;
			}
			case "v2/user/getpromotedteacher":
				return teachers(page(teachersSorted(null), 1, c.getInt("showCount", 4)), uid, c);
			case "v2/user/getteachers":
				return teachers(page(teachersSorted(c.get("keyword")), c.getInt("page", 1), c.getInt("pageSize", 20)), uid, c);
			case "v2/course/getcourses": {
				JsonArray a = new JsonArray();
				for (Course co : page(sorted(c.get("keyword"), c.get("sort")), c.getInt("page", 1), c.getInt("pageSize", 20)))
					a.add(course2(co, c));
				return a;
			}
			case "v2/course/searchcourseandteacher": {
				String k = c.get("keyword");
				if (k == null || k.isEmpty())
					throw new Call.Fail("10002", "请输入关键字");
				JsonObject o = new JsonObject();
				JsonArray courses = new JsonArray();
				for (Course co : sorted(k, null))
					courses.add(course2(co, c));
				o.add("courses", courses);
				o.add("teachers", teachers(teachersSorted(k), uid, c));
				return o;
			}
			case "v2/user/getuserinfo":
				return teacherJson(teacher(Long.parseLong(c.need("userId", "userId不能为空"))), uid, c);
			case "v2/user/getuserinfobycode":
				for (Teacher t : seed.teachers)
					if (t.code.equals(c.get("userCode")))
						return teacherJson(t, uid, c);
				throw new Call.Fail(404, "10004", "用户不存在");
			case "v2/user/searchuserisfollowed":
				return followsOf(c.getInt("userId", uid)).contains(Long.parseLong(c.need("toId", "toId不能为空"))) ? 1 : 0;
			case "v2/user/follow":
				followsOf(uid).add(teacher(Long.parseLong(c.need("toId", "toId不能为空"))).id);
				return true;
			case "v2/user/unfollow":
				followsOf(uid).remove(Long.parseLong(c.need("toId", "toId不能为空")));
				return true;
			case "v2/course/getuserteachcourse": {
				JsonArray a = new JsonArray();
				long teacherId = Long.parseLong(c.need("userId", "userId不能为空"));
				for (Course co : seed.courses)
					if (co.teacherId == teacherId)
						a.add(course2(co, c));
				return a;
			}
			case "v2/user/getcourse": {
				JsonArray a = new JsonArray();
				for (long id : studiedBy(uid))
					a.add(course2(course(id), c));
				return a;
			}
			case "v2/user/getteacherfiles":
				return new JsonArray();
		}
		if (p.matches("v1/teacher/\\d+/threads"))
			return new JsonArray();
		throw new Call.Fail(404, "09999", "no such endpoint: " + path);
	}

	private JsonObject loginAs(Store.UserRec u) throws Call.Fail {
		if (u == null)
			throw new Call.Fail("10011", "登录已失效");
		String token = store.randomHex(16);
		sessions.put(token, u.id);
		JsonObject o = new JsonObject();
		o.addProperty("token", token);
		JsonObject user = new JsonObject();
		user.addProperty("id", u.id);
		user.addProperty("name", u.username);
		user.addProperty("face", u.face);
		o.add("user", user);
		return o;
	}

	Set<Long> studiedBy(int uid) {
		return studied.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	Set<Long> followsOf(int uid) {
		return follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	private Course course(long id) throws Call.Fail {
		for (Course co : seed.courses)
			if (co.id == id)
				return co;
		throw new Call.Fail(404, "10004", "课程不存在");
	}

	private Teacher teacher(long id) throws Call.Fail {
		for (Teacher t : seed.teachers)
			if (t.id == id)
				return t;
		throw new Call.Fail(404, "10004", "教师不存在");
	}

	/** courses whose title or subtitle holds keyword (all for none), most of key first */
	private List<Course> sorted(String keyword, String key) {
		List<Course> out = new ArrayList<>();
		for (Course co : seed.courses)
			if (keyword == null || keyword.isEmpty() || co.title.contains(keyword) || co.subtitle.contains(keyword))
				out.add(co);
		if ("createdTime".equals(key))
			out.sort(Comparator.comparingLong((Course co) -> co.ctime).reversed());
		else if ("studentNum".equals(key))
			out.sort(Comparator.comparingInt((Course co) -> co.studentNum).reversed());
		return out;
	}

	private List<Teacher> teachersSorted(String keyword) {
		List<Teacher> out = new ArrayList<>();
		for (Teacher t : seed.teachers)
			if (keyword == null || keyword.isEmpty() || t.name.contains(keyword) || t.college.contains(keyword))
				out.add(t);
		out.sort(Comparator.comparingInt(this::followerCount).reversed());
		return out;
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private int followerCount(Teacher t) {
		int n = 0;
		for (Set<Long> s : follows.values())
			if (s.contains(t.id))
				n++;
		return n;
	}

	private int studentCount(Course co) {
		int n = co.studentNum;
		for (Set<Long> s : studied.values())
			if (s.contains(co.id))
				n++;
		return n;
	}

	/** a course as the older API gives it (TCourse1) */
	private JsonObject course1(Course co, int uid) throws Call.Fail {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(co.id));
		o.addProperty("name", co.title);
		o.addProperty("is_study", studiedBy(uid).contains(co.id) ? 1 : 0);
		o.addProperty("course_summary", co.summary);
		o.addProperty("student_num", String.valueOf(studentCount(co)));
		o.addProperty("see_num", String.valueOf(co.seeNum));
		o.addProperty("img_url", "");
		Teacher t = teacher(co.teacherId);
		JsonObject user = new JsonObject();
		user.addProperty("id", t.id);
		user.addProperty("name", t.name);
		user.addProperty("people_note", t.about);
		o.add("user", user);
		return o;
	}

	/** a course as the newer API gives it (TCourse) */
	private JsonObject course2(Course co, Call c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", co.id);
		o.addProperty("title", co.title);
		o.addProperty("subtitle", co.subtitle);
		o.addProperty("smallPicture", c.base() + "teaching/course/" + co.id + "_s.png");
		o.addProperty("middlePicture", c.base() + "teaching/course/" + co.id + "_m.png");
		return o;
	}

	private JsonArray teachers(List<Teacher> list, int uid, Call c) {
		JsonArray a = new JsonArray();
		for (Teacher t : list)
			a.add(teacherJson(t, uid, c));
		return a;
	}

	/** a teacher as the newer API gives it (TUser), with whether the asking user follows them */
	private JsonObject teacherJson(Teacher t, int uid, Call c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", t.id);
		o.addProperty("code", t.code);
		o.addProperty("name", t.name);
		o.addProperty("about", t.about);
		o.addProperty("college", t.college);
		o.addProperty("mediumAvatar", c.base() + "teaching/avatar/" + t.id + "_m.png");
		o.addProperty("largeAvatar", c.base() + "teaching/avatar/" + t.id + "_l.png");
		o.addProperty("follower", String.valueOf(followerCount(t)));
		int n = 0;
		for (Course co : seed.courses)
			if (co.teacherId == t.id)
				n++;
		o.addProperty("courseNum", String.valueOf(n));
		o.addProperty("followed", followsOf(uid).contains(t.id) ? 1 : 0);
		o.add("roles", gson.toJsonTree(t.roles));
		return o;
	}

	/**
	 * What the teaching server does when a teacher sends a message to a course: pushes it to every
	 * user who studies the course; a card message (cardTitle not null) opens url when tapped.
	 * Returns the message as pushed.
	 */
	JsonObject sendCourseMessage(long courseId, String content, String cardTitle, String url) {
		JsonObject msg = new JsonObject();
		List<String> codes = new ArrayList<>();
		Course co;
		try {
			co = course(courseId);
		} catch (Call.Fail f) {
			throw new IllegalArgumentException("no course " + courseId);
		}
		Teacher t = seed.teachers.stream().filter(x -> x.id == co.teacherId).findFirst().get();
		msg.addProperty("messageId", String.valueOf(++lastMessageId));
		msg.addProperty("timestamp", System.currentTimeMillis() / 1000);
		msg.addProperty("type", 1);
		msg.addProperty("courseId", courseId);
		msg.addProperty("content", content);
		JsonObject sender = new JsonObject();
		sender.addProperty("id", t.id);
		sender.addProperty("code", t.code);
		sender.addProperty("name", t.name);
		msg.add("sender", sender);
		JsonArray typeData = new JsonArray();
		if (cardTitle != null) {
			JsonObject card = new JsonObject();
			card.addProperty("title", cardTitle);
			card.addProperty("position", "center");
			card.addProperty("isNative", 0);
			card.addProperty("relevancy", url);
			JsonObject td = new JsonObject();
			td.addProperty("type", "common_card");
			td.add("value", card);
			typeData.add(td);
		}
		msg.add("typeData", typeData);
		for (Map.Entry<Integer, Set<Long>> e : studied.entrySet()) {
			Store.UserRec u = store.users.get(e.getKey());
			if (u != null && e.getValue().contains(courseId))
				codes.add(u.code);
		}
		for (String code : codes)
			publish("immu/mooc/code/" + code, msg);
		return msg;
	}

	private synchronized void publish(String topic, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "t_course_message");
		o.add("data", data);
		o.addProperty("notification_enabled", 1);
		o.addProperty("sound_enabled", 1);
		try {
			if (mqtt == null)
				mqtt = new MqttClient(Push.BROKER, "stubserver-teaching-" + ProcessHandle.current().pid(), new MemoryPersistence());
			if (!mqtt.isConnected()) {
				MqttConnectOptions opts = new MqttConnectOptions();
				opts.setCleanSession(true);
				opts.setConnectionTimeout(3);
				mqtt.connect(opts);
			}
			MqttMessage m = new MqttMessage(o.toString().getBytes(StandardCharsets.UTF_8));
			m.setQos(1);
			mqtt.publish(topic, m);
		} catch (MqttException e) {
			System.err.println("stubserver: teaching push to " + topic + " lost: " + e);
		}
	}
}
