/*
 * Gson target for a response that holds the current semester and the list of all semesters, mapped
 * from the JSON keys currentSemester and schoolCalendars.
 */
package com.talnetec.immc.ui.home.app.timetable.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SchoolCalendarResult {
	@SerializedName("currentSemester")
	private SchoolCalendar currentSchoolCalendar;

	@SerializedName("schoolCalendars")
	private List<SchoolCalendar> schoolCalendarlist;

	public SchoolCalendar getCurrentSchoolCalendar() {
		return currentSchoolCalendar;
	}

	public void setCurrentSchoolCalendar(SchoolCalendar currentSchoolCalendar) {
		this.currentSchoolCalendar = currentSchoolCalendar;
	}

	public List<SchoolCalendar> getSchoolCalendarlist() {
		return schoolCalendarlist;
	}

	public void setSchoolCalendarlist(List<SchoolCalendar> schoolCalendarlist) {
		this.schoolCalendarlist = schoolCalendarlist;
	}
}
