/*
 * Caches meeting sessions locally, storing each as JSON next to its id and an unread-message count
 * kept in its own column. Every read path decodes the JSON with Gson and then overwrites the
 * object's count from that column, so the column is the count that callers see. Writers upsert by
 * serving id, resetUnreadCount zeroes the count, and updateOneServing loads a stored session,
 * applies a new message and writes it back.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MeetingMessage;
import com.talnetec.immc.model.MessageGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeetingDao extends BaseSQLiteStorageDao {
	private MeetingDao() {
		super(Struct.TABLE_NAME);
	}

	private static MeetingDao meetingDao = new MeetingDao();

	public static MeetingDao getInstance() {
		return meetingDao;
	}

	private class Struct {
		public static final String TABLE_NAME = "t_meeting";
		public static final String SERVING_JSON = "serving_json";// json串
		public static final String SERVING_ID = "serving_id";
		/**
		 * Unread count is stored apart from the JSON so it can be changed or summed without
		 * rewriting the JSON.
		 */
		public static final String SERVING_UNREAD_COUNT = "unread_count";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		super.fillColumns(columns);
		columns.add(new SQLiteStorageManager.Column(Struct.SERVING_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.SERVING_UNREAD_COUNT, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.SERVING_JSON, "TEXT"));
	}

	public synchronized List<BaseModel> getServingList() {
		List<BaseModel> servings = new ArrayList<BaseModel>();
		// Ordered by serving id descending, so higher ids come first.
		Cursor cursor = query(null, genWhere(), buildArgs(), null, null,
				Struct.SERVING_ID + " DESC", null);
		Gson gson = new GsonBuilder().serializeNulls().create();

		try {
			while (cursor.moveToNext()) {
				Meeting serving = gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.SERVING_JSON)), Meeting.class);
				// The column value replaces whatever count the JSON held; this is what makes
				// resetUnreadCount, which touches only the column, take effect on read.
				serving.setNewMessageCount(cursor.getInt(cursor
						.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
				servings.add(serving);
			}
		} finally {
			cursor.close();
		}
		return servings;
	}

	public synchronized List<MessageGroup> getServings() {
		List<MessageGroup> servings = new ArrayList<MessageGroup>();
		Cursor cursor = query(null, genWhere(), buildArgs(), null, null,
				Struct.SERVING_ID + " DESC", null);
		Gson gson = new GsonBuilder().serializeNulls().create();

		try {
			while (cursor.moveToNext()) {
				Meeting serving = gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.SERVING_JSON)), Meeting.class);
				serving.setNewMessageCount(cursor.getInt(cursor
						.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
				servings.add(serving);
			}
		} finally {
			cursor.close();
		}
		// The id-descending query order is then replaced by MessageGroup's own ordering, so
		// callers get the compareTo order.
		Collections.sort(servings);
		return servings;
	}

	public synchronized Meeting getServingById(int servingId) {
		// Returns null when no row has this id; with a single match the DESC ordering has no
		// effect.
		Cursor cursor = query(tableName, null,
				genWhere(Struct.SERVING_ID), buildArgs(servingId),
				null, null, Struct.SERVING_ID + " DESC", null);
		Meeting serving = null;
		Gson gson = new GsonBuilder().serializeNulls().create();

		try {
			if (cursor.moveToFirst()) {
				serving = gson.fromJson(
						cursor.getString(cursor
								.getColumnIndex(Struct.SERVING_JSON)),
						Meeting.class);
				serving.setNewMessageCount(cursor.getInt(cursor
						.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
			}
		} finally {
			cursor.close();
		}
		return serving;
	}

	/**
	 * Each serving is updated by id and inserted only if no row changed, all inside one
	 * transaction.
	 */
	public synchronized void insertOrUpdateServings(List<BaseModel> servings) {
		beginTransaction();
		for (BaseModel model : servings) {
			Meeting serving = (Meeting) model;
			ContentValues map = new ContentValues();
			int servingId = serving.getId();
			map.put(Struct.SERVING_ID, servingId);
			map.put(Struct.SERVING_UNREAD_COUNT,serving.getNewMessageCount());
			map.put(Struct.SERVING_JSON, serving.toJsonString());
			int result = update(map, genWhere(Struct.SERVING_ID),
					buildArgs(servingId));
			if (result <= 0) {
				insert(map);
			}
		}
		endTransaction();
	}

	public synchronized void insertOrUpdateServing(Meeting serving) {
		int servingId = serving.getId();
		ContentValues map = new ContentValues();
		map.put(Struct.SERVING_ID, servingId);
		map.put(Struct.SERVING_UNREAD_COUNT,serving.getNewMessageCount());
		map.put(Struct.SERVING_JSON, serving.toJsonString());
		int result = update(map, genWhere(Struct.SERVING_ID),
				buildArgs(servingId));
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

	public synchronized void resetUnreadCount(int servingId) {
		ContentValues map = new ContentValues();
		// Only the column is zeroed; the stored JSON keeps its old count, but every read method
		// overwrites it from this column.
		map.put(Struct.SERVING_UNREAD_COUNT, 0);
		int result = update(map, genWhere(Struct.SERVING_ID),
				buildArgs(servingId));
		App.Logger.e("resetUnreadCount", "result:" + result);
	}

	/**
	 * 获取所有会话的未读数之和
	 * 
	 * @return
	 */
	public synchronized int getAllUnreadCount() {
		int myUid = App.getCurrentUser().getId();
		// Sums unread_count over rows whose my_id equals the current user's id; my_id is not one
		// of the columns this class adds. For example, counts 2, 0 and 5 give 7. The aggregate
		// returns one row, and when no row matches the sum is SQL NULL, which getInt reads as 0.
		String sql = "select sum(" + Struct.SERVING_UNREAD_COUNT
				+ ") as sum from " + Struct.TABLE_NAME + " where my_id="
				+ myUid;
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

	/**
	 * 获取指定服务session
	 * 
	 * @param message
	 * @param increaseUnreadCount
	 *            是否需要自增未读数
	 * @return
	 */
	public synchronized Meeting updateOneServing(
			MeetingMessage message, boolean increaseUnreadCount) {
		// The message's serving must already be stored, because getServingById returns null
		// otherwise and the result is dereferenced on the next line.
		Meeting serving = getServingById(message.getServingId());
		serving.setModifyTime(message.getMakeDate());
		serving.setLastMessage(message);
		// With increaseUnreadCount set, a stored count of 3 becomes 4; otherwise the count stays
		// and only the modify time and last message change before insertOrUpdateServing writes the
		// serving back.
		if (increaseUnreadCount) {
			serving.setNewMessageCount(serving.getNewMessageCount() + 1);
		}
		insertOrUpdateServing(serving);
		return serving;
	}
}
