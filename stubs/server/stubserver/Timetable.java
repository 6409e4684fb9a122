package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The timetable calls of the education server (TimeTableBiz; signed, no token): init-data
 * (studentCode or staffCode) gives {currentSemester, schoolCalendars}, timetable (year, term,
 * studentCode or staffCode) the courses of that user. The current term's classes started on the
 * Monday two weeks ago, so today is in its week 3. Data in memory.
 */
final class Timetable {
	static final String YEAR = "2026-2027", TERM = "1";

	static JsonObject calendar() {
		JsonObject cur = term(YEAR, TERM, LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(2));
		JsonArray all = new JsonArray();
		all.add(term("2025-2026", "2", LocalDate.now().minusMonths(8)));
		all.add(cur.deepCopy());
		JsonObject o = new JsonObject();
		o.add("currentSemester", cur);
		o.add("schoolCalendars", all);
		return o;
	}

	private static JsonObject term(String year, String term, LocalDate classStart) {
		JsonObject t = new JsonObject();
		t.addProperty("id", year + "-" + term);
		t.addProperty("year", year);
		t.addProperty("term", term);
		t.addProperty("termStartDate", classStart.minusDays(7).toString());
		t.addProperty("classStartDate", classStart.toString());
		t.addProperty("termEndDate", classStart.plusWeeks(18).toString());
		t.addProperty("weeks", 18);
		t.addProperty("yearTerm", year + "学年第" + term + "学期");
		return t;
	}

	static List<JsonObject> courses(String year, String term, String studentCode, String staffCode) {
		List<JsonObject> out = new ArrayList<>();
		if (!YEAR.equals(year) || !TERM.equals(term))
			return out;
		if ("2017010101".equals(studentCode)) {
			out.add(course(1, "C101", "高等数学", "A101", "1-2", 1, "1,2,3,4,5,6,7,8"));
			out.add(course(2, "C102", "大学英语", "B203", "3-4", 3, "1,3,5,7"));
		} else if ("T1001".equals(staffCode)) {
			out.add(course(1, "C101", "高等数学", "A101", "1-2", 1, "1,2,3,4,5,6,7,8"));
		}
		return out;
	}

	private static JsonObject course(long id, String code, String name, String room, String classNums,
			int weekday, String weeks) {
		JsonObject c = new JsonObject();
		c.addProperty("id", id);
		c.addProperty("courseCode", code);
		c.addProperty("name", name);
		c.addProperty("clazzNames", "软件1701");
		c.addProperty("roomName", room);
		c.addProperty("classNums", classNums);
		c.addProperty("weekday", weekday);
		c.addProperty("weeks", weeks);
		c.addProperty("type", 1);
		c.add("teachers", new JsonArray());
		return c;
	}
}
