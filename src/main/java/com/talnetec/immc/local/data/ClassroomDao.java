/*
 * Caches classroom records for the current login in t_classroom, with one row per serving_id that
 * holds the unread count beside the whole object as JSON. Readers rebuild each Classroom from the
 * JSON with Gson, then overwrite its unread count from its own column, so the column is the count
 * that readers see. Writers update by serving_id first and insert only when no row matched, so a
 * repeated write for an id replaces that row. Every filter goes through genWhere and buildArgs,
 * which add the my_id condition.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.model.MessageGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassroomDao extends BaseSQLiteStorageDao {
    private static ClassroomDao classroomDao = new ClassroomDao();

    private ClassroomDao() {
        super(Struct.TABLE_NAME);
    }

    public static ClassroomDao getInstance() {
        return classroomDao;
    }

    @Override
    protected void fillColumns(List<Column> columns) {
        super.fillColumns(columns);
        columns.add(new Column(Struct.SERVING_ID, "INTEGER"));
        columns.add(new Column(Struct.SERVING_UNREAD_COUNT, "INTEGER"));
        columns.add(new Column(Struct.SERVING_JSON, "TEXT"));
    }


    /**
     * Returns rows with the newest serving id first, which is the order of the DESC sort. Unlike
     * getServings, it does not sort afterwards.
     */
    public synchronized List<BaseModel> getServingList() {
        List<BaseModel> servings = new ArrayList<BaseModel>();
        Cursor cursor = query(tableName, null, genWhere(), buildArgs(), null, null, Struct.SERVING_ID + " DESC", null);
        //用于把json转换成模型对象
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        Classroom serving;
        try {
            while (cursor.moveToNext()) {
                serving = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SERVING_JSON)), Classroom.class);
                serving.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
                servings.add(serving);
            }
        } finally {
            cursor.close();
        }

        return servings;
    }

    public synchronized List<MessageGroup> getServings() {
		List<MessageGroup> servings = new ArrayList<MessageGroup>();
		Cursor cursor = query(tableName, null, genWhere(), buildArgs(), null, null, Struct.SERVING_ID + " DESC", null);
		//用于把json转换成模型对象
		Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
		Classroom serving;
		try {
			while (cursor.moveToNext()) {
				serving = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SERVING_JSON)), Classroom.class);
				serving.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
				servings.add(serving);
			}
		} finally {
			cursor.close();
		}

		// Reorders the list by MessageGroup's natural ordering, which replaces the serving_id DESC
		// order of the query.
		Collections.sort(servings);
		return servings;
	}

	/**
	 * Returns null when the current login has no row for the id. Otherwise it returns the first
	 * matching row.
	 */
	public synchronized Classroom getServingById(int servingId) {
		Cursor cursor = query(tableName, null, genWhere(Struct.SERVING_ID), buildArgs(servingId), null, null, Struct
				.SERVING_ID + " DESC", null);
		Classroom serving = null;
		//用于把json转换成模型对象
		Gson gson = new GsonBuilder()
                .serializeNulls()
				.create();

		try {
			if (cursor.moveToFirst()) {
				serving = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SERVING_JSON)), Classroom.class);
				serving.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
			}
		} finally {
			cursor.close();
		}

		return serving;
	}

	/**
	 * Runs the same update-then-insert as insertOrUpdateServing for each item, inside one
	 * transaction. Each element must be a Classroom, or the cast throws ClassCastException.
	 */
	public synchronized void insertOrUpdateServings(List<BaseModel> servings) {
		beginTransaction();

		for (BaseModel model : servings) {
			Classroom serving = (Classroom) model;
			ContentValues map = new ContentValues();
			int servingId = serving.getId();
			map.put(Struct.SERVING_ID, servingId);
			map.put(Struct.SERVING_UNREAD_COUNT, serving.getNewMessageCount());
			map.put(Struct.SERVING_JSON, serving.toJsonString());

			int result = update(map, genWhere(Struct.SERVING_ID), buildArgs(servingId));
			// An update count of 0 means the login has no row for this id yet, so a new row is
			// inserted, and insert adds my_id to it.
			if (result <= 0) {
				insert(map);
			}
		}

		endTransaction();
	}

	public synchronized void insertOrUpdateServing(Classroom serving) {
		int servingId = serving.getId();
		ContentValues map = new ContentValues();
		map.put(Struct.SERVING_ID, servingId);
		map.put(Struct.SERVING_UNREAD_COUNT, serving.getNewMessageCount());
		map.put(Struct.SERVING_JSON, serving.toJsonString());

		int result = update(map, genWhere(Struct.SERVING_ID), buildArgs(servingId));
		if (result <= 0) {
			insert(map);
		}
	}

	public synchronized void deleteServing(int servingId) {
		delete(genWhere(Struct.SERVING_ID), buildArgs(servingId));
	}

	public synchronized void clearServings() {
		delete(genWhere(), buildArgs());
	}

	/**
	 * Only the unread column changes, so the stored JSON keeps whatever count it had. Readers
	 * ignore that copy anyway.
	 */
	public void resetUnreadCount(int servingId) {
		ContentValues map = new ContentValues();
		map.put(Struct.SERVING_UNREAD_COUNT, 0);
		int result = update(tableName, map, genWhere(Struct.SERVING_ID), buildArgs(servingId));
		App.Logger.e("resetUnreadCount", "result:" + result);
	}

	/**
	 * Reads the cached serving and sets its modify time and last message from the message. It adds
	 * one to the unread count when asked (3 becomes 4) and writes everything back. The read and
	 * the write are two separate synchronized calls.
	 */
	public Classroom updateOneServing(ClassroomMessage sm, boolean
            increaseUnreadCount) {
		Classroom serving = getServingById(sm.getServingId());
		serving.setModifyTime(sm.getMakeDate());
		serving.setLastMessage(sm);
		if (increaseUnreadCount) {
			serving.setNewMessageCount(serving.getNewMessageCount() + 1);
		}
		insertOrUpdateServing(serving);
		return serving;
	}

	public synchronized int getAllUnreadCount() {
		int myUid = App.getCurrentUser().getId();
		// Sums the unread counts with the login id written straight into the SQL, because rawQuery
		// does not go through genWhere. The aggregate returns one row, so the loop assigns once.
		String sql = "select sum(" + Struct.SERVING_UNREAD_COUNT + ") as sum from " + tableName + " where "
				+
				LOGIN_ID + "=" + myUid;
		Cursor cursor = rawQuery(sql, null);
		int sum = 0;
		try {
			while (cursor.moveToNext()) {
				sum = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return sum;
	}

	private class Struct {
		public static final String TABLE_NAME = "t_classroom";
		public static final String SERVING_ID = "serving_id";
		public static final String SERVING_JSON = "serving_json";
		public static final String SERVING_UNREAD_COUNT = "unread_count";
	}
}
