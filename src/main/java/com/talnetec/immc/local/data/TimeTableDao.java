/*
 * Stores timetable courses for a given year and term. Each row keeps the course id, weekday,
 * lesson range and type as columns, plus the course's JSON. getCourseList returns the courses of
 * one year and term, parsed from the JSON, in no set order. saveCourseList only inserts and never
 * matches existing rows, so replacing a term's courses relies on first calling clear or
 * clearCourseWithoutTypeOther. That second method keeps rows of type 9, while clear removes every
 * row its filter selects.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.ui.home.app.timetable.model.Course;

import java.util.ArrayList;
import java.util.List;

public class TimeTableDao extends BaseSQLiteStorageDao {
	private static TimeTableDao timeTableDao = new TimeTableDao();

	private TimeTableDao() {
		super(Struct.TABLE_NAME);
	}

	public static TimeTableDao getInstance() {
		return timeTableDao;

	}

	/**
	 * Public, unlike the other DAOs' column holders, so these column names can be used outside
	 * this class.
	 */
	public class Struct {

		public static final String TABLE_NAME = "t_timetable_course";

		public static final String COURSE_ID = "course_id";

		public static final String YEAR = "year";

		public static final String TERM = "term";

		public static final String WEEKDAY = "weekday";

		public static final String START_LESSON = "start_lesson";

		public static final String END_LESSON = "end_lesson";

		public static final String COURSE_TYPE="type";

		public static final String COURSE_JSON = "course_json";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		super.fillColumns(columns);

		columns.add(new SQLiteStorageManager.Column(Struct.COURSE_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.YEAR, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.TERM, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.WEEKDAY, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.START_LESSON, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.END_LESSON, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.COURSE_TYPE, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.COURSE_JSON, "TEXT"));
	}

	public synchronized List<Course> getCourseList(String year, String term) {

		List<Course> courseList = new ArrayList<Course>();
		String where = genWhere(Struct.YEAR, Struct.TERM);
		String[] args = buildArgs(year, term);
		String orderBy = null;
		// Both year and term must match, and they are compared as TEXT values.
		Cursor c = query(tableName, null, where, args, null, null, orderBy, null);
		Gson gson = new GsonBuilder().serializeNulls().create();
		try {
			while (c.moveToNext()) {
				String json = c.getString(c.getColumnIndex(Struct.COURSE_JSON));
				Course course = gson.fromJson(json, Course.class);
				courseList.add(course);
			}
		} finally {
			c.close();
		}
		return courseList;
	}


	public synchronized void saveCourseList(List<Course> courseList, String year, String term) {
		// A null or empty list returns before the transaction opens, so nothing is written or
		// cleared.
		if (courseList == null || courseList.size() == 0) {
			return;
		}

		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();//剔除不导出的字段
		beginTransaction();
		for (Course course : courseList) {

			ContentValues values = new ContentValues();
			values.put(Struct.COURSE_ID, course.getId());
			values.put(Struct.YEAR, year);
			values.put(Struct.TERM, term);
			values.put(Struct.WEEKDAY, course.getWeekday());
			values.put(Struct.START_LESSON, course.getStartLesson());
			values.put(Struct.END_LESSON, course.getEndLesson());
			values.put(Struct.COURSE_TYPE, course.getType());
			// Only @Expose fields reach the JSON, so any other field comes back at its default
			// value when getCourseList parses this text.
			values.put(Struct.COURSE_JSON, gson.toJson(course));

			// Plain insert with no update first, so saving the same course twice leaves two rows.
			insert(values);
		}
		endTransaction();
	}

	/**
	 * Removes every row except those of type 9, while clear below removes them all.
	 */
	public synchronized void clearCourseWithoutTypeOther() {
		String where = genWhere(Struct.COURSE_TYPE + "!");

		delete(where, buildArgs(9)); // courses of type 9 are kept
	}



	public synchronized void clear() {
		delete(genWhere(), buildArgs());
	}




}
