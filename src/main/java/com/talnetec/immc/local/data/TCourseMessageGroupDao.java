/*
 * Caches the joined teaching courses, one row per course keyed by course id. The modification time
 * and unread count sit in their own columns beside the course JSON. The readers rebuild each
 * TCourse from the JSON and then overwrite those two values from the columns, so the columns
 * decide what callers see. Writers update by course id and insert when nothing changed; the batch
 * form runs its loop inside one transaction. getAllUnreadMsgCount adds up the unread column for
 * the current user with raw SQL.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.ui.teaching.model.TCourse;

import java.util.ArrayList;
import java.util.List;

public class TCourseMessageGroupDao extends BaseSQLiteStorageDao {
	private static TCourseMessageGroupDao tCourseMessageGroupDao = new TCourseMessageGroupDao();

	private TCourseMessageGroupDao() {
		super(Struct.TABLE_NAME);
	}

	public static TCourseMessageGroupDao getInstance() {
		return tCourseMessageGroupDao;

	}

	@SuppressWarnings("unused")
	private class Struct {

		public static final String TABLE_NAME = "t_teaching_course_message_group";

		public static final String TCMG_ID = "teaching_course_message_group_id";

		public static final String TCMG_MTIME = "teaching_course_message_group_mtime";

		public static final String TCMG_UNREAD_COUNT = "teaching_course_message_group_unread_count";

		public static final String TCMG_JSON = "teaching_course_message_group_json";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		super.fillColumns(columns);

		columns.add(new SQLiteStorageManager.Column(Struct.TCMG_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.TCMG_MTIME, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.TCMG_UNREAD_COUNT, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.TCMG_JSON, "TEXT"));

	}

	/**
	 * A SUM query returns one row even when the user has no courses; in that case the sum in that
	 * row is NULL.
	 */
	public synchronized int getAllUnreadMsgCount() {
		int myId = App.getCurrentUser().getId();

		String sql = "select sum(" + Struct.TCMG_UNREAD_COUNT + ") from " + Struct.TABLE_NAME + " where my_id=" + myId;

		int unReadMsgCount = 0;

		Cursor c = rawQuery(sql, null);
		try {
			if (c.moveToFirst()) {

				unReadMsgCount = c.getInt(0);
			}
		} finally {
			c.close();
		}
		return unReadMsgCount;
	}

	public synchronized List<TCourse> getJoinedCourseList() {

		// Ordered by the mtime column, most recently modified course first.
		Cursor c = query(genWhere(), buildArgs(), Struct.TCMG_MTIME + " DESC");

		Gson gson = new GsonBuilder().create();

		List<TCourse> joinedCourseList = new ArrayList<>();

		try {
			while (c.moveToNext()) {

				String json = c.getString(c.getColumnIndex(Struct.TCMG_JSON));
				TCourse teachingCourse = gson.fromJson(json, TCourse.class);

				// The unread count and mtime in the columns replace whatever the JSON held, so a
				// caller can change them without rewriting the JSON.
				teachingCourse.setUnReadMessageCount(c.getInt(c.getColumnIndex(Struct.TCMG_UNREAD_COUNT)));

				teachingCourse.setMtime(c.getLong(c.getColumnIndex(Struct.TCMG_MTIME)));

				joinedCourseList.add(teachingCourse);
			}
		} finally {
			c.close();
		}
		return joinedCourseList;
	}

	/**
	 * Returns null when no row matches; if more than one matches, only the first is read.
	 */
	public synchronized TCourse getCourseByCourseId(long courseId) {
		Cursor c = query(genWhere(Struct.TCMG_ID), buildArgs(courseId), null);

		TCourse teachingCourse = null;


		try {
			if (c.moveToFirst()) {

				Gson gson = new GsonBuilder().create();

				String json = c.getString(c.getColumnIndex(Struct.TCMG_JSON));
				teachingCourse = gson.fromJson(json, TCourse.class);

				teachingCourse.setUnReadMessageCount(c.getInt(c.getColumnIndex(Struct.TCMG_UNREAD_COUNT)));

				teachingCourse.setMtime(c.getLong(c.getColumnIndex(Struct.TCMG_MTIME)));
			}
		} finally {
			c.close();
		}

		return teachingCourse;
	}

	/**
	 * Each course is upserted on its own: update by id, then insert when no row changed. The loop
	 * runs between beginTransaction and endTransaction.
	 */
	public synchronized void insertOrUpdateCourses(List<TCourse> courseList) {
		Gson gson = new GsonBuilder().create();

		beginTransaction();

		for (TCourse course : courseList) {

			ContentValues values = new ContentValues();
			values.put(Struct.TCMG_ID, course.getId());
			values.put(Struct.TCMG_MTIME, course.getMtime());
			values.put(Struct.TCMG_UNREAD_COUNT, course.getUnReadMessageCount());
			values.put(Struct.TCMG_JSON, gson.toJson(course));

			// Rows are matched only on course id; mtime, unread count and JSON are all rewritten
			// from the passed course.
			long row = update(values, genWhere(Struct.TCMG_ID), buildArgs(course.getId()));
			if (row <= 0) {
				insert(values);
			}
		}
		endTransaction();

	}

	/**
	 * Same column mapping and update-then-insert rule as the batch method, but without a
	 * transaction.
	 */
	public synchronized void insertOrUpdateOneCourse(TCourse course) {
		Gson gson = new GsonBuilder().create();

		ContentValues values = new ContentValues();
		values.put(Struct.TCMG_ID, course.getId());
		values.put(Struct.TCMG_MTIME, course.getMtime());
		values.put(Struct.TCMG_UNREAD_COUNT, course.getUnReadMessageCount());
		values.put(Struct.TCMG_JSON, gson.toJson(course));

		long row = update(values, genWhere(Struct.TCMG_ID), buildArgs(course.getId()));
		if (row <= 0) {
			insert(values);
		}

	}

	public synchronized void deleteOneCourse(long courseId) {
		delete(genWhere(Struct.TCMG_ID), buildArgs(courseId));
	}

	public synchronized void clear() { //删除自己的所有数据

		delete(genWhere(), buildArgs());
	}
}
