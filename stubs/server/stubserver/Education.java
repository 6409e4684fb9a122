package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The education (course choice) server, under /education/ (EducationBiz and its subclasses):
 * every call signed with sign = md5("salt=&lt;salt&gt;&amp;k=v..." over the query fields and postBody,
 * keys sorted; a POST's fields are its JSON body, a GET's postBody is "{}"). login (username,
 * passwd: the password AES/ECB-encrypted with the app's AES key, hex) gives {token,
 * tokenExpireMinutes}; the rest need that token in Auth-Token: elective/outline-list,
 * elective/available-list (courseCategoryCode, periodId: {"classes"}), elective/add (classeId),
 * elective/delete (id: the elective id), notice/list and notice/get (id). Outlines, classes and
 * notices are seeded from education.json; the students' electives are kept in memory. The salt is
 * the app's R.string.salt and the key its AesUtil key: system properties stubserver.educationSalt
 * and stubserver.aesKeyHex, by default the values the app has.
 */
final class Education {
	static final class Seed {
		List<JsonObject> outlines = new ArrayList<>();
		List<JsonObject> classes = new ArrayList<>();
		List<JsonObject> notices = new ArrayList<>();
	}

	static final class Session {
		String code;
		long expires;
	}

	static final long TOKEN_MINUTES = 30;

	private final Store store;
	private final Gson gson = new Gson();
	private Seed seed;
	private final Map<String, Session> sessions = new HashMap<>();
	/** the electives of each student (by code): elective id to class id */
	private final Map<String, Map<String, String>> electives = new HashMap<>();
	private int nextElective;

	Education(Store store) {
		this.store = store;
		reset();
	}

	void reset() {
		try (InputStream in = openSeed()) {
			seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot read education.json", e);
		}
		sessions.clear();
		electives.clear();
		nextElective = 1;
	}

	private static InputStream openSeed() throws IOException {
		InputStream in = Education.class.getResourceAsStream("education.json");
		if (in != null)
			return in;
		return new FileInputStream(new File(System.getProperty("stubserver.education", "stubs/server/stubserver/education.json")));
	}

	/** The fields of one request: its query string, and for a POST its JSON body. */
	static final class Req {
		final Map<String, String> query = new LinkedHashMap<>();
		String body;
		String token;
		boolean post;

		Req(HttpExchange ex) throws IOException {
			String q = ex.getRequestURI().getRawQuery();
			if (q != null)
				for (String pair : q.split("&")) {
					int i = pair.indexOf('=');
					if (i > 0)
						query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
								URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			post = "POST".equalsIgnoreCase(ex.getRequestMethod());
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(b);
			body = b.toString(StandardCharsets.UTF_8);
			token = ex.getRequestHeaders().getFirst("Auth-Token");
		}

		String field(String k) {
			if (post) {
				try {
					JsonObject o = JsonParser.parseString(body).getAsJsonObject();
					return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
				} catch (RuntimeException e) {
					return null;
				}
			}
			return query.get(k);
		}
	}

	/** Answers one request (path below /education/); returns the result of the envelope. */
	Object handle(String path, Req r) throws Call.Fail {
		checkSign(r);
		if (path.equals("login"))
			return login(r);
		if (path.equals("init-data") || path.equals("timetable")) // TimeTableBiz: no token
			return path.equals("init-data") ? Timetable.calendar() : Timetable.courses(r.field("year"), r.field("term"), r.field("studentCode"), r.field("staffCode"));
		Session s = r.token == null ? null : sessions.get(r.token);
		if (s == null || s.expires < System.currentTimeMillis())
			throw new Call.Fail(401, "10011", "登录已失效，请重新登录");
		switch (path) {
		case "elective/outline-list":
			return outlines(s.code);
		case "elective/available-list": {
			String category = need(r, "courseCategoryCode");
			String period = need(r, "periodId");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : seed.classes)
				if (category.equals(str(c, "courseCategoryCode")) && period.equals(str(c, "periodId")))
					out.add(course(s.code, c));
			JsonObject o = new JsonObject();
			o.add("classes", gson.toJsonTree(out));
			return o;
		}
		case "elective/add":
			return add(s.code, need(r, "classeId"));
		case "elective/delete": {
			String id = need(r, "id");
			String classeId = mine(s.code).remove(id);
			if (classeId == null)
				throw new Call.Fail("09999", "选课记录不存在");
			return course(s.code, classById(classeId));
		}
		case "notice/list":
			return seed.notices;
		case "notice/get": {
			String id = need(r, "id");
			for (JsonObject n : seed.notices)
				if (id.equals(str(n, "id")))
					return n;
			throw new Call.Fail("09999", "通知不存在");
		}
		default:
			throw new Call.Fail(404, "09999", "no such method: " + path);
		}
	}

