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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RollCallApi (CtrBiz): a teacher's courses (seeded from rollcall.json) and their students,
 * random/auto/NFC roll calls kept as history (call_time in seconds, one result 0 present / 1
 * absent a student), auto roll calls that students sign in to with the teacher's place, and the
 * MAC addresses users give.
 */
final class RollCallApi extends Module {
	static final class Seed {
		List<Course> courses = new ArrayList<>();
	}

	static final class Course {
		String id, name, place, teacher;
		int type, day, lesson;
		List<String> students = new ArrayList<>();
	}

	/** one roll call of the history: results by student code */
	static final class Roll {
		String courseId;
		int type;
		long time;
		final Map<String, JsonObject> results = new LinkedHashMap<>();
	}

	/** an auto roll call (a call list) students sign in to */
	static final class CallList {
		int id;
		String courseId;
		int teacherId;
		double longitude, latitude;
		boolean finished;
		final Set<String> signed = new LinkedHashSet<>();
		final Map<String, String> signMid = new HashMap<>();
	}

	private final Gson gson = new Gson();
	private Seed seed;
	private final List<Roll> rolls = new ArrayList<>();
	private final Map<Integer, CallList> callLists = new LinkedHashMap<>();
	final Map<String, String> macs = new HashMap<>();
	private int nextCallListId;

