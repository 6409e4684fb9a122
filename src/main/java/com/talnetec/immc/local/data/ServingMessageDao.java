/*
 * Keeps each ServingMessage as a row of t_serving_message holding its serving id, server id, cache
 * id, make date and JSON. getServingMessageList pages through one serving's messages twenty at a
 * time, newest backward, and returns each page oldest first; getLastServingMessage returns the
 * single newest. Readers show status 2 as 1 when the publishing JobManager reports the job as
 * UNKNOWN, and they set the serving id from the query argument. Writers update by cache id when it
 * is negative, otherwise by message id, and insert when nothing matched.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.immc.App;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.model.TypeData;
import com.talnetec.immc.model.gson.TypeDataDeserializer;

import java.util.ArrayList;
import java.util.List;

public class ServingMessageDao extends BaseSQLiteStorageDao {
	private static ServingMessageDao servingMessageDao = new ServingMessageDao();
	/**
	 * One Gson shared by every read. Its TypeData deserializer is applied wherever a TypeData
	 * value appears in the stored JSON.
	 */
	private Gson gson = new GsonBuilder()
							.registerTypeAdapter(TypeData.class, new TypeDataDeserializer())
							.create();
	
	private class Struct {
		public static final String TABLE_NAME = "t_serving_message";
		
		public static final String SERVING_ID = "serving_id";
		public static final String SM_ID = "sm_id";
		public static final String SM_CACHE_ID = "sm_cache_id";
		public static final String SM_JSON = "sm_json";
		public static final String MTIME = "mtime";
	}
	
	private ServingMessageDao() {
		super(Struct.TABLE_NAME);
	}
	
	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		super.fillColumns(columns);
		columns.add(new SQLiteStorageManager.Column(Struct.SERVING_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.SM_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.SM_CACHE_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.SM_JSON, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.MTIME, "INTEGER"));
	}
	
	public static ServingMessageDao getInstance() {
		return servingMessageDao;
	}
	
	public synchronized List<ServingMessage> getServingMessageList(int servingId, long mtime) {
		int myUid = App.getCurrentUser().getId();
		List<ServingMessage> servingMessages = new ArrayList<ServingMessage>();		
		// The selection is built by concatenating the current user's id into my_id, then the
		// serving id and any mtime bound, and it is passed with null arguments. Only that user's
		// messages are read.
		String selection = "my_id" + "=" + myUid + " and " + Struct.SERVING_ID + "=" + servingId ;
		// A value of -1 means no upper bound and returns the newest page. Any other value returns
		// only messages strictly older, which gives the next page back.
		if (mtime != -1) {
			selection += " and " + Struct.MTIME + "<" + mtime;
		}
		
		// sm_id breaks ties between messages with equal mtime, so the page order stays stable.
		String orderBy = Struct.MTIME + " DESC, " + Struct.SM_ID + " DESC";
		String limit = String.valueOf(20); //每次只加载20条消息
		
		Cursor cursor = query(
				selection,
				null,
				orderBy,
				limit
				);
		try {
			while (cursor.moveToNext()) {
				String json = cursor.getString(cursor.getColumnIndex(Struct.SM_JSON));
				App.Logger.e("22222222", json);
				ServingMessage sm = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SM_JSON)), ServingMessage.class);
				if (sm.getSendStatus() == 2 
						&& JobManagerHolder.getInstance().getPublishServingMessageJobManager()
							.getJobStatus(sm.getJobId(), false) == JobStatus.UNKNOWN) {
					sm.setSendStatus(1);
				}
				//补上消息所属的servingId
				sm.setServingId(servingId);
				// Inserting at index 0 reverses the descending cursor order. Example: rows read
				// with mtime 50, 40, 30 give the list 30, 40, 50, and the caller passes 30 to
				// fetch the next older page.
				servingMessages.add(0, sm);
			}
			
		} finally {
			cursor.close();
		}
		return servingMessages;
	}

	/**
	 * Returns null when the serving has no messages. Ordering is by mtime only, so among equal
	 * mtimes the row picked is not fixed.
	 */
	public synchronized ServingMessage getLastServingMessage(int servingId) {
		Cursor cursor = query(
				genWhere(Struct.SERVING_ID),
				buildArgs(servingId),
				Struct.MTIME + " DESC",
				String.valueOf(1)
				);
		ServingMessage sm = null;
		try {
			if (cursor.moveToFirst()) {
				sm = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SM_JSON)), ServingMessage.class);
				if (sm.getSendStatus() == 2 
						&& JobManagerHolder.getInstance().getPublishServingMessageJobManager()
							.getJobStatus(sm.getJobId(), false) == JobStatus.UNKNOWN) {
					sm.setSendStatus(1);
				}
				sm.setServingId(servingId);
			}
		} finally {
			cursor.close();
		}
		
		return sm;
	}
	
	public synchronized void insertOrUpdateServingMessages(List<ServingMessage> sms, int servingId) {
		beginTransaction();
		
		ContentValues map;
		for (ServingMessage sm : sms) {
			map = new ContentValues();
			int smId = sm.getId();
			int smCacheId = sm.getCacheId();
			map.put(Struct.SM_ID, smId);
			map.put(Struct.SM_CACHE_ID, smCacheId);
			map.put(Struct.SERVING_ID, servingId);
			map.put(Struct.SM_JSON, sm.toJsonString());
			map.put(Struct.MTIME, sm.getMakeDate());
			
			int result;
			// Example: a message with cache id -5 matches the row whose sm_cache_id is -5. A
			// message with cache id 0 or above matches on sm_id instead.
			if (smCacheId < 0) {
				//根据该条消息的缓存id进行更新
				result = update(map
						, genWhere(Struct.SM_CACHE_ID)
						, buildArgs(smCacheId)
						);
			} else {
				//根据该条消息的消息id进行更新
				result = update(map
						, genWhere(Struct.SM_ID)
						, buildArgs(smId)
						);
			}
			if (result <= 0) {
				//如果更新不成功，则添加。
				insert(map);
			}
		}
		
		endTransaction();
	}
	
	/**
	 * Uses the same keying as insertOrUpdateServingMessages, for one message and without the
	 * transaction calls.
	 */
	public synchronized void insertOrUpdateServingMessage(ServingMessage sm, int servingId) {
		ContentValues map;
		map = new ContentValues();
		int smId = sm.getId();
		int smCacheId = sm.getCacheId();
		map.put(Struct.SM_ID, smId);
		map.put(Struct.SM_CACHE_ID, smCacheId);
		map.put(Struct.SERVING_ID, servingId);
		map.put(Struct.SM_JSON, sm.toJsonString());
		map.put(Struct.MTIME, sm.getMakeDate());
		
		int result;
		if (smCacheId < 0) {
			//根据该条消息的缓存id进行更新
			result = update(map
					, genWhere(Struct.SM_CACHE_ID)
					, buildArgs(smCacheId)
					);
		} else {
			//根据该条消息的消息id进行更新
			result = update(map
					, genWhere(Struct.SM_ID)
					, buildArgs(smId)
					);
		}
		if (result <= 0) {
			//如果更新不成功，则添加。
			insert(map);
		}
	}

	/**
	 * Removes every stored message of one serving. The serving's own row in t_serving is left to
	 * ServingDao.
	 */
	public synchronized void deleteServingMessages(int servingId) {
		delete(genWhere(Struct.SERVING_ID), buildArgs(servingId));
	}

	public synchronized void clearServingMessages() {
		delete(genWhere(), buildArgs());
	}
	
}
