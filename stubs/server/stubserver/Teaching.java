/*
 * Answers teaching-server requests from in-memory state. reset rereads the seed, either the
 * classpath resource or the file named by the stubserver.teaching property, and clears every
 * session, follow, note, comment, question and praise. It then indexes the lessons again with new
 * random download keys, so earlier keys stop working after a reset. handle looks up the user from
 * the session token, lets only the two login paths through without one, and rewrites mapi_v2/ to
 * v2/ and api/ to v1/. It matches the lowercased path, and any path it does not match goes to
 * talk, whose items all share one id counter.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
 * the teaching users are the main back end's users (login with their code and password). Each
 * course's lessons (chapters, units, files: video, pictures, documents opened on the web, test
 * papers) are seeded too; a lesson's file is served under the cloud disk's download?sk=&lt;its key&gt;
 * (course/getFile gives the key); a teacher's materials (User/getTeacherFiles) are the files of the
 * lessons of their courses. It keeps sessions, the courses each user studies (their spaces,
 * in order; studying a lesson, course/upTime, joins its course), each user's progress (the lesson
 * studied last, the lessons studied), who follows whom, and pushes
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

	/** a lesson of a course's catalog: a folder (chapter, unit) when it has children, else a file */
	static final class Lesson {
		long id;
		int type;
		String title, ext, content;
		List<Lesson> children;
	}

	/** a user's progress in a course: the lesson studied last, and how often each lesson reported study time */
	static final class Progress {
		long lastLessonId;
		final Map<Long, Integer> reports = new HashMap<>();
	}

	static final class Seed {
		Map<String, List<Lesson>> lessons;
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
	/** lesson id -> the lesson, its course, its file's download key (served as the cloud disk's download?sk=) */
	private final Map<Long, Lesson> lessons = new HashMap<>();
	private final Map<Long, Long> lessonCourse = new HashMap<>();
	private final Map<String, Lesson> lessonByKey = new HashMap<>();
	private final Map<Long, String> lessonKeys = new HashMap<>();
	/** user id -> course id -> the user's progress */
	final Map<Integer, Map<Long, Progress>> progress = new HashMap<>();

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
		notes.clear();
		comments.clear();
		problems.clear();
		threads.clear();
		praised.clear();
		for (Map.Entry<String, List<Long>> e : seed.studied.entrySet())
			studied.put(Integer.valueOf(e.getKey()), new LinkedHashSet<>(e.getValue()));
		for (Map.Entry<String, List<Long>> e : seed.follows.entrySet())
			follows.put(Integer.valueOf(e.getKey()), new LinkedHashSet<>(e.getValue()));
		lessons.clear();
		lessonCourse.clear();
		lessonByKey.clear();
		lessonKeys.clear();
		progress.clear();
		for (Map.Entry<String, List<Lesson>> e : seed.lessons.entrySet())
			index(Long.parseLong(e.getKey()), e.getValue());
	}

	private void index(long courseId, List<Lesson> list) {
		for (Lesson l : list) {
			lessons.put(l.id, l);
			lessonCourse.put(l.id, courseId);
			if (l.children != null) {
				index(courseId, l.children);
			} else {
				String key = store.randomHex(16);
				lessonKeys.put(l.id, key);
				lessonByKey.put(key, l);
			}
		}
	}

	/** the file of a lesson whose download key is sk (the cloud disk's download?sk=), else null */
	CloudDisk.Node lessonFile(String sk) {
		Lesson l = sk == null ? null : lessonByKey.get(sk);
		if (l == null)
			return null;
		CloudDisk.Node n = new CloudDisk.Node();
		n.id = l.id;
		n.name = l.title + "." + l.ext;
		n.data = IMAGE_EXTS.contains(l.ext) ? Store.picture(l.title) // the seed names no art
				: String.valueOf(l.content).getBytes(StandardCharsets.UTF_8);
		return n;
	}

	/** the extensions whose lesson files are pictures */
	private static final Set<String> IMAGE_EXTS = new java.util.HashSet<>(java.util.Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));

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
			case "v1/course/getcourseinfo": { // a course with the user's progress in it
				Course co = course(Long.parseLong(c.need("courseId", "courseId不能为空")));
				JsonObject o = course1(co, uid);
				Progress pr = progress.getOrDefault(uid, new HashMap<>()).get(co.id);
				if (pr != null) {
					o.addProperty("last_study_id", String.valueOf(pr.lastLessonId));
					o.addProperty("last_study", lessons.get(pr.lastLessonId).title);
				}
				return o;
			}
			case "v1/course/catalog": { // the course's chapters, units and lessons, as a tree
				Course co = course(Long.parseLong(c.need("courseId", "courseId不能为空")));
				return catalog(seed.lessons.getOrDefault(String.valueOf(co.id), new ArrayList<>()), uid, co.id);
			}
			case "v1/course/getfile": { // a lesson's file: its download key
				Lesson l = lessonOf(c);
				JsonObject o = lessonJson(l, uid, lessonCourse.get(l.id));
				o.addProperty("key", lessonKeys.get(l.id));
				return o;
			}
			case "v1/course/uptime": { // the user studies the lesson: joins its course, the lesson is the last studied
				Lesson l = lessonOf(c);
				long courseId = lessonCourse.get(l.id);
				studiedBy(uid).add(courseId);
				Progress pr = progress.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(courseId, k -> new Progress());
				pr.lastLessonId = l.id;
				pr.reports.merge(l.id, 1, Integer::sum);
				return true;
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
			case "v2/user/getteacherfiles": { // the teacher's materials: the files of the lessons of their courses
				long teacherId = teacher(Long.parseLong(c.need("userId", "userId不能为空"))).id;
				List<JsonObject> out = new ArrayList<>();
				for (Course co : seed.courses)
					if (co.teacherId == teacherId)
						teacherFiles(seed.lessons.getOrDefault(String.valueOf(co.id), new ArrayList<>()), c, out);
				return gson.toJsonTree(page(out, c.getInt("page", 1), c.getInt("pageSize", 10)));
			}
		}
		Object talk = talk(p, c, uid);
		if (talk != null)
			return talk;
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

	private void publish(String topic, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "t_course_message");
		o.add("data", data);
		o.addProperty("notification_enabled", 1);
		o.addProperty("sound_enabled", 1);
		Push.publish(topic, o);
	}

	// ---- what users write in a course: notes, comments, questions with answers and replies, threads ----
	private final List<JsonObject> notes = new ArrayList<>(), comments = new ArrayList<>(), problems = new ArrayList<>(), threads = new ArrayList<>();
	/** "note:<id>" / "comment:<id>" -> ids of the users who praised it */
	private final Map<String, Set<Integer>> praised = new HashMap<>();
	private long lastTalkId;

	/** The course-talk endpoints; null when p is none of them. Lists are newest first. */
	private Object talk(String p, Call c, int uid) throws Call.Fail {
		long now = System.currentTimeMillis() / 1000;
		switch (p.toLowerCase()) {
			case "v1/course/getnotework": { // add a note to a lesson
				JsonObject o = item(uid, "user", "note_text", c.need("noteText", "笔记内容不能为空"));
				o.addProperty("course_id", courseId(c));
				o.addProperty("mapping_id", c.get("mappingId"));
				o.addProperty("mapping_name", lessonTitle(c.get("mappingId")));
				o.addProperty("time", now);
				notes.add(0, o);
				return praisedView("note", o, uid);
			}
			case "v1/course/upnotework": {
				JsonObject o = own(notes, c.need("id", "id不能为空"), "user", uid);
				o.addProperty("note_text", c.need("noteText", "笔记内容不能为空"));
				return true;
			}
			case "v1/course/delnotework":
				return notes.remove(own(notes, c.need("id", "id不能为空"), "user", uid));
			case "v1/course/noteworklist": {
				List<JsonObject> out = new ArrayList<>();
				for (JsonObject o : notes)
					if (o.get("course_id").getAsString().equals(courseId(c)) && sameLesson(o, c)
							&& (!"1".equals(c.get("isMy")) || o.getAsJsonObject("user").get("id").getAsInt() == uid))
						out.add(o);
				return praisedList("note", page(out, c.getInt("page", 1), c.getInt("limit", 20)), uid);
			}
			case "v1/course/noteworkpraise":
				return praise("note", notes, c.need("noteId", "noteId不能为空"), uid);
			case "v1/course/addcoursecomment": {
				JsonObject o = item(uid, "user", "comment", c.need("comment", "评论内容不能为空"));
				o.addProperty("user_id", String.valueOf(uid));
				o.addProperty("course_id", courseId(c));
				o.addProperty("mapping_id", c.get("mappingId"));
				o.addProperty("mapping_name", lessonTitle(c.get("mappingId")));
				o.addProperty("add_time", now);
				comments.add(0, o);
				return praisedView("comment", o, uid);
			}
			case "v1/course/showcomment": {
				List<JsonObject> out = new ArrayList<>();
				for (JsonObject o : comments)
					if (o.get("course_id").getAsString().equals(courseId(c)))
						out.add(o);
				return praisedList("comment", page(out, c.getInt("page", 1), c.getInt("limit", 20)), uid);
			}
			case "v1/course/commitpraise":
				return praise("comment", comments, c.need("comment_id", "comment_id不能为空"), uid);
			case "v1/course/delcoursecomment":
				return comments.remove(own(comments, c.need("id", "id不能为空"), "user", uid));
			case "v1/course/addproblem": {
				String title = c.need("title", "标题不能为空");
				JsonObject o = item(uid, "user", "problem_text", c.need("problemText", "问题内容不能为空"));
				o.addProperty("title", title);
				o.addProperty("course_id", courseId(c));
				o.addProperty("add_time", now);
				o.addProperty("answer_count", "0");
				o.add("answers", new JsonArray());
				problems.add(0, o);
				return o;
			}
			case "v1/course/problemlist": {
				List<JsonObject> out = new ArrayList<>();
				for (JsonObject o : problems)
					if (o.get("course_id").getAsString().equals(courseId(c)))
						out.add(o);
				return gson.toJsonTree(page(out, c.getInt("page", 1), c.getInt("limit", 20)));
			}
			case "v1/course/problemdetailed":
				return find(problems, c.need("problemId", "problemId不能为空"));
			case "v1/course/delquestion":
				return problems.remove(own(problems, c.need("id", "id不能为空"), "user", uid));
			case "v1/course/addanswer": {
				JsonObject problem = find(problems, c.need("problemId", "problemId不能为空"));
				JsonObject o = item(uid, "answer_user", "answer_text", c.need("answerText", "回答内容不能为空"));
				o.addProperty("problem_id", problem.get("id").getAsString());
				o.addProperty("add_time", now);
				o.add("replies", new JsonArray());
				problem.getAsJsonArray("answers").add(o);
				problem.addProperty("answer_count", String.valueOf(problem.getAsJsonArray("answers").size()));
				return o;
			}
			case "v1/course/delanswer": {
				String id = c.need("id", "id不能为空");
				for (JsonObject problem : problems) {
					JsonArray answers = problem.getAsJsonArray("answers");
					for (JsonElement e : answers)
						if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
							mayDelete(e.getAsJsonObject(), "answer_user", uid, problem);
							answers.remove(e);
							problem.addProperty("answer_count", String.valueOf(answers.size()));
							return true;
						}
				}
				throw new Call.Fail(404, "10004", "回答不存在");
			}
			case "v1/course/addreply": {
				String answerId = c.need("answerId", "answerId不能为空");
				String text = c.need("replyText", "回复内容不能为空");
				for (JsonObject problem : problems)
					for (JsonElement e : problem.getAsJsonArray("answers"))
						if (e.getAsJsonObject().get("id").getAsString().equals(answerId)) {
							JsonObject o = item(uid, "reply_user", "reply_text", text);
							o.addProperty("user_id", String.valueOf(uid));
							o.addProperty("answer_id", answerId);
							o.addProperty("to_uid", c.get("toUid"));
							o.addProperty("add_time", now);
							e.getAsJsonObject().getAsJsonArray("replies").add(o);
							return o;
						}
				throw new Call.Fail(404, "10004", "回答不存在");
			}
			case "v1/course/delanswerreply": {
				String id = c.need("id", "id不能为空");
				for (JsonObject problem : problems)
					for (JsonElement a : problem.getAsJsonArray("answers"))
						for (JsonElement e : a.getAsJsonObject().getAsJsonArray("replies"))
							if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
								mayDelete(e.getAsJsonObject(), "reply_user", uid, problem);
								a.getAsJsonObject().getAsJsonArray("replies").remove(e);
								return true;
							}
				throw new Call.Fail(404, "10004", "回复不存在");
			}
			case "v1/chaos_threads": { // a discussion or question in a course or to a teacher
				String type = c.need("threadType", "threadType不能为空");
				JsonObject o = new JsonObject();
				o.addProperty("id", ++lastTalkId);
				if ("teacher".equals(type))
					o.addProperty("teacherId", teacher(Long.parseLong(c.need("teacherId", "teacherId不能为空"))).id);
				else
					o.addProperty("courseId", course(Long.parseLong(c.need("courseId", "courseId不能为空"))).id);
				o.addProperty("title", c.need("title", "标题不能为空"));
				o.addProperty("content", c.need("content", "内容不能为空"));
				o.addProperty("type", c.get("type"));
				o.addProperty("createdTime", now);
				Store.UserRec u = store.users.get(uid);
				JsonObject user = new JsonObject();
				user.addProperty("id", uid);
				user.addProperty("code", u.code);
				user.addProperty("name", u.username);
				user.addProperty("mediumAvatar", u.face);
				o.add("user", user);
				threads.add(0, o);
				return o;
			}
			case "v2/course/unlearncourse":
				return studiedBy(uid).remove(Long.parseLong(c.need("courseId", "courseId不能为空")));
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("v1/(courses|teacher)/(\\d+)/(threads|members)").matcher(p);
		if (!m.matches())
			return null;
		long id = Long.parseLong(m.group(2));
		List<JsonObject> out = new ArrayList<>();
		if (m.group(3).equals("members")) {
			Course co = course(id);
			for (Map.Entry<Integer, Set<Long>> e : studied.entrySet()) {
				Store.UserRec u = store.users.get(e.getKey());
				if (u == null || !e.getValue().contains(co.id))
					continue;
				JsonObject user = new JsonObject();
				user.addProperty("id", u.id);
				user.addProperty("code", u.code);
				user.addProperty("name", u.username);
				user.addProperty("mediumAvatar", u.face);
				JsonObject o = new JsonObject();
				o.addProperty("id", u.id);
				o.addProperty("role", "student");
				o.add("user", user);
				out.add(o);
			}
		} else {
			String key = m.group(1).equals("courses") ? "courseId" : "teacherId";
			for (JsonObject o : threads)
				if (o.has(key) && o.get(key).getAsLong() == id)
					out.add(o);
		}
		return gson.toJsonTree(page(out, c.getInt("page", 1), c.getInt("pageSize", 20)));
	}

	/** the title of the lesson whose id is mappingId ("" for none) */
	private String lessonTitle(String mappingId) {
		Lesson l = mappingId == null || !mappingId.matches("\\d+") ? null : lessons.get(Long.parseLong(mappingId));
		return l == null ? "" : l.title;
	}

	/** the lesson file mappingId of the course courseId */
	private Lesson lessonOf(Call c) throws Call.Fail {
		long courseId = course(Long.parseLong(c.need("courseId", "courseId不能为空"))).id;
		Lesson l = lessons.get(Long.parseLong(c.need("mappingId", "mappingId不能为空")));
		if (l == null || l.children != null || lessonCourse.get(l.id) != courseId)
			throw new Call.Fail(404, "10004", "课时不存在");
		return l;
	}

	/** a lesson as TLesson1 reads it; study_status 1 once the user studied it */
	private JsonObject lessonJson(Lesson l, int uid, long courseId) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(l.id));
		o.addProperty("type", l.type);
		o.addProperty("title", l.title);
		o.addProperty("is_dir", l.children != null);
		o.addProperty("ext", l.ext);
		Progress pr = progress.getOrDefault(uid, new HashMap<>()).get(courseId);
		o.addProperty("study_status", pr != null && pr.reports.containsKey(l.id) ? 1 : 0);
		return o;
	}

	/** the files among list (folders walked into) as TFile reads them, served under the cloud root's download?sk= */
	private void teacherFiles(List<Lesson> list, Call c, List<JsonObject> out) {
		for (Lesson l : list) {
			if (l.children != null) {
				teacherFiles(l.children, c, out);
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", l.id);
			o.addProperty("type", l.type == 3 ? "testpaper" : "mp4".equals(l.ext) ? "video" : IMAGE_EXTS.contains(l.ext) ? "image"
					: "mp3".equals(l.ext) ? "audio" : l.ext.startsWith("ppt") ? "ppt" : "document");
			o.addProperty("filename", l.title + "." + l.ext);
			o.addProperty("ext", "." + l.ext);
			o.addProperty("mediaUri", c.base() + "cloud/download?sk=" + lessonKeys.get(l.id));
			out.add(o);
		}
	}

	private JsonArray catalog(List<Lesson> list, int uid, long courseId) {
		JsonArray a = new JsonArray();
		for (Lesson l : list) {
			JsonObject o = lessonJson(l, uid, courseId);
			if (l.children != null)
				o.add("children", catalog(l.children, uid, courseId));
			a.add(o);
		}
		return a;
	}

	/** a new item with its id, its writer (as TUser1, under userKey) and its text */
	private JsonObject item(int uid, String userKey, String textKey, String text) {
		Store.UserRec u = store.users.get(uid);
		JsonObject user = new JsonObject();
		user.addProperty("id", uid);
		user.addProperty("name", u.username);
		user.addProperty("face", u.face);
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(++lastTalkId));
		o.add(userKey, user);
		o.addProperty(textKey, text);
		return o;
	}

	private String courseId(Call c) throws Call.Fail {
		return String.valueOf(course(Long.parseLong(c.need("courseId", "courseId不能为空"))).id);
	}

	private static boolean sameLesson(JsonObject o, Call c) {
		String lesson = c.get("mappingId");
		return lesson == null || lesson.isEmpty() || lesson.equals(o.get("mapping_id").isJsonNull() ? null : o.get("mapping_id").getAsString());
	}

	private static JsonObject find(List<JsonObject> list, String id) throws Call.Fail {
		for (JsonObject o : list)
			if (o.get("id").getAsString().equals(id))
				return o;
		throw new Call.Fail(404, "10004", "内容不存在或已删除");
	}

	/** the item id of list, if uid may change it: its writer, or the teacher of its course */
	private JsonObject own(List<JsonObject> list, String id, String userKey, int uid) throws Call.Fail {
		JsonObject o = find(list, id);
		mayDelete(o, userKey, uid, o);
		return o;
	}

	private void mayDelete(JsonObject o, String userKey, int uid, JsonObject inCourse) throws Call.Fail {
		if (o.getAsJsonObject(userKey).get("id").getAsInt() == uid)
			return;
		Teacher t = teacher(course(inCourse.get("course_id").getAsLong()).teacherId);
		if (!t.code.equals(store.users.get(uid).code))
			throw new Call.Fail(403, "10003", "没有权限");
	}

	/** praises the item for uid, or takes the praise back */
	private JsonObject praise(String kind, List<JsonObject> list, String id, int uid) throws Call.Fail {
		JsonObject o = find(list, id);
		Set<Integer> who = praised.computeIfAbsent(kind + ":" + id, k -> new LinkedHashSet<>());
		if (!who.remove(uid))
			who.add(uid);
		return praisedView(kind, o, uid);
	}

	private JsonObject praisedView(String kind, JsonObject o, int uid) {
		Set<Integer> who = praised.getOrDefault(kind + ":" + o.get("id").getAsString(), new LinkedHashSet<>());
		JsonObject v = o.deepCopy();
		v.addProperty("praise", String.valueOf(who.size()));
		v.addProperty("is_praise", who.contains(uid) ? 1 : 0);
		return v;
	}

	private JsonArray praisedList(String kind, List<JsonObject> list, int uid) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list)
			a.add(praisedView(kind, o, uid));
		return a;
	}
}