	RollCallApi(Store store) {
		super("RollCallApi", store);
		reset();
		on("select_course", this::selectCourse);
		on("select_student", this::selectStudent);
		on("auto_call_roll", c -> students(course(c.get("course_id")), null));
		on("call_roll", this::callRoll);
		on("select_roll_call", this::selectRollCall);
		on("roll_call_detail", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject r : roll(c).results.values())
				out.add(r);
			return out;
		});
		on("update_roll_call", c -> {
			Roll r = roll(c);
			String stu = c.need("stu_id", "学生不能为空");
			JsonObject o = r.results.computeIfAbsent(stu, k -> student(k, c.get("stu_name"), 0));
			o.addProperty("status", c.getInt("call_result", 0));
			return true;
		});
		on("delete_roll_call", c -> rolls.remove(roll(c)));
		on("create_auto_registration", this::createAutoRegistration);
		on("total_and_reg_count", c -> {
			CallList l = callList(c);
			JsonObject o = new JsonObject();
			o.addProperty("call_list_id", l.id);
			o.addProperty("total", course(l.courseId).students.size());
			o.addProperty("reg_count", l.signed.size());
			return o;
		});
		on("read_unreg_students", c -> {
			CallList l = callList(c);
			l.finished = true;
			return students(course(l.courseId), l.signed);
		});
		on("delete_reg_call_list", c -> callLists.remove(callList(c).id) != null);
		on("auto_registration", this::autoRegistration);
		on("forgive", c -> {
			CallList l = callList(c);
			for (String s : c.need("student_ids", "学生不能为空").split("[,\\s\\[\\]\"]+"))
				if (!s.isEmpty())
					l.signed.add(studentCode(l, s));
			return true;
		});
		on("delete_call_detail", c -> callList(c).signed.remove(studentCode(callList(c), c.need("student_id", "学生不能为空"))));
		on("read_reg_call_list_waiting_for_student", this::waitingForStudent);
		on("read_unfinished_call_list", c -> {
			int teacher = c.getInt("teacher_id", -1);
			for (CallList l : callLists.values())
				if (!l.finished && l.teacherId == teacher)
					return info(l);
			return null;
		});
		on("get_mac", c -> {
			macs.put(c.need("user_id", "用户不能为空"), c.need("mac", "MAC地址不能为空").toLowerCase());
			return true;
		});
	}

	void reset() {
		try (InputStream in = openSeed()) {
			seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot read rollcall.json", e);
		}
		rolls.clear();
		callLists.clear();
		macs.clear();
		nextCallListId = 1;
	}

	private static InputStream openSeed() throws IOException {
		InputStream in = RollCallApi.class.getResourceAsStream("rollcall.json");
		if (in != null)
			return in;
		return new FileInputStream(new File(System.getProperty("stubserver.rollcall", "stubs/server/stubserver/rollcall.json")));
	}

	private Course course(String id) throws Call.Fail {
		for (Course co : seed.courses)
			if (co.id.equals(id))
				return co;
		throw new Call.Fail("09999", "课程不存在");
	}

	/** a course's name as CtrBiz.retrieveCourses splits it: name/day/[lesson place] for type 0 */
	private static String structName(Course co) {
		return co.type == 0 ? co.name + "/" + co.day + "/[" + co.lesson + " " + co.place + "]" : co.name;
	}

	/** select_course: by "teacher_id" the teacher's data, else the courses of "code" (taught or taken) */
	private Object selectCourse(Call c) throws Call.Fail {
		String teacher = c.get("teacher_id");
		String code = teacher != null ? teacher : c.need("code", "用户不能为空");
		JsonArray structs = new JsonArray();
		for (Course co : seed.courses) {
			if (!code.equals(co.teacher) && !co.students.contains(code))
				continue;
			JsonObject s = new JsonObject();
			s.addProperty("jid", co.id);
			s.addProperty("name", structName(co));
			s.addProperty("course_type", co.type);
			structs.add(s);
		}
		JsonObject o = new JsonObject();
		o.add("struct_list", structs);
		o.add("user_list", new JsonArray());
		if (teacher != null) {
			int count = 0;
			for (Roll r : rolls)
				if (code.equals(courseOrNull(r.courseId)))
					count++;
			o.addProperty("roll_call_count", count);
		}
		return o;
	}

	private String courseOrNull(String courseId) {
		for (Course co : seed.courses)
			if (co.id.equals(courseId))
				return co.teacher;
		return null;
	}

	private JsonObject student(String code, String name, int status) {
		Store.UserRec u = store.userByCode(code);
		JsonObject o = new JsonObject();
		o.addProperty("id", code);
		o.addProperty("name", name != null ? name : u == null ? code : u.truename != null ? u.truename : u.username);
		o.addProperty("face", u == null ? null : u.face);
		o.addProperty("status", status);
		o.addProperty("card_id", code);
		return o;
	}

	/** the course's students (as Student), leaving out those in except */
	private JsonArray students(Course co, Set<String> except) {
		JsonArray out = new JsonArray();
		for (String s : co.students)
			if (except == null || !except.contains(s))
				out.add(student(s, null, -1));
		return out;
	}

	/** select_student: count students (0: all) of the course in random order, as StructUser */
	private Object selectStudent(Call c) throws Call.Fail {
		Course co = course(c.need("course_id", "课程不能为空"));
		List<String> list = new ArrayList<>(co.students);
		Collections.shuffle(list);
		int count = c.getInt("count", 0);
		if (count > 0 && count < list.size())
			list = list.subList(0, count);
		JsonArray out = new JsonArray();
		for (String s : list) {
			JsonObject st = student(s, null, -1);
			JsonObject u = new JsonObject();
			u.addProperty("jid", s + "@immc");
			u.add("name", st.get("name"));
			u.addProperty("status", -1);
			out.add(u);
		}
		return out;
	}

	/** call_roll: keeps the results sent in "stu" (a JSON array of Student) as one roll call */
	private Object callRoll(Call c) throws Call.Fail {
		Course co = course(c.need("course_id", "课程不能为空"));
		JsonElement stu;
		try {
			stu = JsonParser.parseString(c.need("stu", "点名结果不能为空"));
		} catch (RuntimeException e) {
			throw new Call.Fail("09999", "点名结果格式错误");
		}
		if (!stu.isJsonArray())
			throw new Call.Fail("09999", "点名结果格式错误");
		Roll r = new Roll();
		r.courseId = co.id;
		r.type = c.getInt("call_type", 0);
		long now = System.currentTimeMillis() / 1000;
		for (Roll o : rolls)
			if (o.courseId.equals(co.id) && o.time >= now)
				now = o.time + 1;
		r.time = now;
		for (JsonElement e : stu.getAsJsonArray()) {
			JsonObject s = e.getAsJsonObject();
			String id = s.get("id").getAsString();
			if (!co.students.contains(id))
				throw new Call.Fail("09999", "学生不在该课程中: " + id);
			r.results.put(id, student(id, s.has("name") ? s.get("name").getAsString() : null,
					s.has("status") ? s.get("status").getAsInt() : 0));
		}
		rolls.add(r);
		return true;
	}

	private Object selectRollCall(Call c) throws Call.Fail {
		String courseId = course(c.need("course_id", "课程不能为空")).id;
		JsonArray out = new JsonArray();
		for (int i = rolls.size() - 1; i >= 0; i--) {
			Roll r = rolls.get(i);
			if (!r.courseId.equals(courseId))
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("course_id", r.courseId);
			o.addProperty("call_type", r.type);
			o.addProperty("call_time", r.time);
			out.add(o);
		}
		return out;
	}

	private Roll roll(Call c) throws Call.Fail {
		String courseId = c.need("course_id", "课程不能为空");
		String time = c.need("call_time", "点名时间不能为空");
		for (Roll r : rolls)
			if (r.courseId.equals(courseId) && String.valueOf(r.time).equals(time))
				return r;
		throw new Call.Fail("09999", "点名记录不存在");
	}

	private Object createAutoRegistration(Call c) throws Call.Fail {
		Course co = course(c.need("class_id", "课程不能为空"));
		for (CallList l : callLists.values())
			if (!l.finished && l.courseId.equals(co.id))
				throw new Call.Fail("09999", "该课程已有未结束的自动点名");
		CallList l = new CallList();
		l.id = nextCallListId++;
		l.courseId = co.id;
		l.teacherId = c.user.id;
		try {
			l.longitude = Double.parseDouble(c.need("longitude", "位置不能为空"));
			l.latitude = Double.parseDouble(c.need("latitude", "位置不能为空"));
		} catch (NumberFormatException e) {
			throw new Call.Fail("09999", "位置格式错误");
		}
		callLists.put(l.id, l);
		return l.id;
	}

	private CallList callList(Call c) throws Call.Fail {
		CallList l = callLists.get(c.getInt("call_list_id", -1));
		if (l == null)
			throw new Call.Fail("09999", "点名不存在");
		return l;
	}

	/** a student of the call list's course by code or user id */
	private String studentCode(CallList l, String idOrCode) throws Call.Fail {
		Course co = course(l.courseId);
		if (co.students.contains(idOrCode))
			return idOrCode;
		for (String s : co.students) {
			Store.UserRec u = store.userByCode(s);
			if (u != null && String.valueOf(u.id).equals(idOrCode))
				return s;
		}
		throw new Call.Fail("09999", "学生不在该课程中");
	}

	/** auto_registration: a student signs in (or the teacher marks one present) */
	private Object autoRegistration(Call c) throws Call.Fail {
		CallList l = callList(c);
		if (l.finished)
			throw new Call.Fail("09999", "点名已结束");
		String code = studentCode(l, c.need("student_id", "学生不能为空"));
		l.signed.add(code);
		if (c.get("mid") != null)
			l.signMid.put(code, c.get("mid"));
		return true;
	}

	private JsonObject info(CallList l) throws Call.Fail {
		Course co = course(l.courseId);
		Store.UserRec t = store.userByCode(co.teacher);
		JsonObject o = new JsonObject();
		o.addProperty("call_list_id", l.id);
		o.addProperty("course_id", co.id);
		o.addProperty("course_name", co.name);
		o.addProperty("teacher_name", t == null ? co.teacher : t.truename != null ? t.truename : t.username);
		o.addProperty("longitude", l.longitude);
		o.addProperty("latitude", l.latitude);
		o.addProperty("total", co.students.size());
		o.addProperty("reg_count", l.signed.size());
		return o;
	}

	/** the open call list the student has not signed in to yet, or null */
	private Object waitingForStudent(Call c) throws Call.Fail {
		String id = c.need("student_id", "学生不能为空");
		for (CallList l : callLists.values()) {
			if (l.finished)
				continue;
			String code;
			try {
				code = studentCode(l, id);
			} catch (Call.Fail f) {
				continue;
			}
			if (!l.signed.contains(code))
				return info(l);
		}
		return null;
	}
}
