/*
 * Caches the messages of each serving in t_classroom_message. Each message is stored as JSON,
 * along with its server id, cache id, serving id and send time in mtime. Reads deserialize through
 * a Gson that has a TypeData deserializer, then check any message still marked as sending against
 * the publish job manager. Writes update an existing row matched by cache id or server id and
 * insert only when nothing matched, so a message written again under the same key replaces its
 * row.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.immc.App;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.model.TypeData;
import com.talnetec.immc.model.gson.TypeDataDeserializer;

import java.util.ArrayList;
import java.util.List;

public class ClassroomMessageDao extends BaseSQLiteStorageDao {
	private static ClassroomMessageDao classroomMessageDao = new ClassroomMessageDao();
	/**
	 * One Gson is shared by every read. TypeData fields need the registered deserializer to be
	 * rebuilt.
	 */
	private Gson gson = new GsonBuilder().registerTypeAdapter(TypeData.class, new TypeDataDeserializer()).create();

	private ClassroomMessageDao() {
		super(Struct.TABLE_NAME);
	}

	public static ClassroomMessageDao getInstance() {
		return classroomMessageDao;
	}

	@Override
	protected void fillColumns(List<Column> columns) {
		super.fillColumns(columns);
		columns.add(new Column(Struct.SERVING_ID, "INTEGER"));
		columns.add(new Column(Struct.SM_ID, "INTEGER"));
		columns.add(new Column(Struct.SM_CACHE_ID, "INTEGER"));
		columns.add(new Column(Struct.SM_JSON, "TEXT"));
		columns.add(new Column(Struct.MTIME, "INTEGER"));
	}

	/**
	 * Pages backwards through a serving's history. An mtime of -1 starts from the newest message;
	 * any other value reads only messages older than mtime. Each call reads at most DEFAUT_COUNT
	 * (20) messages. The login filter is written into the selection here instead of coming from
	 * genWhere.
	 */
	public synchronized List<ClassroomMessage> getServingMessageList(int servingId, long mtime) {
		int myUid = App.getCurrentUser().getId();
		List<ClassroomMessage> servingMessages = new ArrayList<ClassroomMessage>();
		String selection = "my_id=" + myUid + " and " + Struct.SERVING_ID + "=" + servingId;
		if (mtime != -1) {
			selection += " and " + Struct.MTIME + "<" + mtime;
		}
		Cursor cursor = query(tableName, null, selection, null, null, null, Struct.MTIME + " DESC", String.valueOf
				(BaseSQLiteStorageDao
				.DEFAUT_COUNT));
		ClassroomMessage sm;
		try {
			JobManager jm = JobManagerHolder.getInstance().getPublishClassroomMessageJobManager();
			while (cursor.moveToNext()) {
				sm = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SM_JSON)), ClassroomMessage.class);
				sm.setServingId(servingId);
				// 发送中但任务已不存在的消息标记为发送失败
				if (sm.getSendStatus() == 2
						&& jm.getJobStatus(sm.getJobId(), false) == JobStatus.UNKNOWN) {
					sm.setSendStatus(1);
				}
				// The query runs newest first, and inserting at index 0 reverses that order. So
				// mtimes read as 300, 200, 100 come back as [100, 200, 300], and the first
				// element's mtime is the value to pass for the next, older page.
				servingMessages.add(0, sm);
			}
		} finally {
			cursor.close();
		}
		return servingMessages;
	}

	/**
	 * Returns null when the serving has no messages. The limit of 1 with mtime DESC picks the
	 * newest message.
	 */
	public synchronized ClassroomMessage getLastServingMessage(int servingId) {
		Cursor cursor = query(tableName, null, genWhere(Struct.SERVING_ID), buildArgs(servingId), null, null,
                Struct.MTIME + " DESC", String.valueOf(1));
		ClassroomMessage sm = null;
		try {
			if (cursor.moveToFirst()) {
				sm = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SM_JSON)), ClassroomMessage.class);
				sm.setServingId(servingId);
				if (sm.getSendStatus() == 2 &&
						JobManagerHolder.getInstance().getPublishClassroomMessageJobManager().getJobStatus(sm
						.getJobId(), false) == JobStatus.UNKNOWN) {
					sm.setSendStatus(1);
				}
			}
		} finally {
			cursor.close();
		}

		return sm;
	}

	public synchronized void insertOrUpdateServingMessages(List<ClassroomMessage> sms, int servingId) {
		beginTransaction();

		for (ClassroomMessage sm : sms) {
			ContentValues map = new ContentValues();
			int smId = sm.getId();
			int smCacheId = sm.getCacheId();
			map.put(Struct.SM_ID, smId);
			map.put(Struct.SM_CACHE_ID, smCacheId);
			map.put(Struct.SERVING_ID, servingId);
			map.put(Struct.SM_JSON, sm.toJsonString());
			map.put(Struct.MTIME, sm.getMakeDate());

			int result;
			// A negative cache id selects the row by sm_cache_id; otherwise the row is selected by
			// sm_id. For example, cache id -5 overwrites the row stored with -5, including its
			// sm_id column, while a cache id of 0 or above matches on the server id.
			if (smCacheId < 0) {
				result = update(map, genWhere(Struct.SM_CACHE_ID), buildArgs(smCacheId));
			} else {
				result = update(map, genWhere(Struct.SM_ID), buildArgs(smId));
			}

			if (result <= 0) {
				insert(map);
			}
		}

		endTransaction();
	}

	/**
	 * Single-message form of the loop above, run without a transaction.
	 */
	public synchronized void insertOrUpdateServingMessage(ClassroomMessage sm, int servingId) {
		ContentValues map = new ContentValues();
		int smId = sm.getId();
		int smCacheId = sm.getCacheId();
		map.put(Struct.SM_ID, smId);
		map.put(Struct.SM_CACHE_ID, smCacheId);
		map.put(Struct.SERVING_ID, servingId);
		map.put(Struct.SM_JSON, sm.toJsonString());
		map.put(Struct.MTIME, sm.getMakeDate());

		int result;
		if (smCacheId < 0) {
			result = update(map, genWhere(Struct.SM_CACHE_ID), buildArgs(smCacheId));
		} else {
			result = update(map, genWhere(Struct.SM_ID), buildArgs(smId));
		}

		if (result <= 0) {
			insert(map);
		}
	}

	public synchronized void deleteServingMessages(int servingId) {
		int delete = delete(tableName, genWhere(Struct.SERVING_ID), buildArgs(servingId));
		Log.e("DELETE", delete + "");
	}

	public synchronized void clearServingMessages() {
		delete(genWhere(), buildArgs());
	}

	/**
	 * Returns the newest message across all servings of this login. Unlike the other reads, it
	 * leaves the serving id and send status as they are in the JSON.
	 */
	public synchronized ClassroomMessage getLatestMessage() {
		Cursor cursor = query(tableName, null, genWhere(), buildArgs(), null, null, Struct.MTIME + " DESC", String
				.valueOf(1));
		ClassroomMessage sm = null;
		try {
			if (cursor.moveToNext()) {
				sm = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SM_JSON)), ClassroomMessage.class);
			}
		} finally {
			cursor.close();
		}
		return sm;
	}

	private class Struct {
		public static final String TABLE_NAME = "t_classroom_message";
		public static final String SERVING_ID = "serving_id";
		public static final String SM_ID = "sm_id";
		public static final String SM_CACHE_ID = "sm_cache_id";
		public static final String SM_JSON = "sm_json";
		public static final String MTIME = "mtime";
	}
}
