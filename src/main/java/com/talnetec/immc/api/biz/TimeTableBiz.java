/*
 * Reads timetable data through helpers inherited from EducationBiz: the school calendar for a
 * student or staff code, the course list for a year and term, and a course search by week, weekday
 * and class range. MODULE_NAME is empty and is passed as the module part of every URL or post, and
 * each answer is mapped with a fresh Gson instance.
 */
package com.talnetec.immc.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.ui.home.app.education.biz.EducationBiz;
import com.talnetec.immc.ui.home.app.timetable.model.Course;
import com.talnetec.immc.ui.home.app.timetable.model.SchoolCalendar;
import com.talnetec.immc.ui.home.app.timetable.model.SchoolCalendarResult;

import java.util.List;

public class TimeTableBiz extends EducationBiz {

	private static final String MODULE_NAME = "";

	public static SchoolCalendarResult getSchoolCalendarData(String studentCode,
			String staffCode) throws BizFailure, ZYException {
		JsonElement je = get(buildGetUrl(MODULE_NAME, "init-data", "studentCode",
				studentCode, "staffCode", staffCode));

		SchoolCalendarResult result = new GsonBuilder().create().fromJson(je,
				SchoolCalendarResult.class);

		// 用列表中与当前学期相等的实例替换当前学期
		int index = result.getSchoolCalendarlist().indexOf(
				result.getCurrentSchoolCalendar());
		// Gson builds the current term and the list entries as separate objects, so without this
		// swap they would be equal but not the same instance. With no match (-1) the separately
		// parsed object stays.
		if (index != -1)
			result.setCurrentSchoolCalendar((SchoolCalendar) result
					.getSchoolCalendarlist().get(index));

		return result;
	}

	public static List<Course> getCourseList(String year, String term,
			String studentCode, String staffCode) throws BizFailure,
			ZYException {
		JsonElement je = get(
				buildGetUrl(MODULE_NAME, "timetable", "year", year, "term",
						term, "studentCode", studentCode, "staffCode", staffCode));
		return new GsonBuilder().create().fromJson(je,
				new TypeToken<List<Course>>() {
				}.getType());
	}

	public static List<Course> searchCourse(String year, String term,
			int startClass, int endClass, int week, int weekday)
			throws BizFailure, ZYException {
		// This call goes out through post, with null as the third argument and the search values
		// as name/value pairs.
		JsonElement je = post(MODULE_NAME, "timetable/timing ", null, "year",
				year, "term", term, "startClass", startClass, "endClass",
				endClass, "week", week, "weekday", weekday);
		return new GsonBuilder().create().fromJson(je,
				new TypeToken<List<Course>>() {
				}.getType());
	}
}