	private static String need(Req r, String k) throws Call.Fail {
		String v = r.field(k);
		if (v == null || v.trim().isEmpty())
			throw new Call.Fail("09999", k + "不能为空");
		return v.trim();
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private void checkSign(Req r) throws Call.Fail {
		Map<String, String> fields = new TreeMap<>();
		for (Map.Entry<String, String> e : r.query.entrySet())
			if (!e.getKey().equals("sign"))
				fields.put(e.getKey(), e.getValue());
		fields.put("postBody", r.post ? r.body : "{}");
		StringBuilder b = new StringBuilder("salt=").append(System.getProperty("stubserver.educationSalt", "Salt"));
		for (Map.Entry<String, String> e : fields.entrySet())
			b.append('&').append(e.getKey()).append('=').append(e.getValue());
		if (!md5(b.toString()).equalsIgnoreCase(String.valueOf(r.query.get("sign"))))
			throw new Call.Fail("10005", "签名错误");
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Object login(Req r) throws Call.Fail {
		String code = need(r, "username");
		String passwd = need(r, "passwd");
		String plain;
		try {
			String keyHex = System.getProperty("stubserver.aesKeyHex", "f38242bb5edde3aeea534e015f27edbf");
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(keyHex), "AES"));
			plain = new String(c.doFinal(hex(passwd)), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			throw new Call.Fail("10008", "密码无法解密");
		}
		Store.UserRec u = store.userByCode(code);
		if (u == null || !Store.md5(plain).equalsIgnoreCase(u.md5))
			throw new Call.Fail("10008", "用户名或密码错误");
		Session s = new Session();
		s.code = u.code;
		s.expires = System.currentTimeMillis() + TOKEN_MINUTES * 60000;
		String token = store.randomHex(16);
		sessions.put(token, s);
		JsonObject o = new JsonObject();
		o.addProperty("token", token);
		o.addProperty("tokenExpireMinutes", TOKEN_MINUTES);
		return o;
	}

	private static byte[] hex(String s) {
		if (s.length() % 2 != 0)
			throw new IllegalArgumentException("odd hex");
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return out;
	}

	private Map<String, String> mine(String code) {
		return electives.computeIfAbsent(code, k -> new LinkedHashMap<>());
	}

	private JsonObject classById(String classeId) throws Call.Fail {
		for (JsonObject c : seed.classes)
			if (classeId.equals(str(c, "classeId")))
				return c;
		throw new Call.Fail("09999", "课程不存在");
	}

	private int taken(String classeId) {
		int n = 0;
		for (Map<String, String> m : electives.values())
			if (m.containsValue(classeId))
				n++;
		return n;
	}

	/** a class as ElectiveCourse, seen by the student code */
	private JsonObject course(String code, JsonObject c) {
		JsonObject o = c.deepCopy();
		String classeId = str(c, "classeId");
		String electiveId = null;
		boolean conflict = false;
		for (Map.Entry<String, String> e : mine(code).entrySet()) {
			if (e.getValue().equals(classeId))
				electiveId = e.getKey();
			else
				for (JsonObject other : seed.classes)
					if (e.getValue().equals(str(other, "classeId")) && slot(other).equals(slot(c)))
						conflict = true;
		}
		o.addProperty("regStuCount", String.valueOf(taken(classeId)));
		o.addProperty("electiveId", electiveId);
		o.addProperty("confirmed", electiveId != null);
		o.addProperty("canDrop", electiveId != null);
		o.addProperty("isConflict", electiveId == null && conflict);
		return o;
	}

	/** the day and lessons of a class's arrangement ("周二 9-10节 ..." gives "周二 9-10节") */
	private static String slot(JsonObject c) {
		String[] p = String.valueOf(str(c, "arrangeInfo")).split(" ");
		return p.length >= 2 ? p[0] + " " + p[1] : p[0];
	}

	private List<JsonObject> outlines(String code) throws Call.Fail {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject ol : seed.outlines) {
			JsonObject o = ol.deepCopy();
			int courses = 0;
			double credits = 0;
			for (String classeId : mine(code).values()) {
				JsonObject c = classById(classeId);
				if (str(c, "courseCategoryCode").equals(str(ol, "courseCategoryCode"))) {
					courses++;
					credits += Double.parseDouble(str(c, "credits"));
				}
			}
			o.addProperty("currentCourses", String.valueOf(courses));
			o.addProperty("currentCredits", credits == Math.floor(credits) ? String.valueOf((long) credits) : String.valueOf(credits));
			out.add(o);
		}
		return out;
	}

	private JsonObject add(String code, String classeId) throws Call.Fail {
		JsonObject c = classById(classeId);
		Map<String, String> mine = mine(code);
		if (mine.containsValue(classeId))
			throw new Call.Fail("09999", "已经选过该课程");
		int capacity = Integer.parseInt(str(c, "capacity"));
		if (capacity > 0 && taken(classeId) >= capacity)
			throw new Call.Fail("09999", "该课程人数已满");
		if (course(code, c).get("isConflict").getAsBoolean())
			throw new Call.Fail("09999", "与已选课程时间冲突");
		for (JsonObject ol : outlines(code)) {
			if (!str(ol, "courseCategoryCode").equals(str(c, "courseCategoryCode")))
				continue;
			String maxCourses = str(ol, "maxCourses"), maxCredits = str(ol, "maxCredits");
			if (maxCourses != null && !maxCourses.isEmpty()
					&& Integer.parseInt(str(ol, "currentCourses")) + 1 > Integer.parseInt(maxCourses))
				throw new Call.Fail("09999", "已达到该类课程的最多门数");
			if (maxCredits != null && !maxCredits.isEmpty() && Double.parseDouble(str(ol, "currentCredits"))
					+ Double.parseDouble(str(c, "credits")) > Double.parseDouble(maxCredits))
				throw new Call.Fail("09999", "已达到该类课程的最多学分");
		}
		mine.put("E" + nextElective++, classeId);
		return course(code, c);
	}
}
