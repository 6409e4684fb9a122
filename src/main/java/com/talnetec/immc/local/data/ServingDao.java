/*
 * Keeps each Serving as one row of t_serving holding its id, its unread count and the whole object
 * as JSON. Reads deserialize the JSON and then overwrite the unread count from its own column, so
 * that column is the count that counts. When a last message has send status 2 but the publishing
 * JobManager reports its job as UNKNOWN, reads show it with status 1, in memory only. Writes try
 * an update keyed by serving id and insert only when no row changed, which keeps one row per id.
 * updateOneServing reloads a serving, amends it with a new message and saves it back.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.immc.App;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 立即服务列表的数据表操作类
 */
public class ServingDao extends BaseSQLiteStorageDao {
	/**
	 * Created eagerly when the class loads. getInstance hands out this one instance, so every
	 * synchronized method locks the same object.
	 */
	private static ServingDao servingDao = new ServingDao();

	/**
	 * Holds the column names used by fillColumns, the queries and the ContentValues keys. It is
	 * public, unlike the Struct in ServingMessageDao.
	 */
	public class Struct {
		public static final String TABLE_NAME = "t_serving";
		public static final String SERVING_ID = "serving_id";
		public static final String SERVING_UNREAD_COUNT = "unread_count";
		public static final String SERVING_JSON = "serving_json";
	}

	private ServingDao() {
		super(Struct.TABLE_NAME);
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		super.fillColumns(columns);

		columns.add(new SQLiteStorageManager.Column(Struct.SERVING_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.SERVING_UNREAD_COUNT, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.SERVING_JSON, "TEXT"));
	}

	public static ServingDao getInstance() {
		return servingDao;
	}

	/**
	 * Returns every matching serving, highest serving id first. The elements are typed as
	 * BaseModel, which is the type insertOrUpdateServings accepts.
	 */
	public synchronized List<BaseModel> getServingList() {
		List<BaseModel> servings = new ArrayList<BaseModel>();
		String orderBy = Struct.SERVING_ID + " DESC";

		Cursor cursor = query(tableName, null, genWhere(), buildArgs(), null, null, orderBy, null);
		Gson gson = new GsonBuilder().serializeNulls().create();
		JobManager jm = JobManagerHolder.getInstance().getPublishServingMessageJobManager();
		try {
			// The cursor is closed in finally, so a JSON parse failure still releases it; the
			// exception propagates and the servings read so far are not returned.
			while (cursor.moveToNext()) {
				Serving serving = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SERVING_JSON))
						, Serving.class);
				serving.setNewMessageCount(
						cursor.getInt(cursor.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
				servings.add(serving);
				ServingMessage sm = serving.getLastMessage();
				// The status change is not written back; the stored row keeps status 2 until the
				// serving is saved again.
				if (sm != null && sm.getSendStatus() == 2
						&& jm.getJobStatus(sm.getJobId(), false) == JobStatus.UNKNOWN) {
					sm.setSendStatus(1);
				}
			}

		} finally {
			cursor.close();
		}
		return servings;
	}

	//与getServingList()相同
	public synchronized List<MessageGroup> getServings() {
		// Serving objects go into a List<MessageGroup>, so Serving must be a MessageGroup. Any
		// change to the row mapping has to be made both here and in getServingList.
		List<MessageGroup> servings = new ArrayList<MessageGroup>();
		String orderBy = Struct.SERVING_ID + " DESC";

		Cursor cursor = query(tableName, null, genWhere(), buildArgs(), null, null, orderBy, null);
		Gson gson = new GsonBuilder().serializeNulls().create();
		JobManager jm = JobManagerHolder.getInstance().getPublishServingMessageJobManager();
		try {
			while (cursor.moveToNext()) {
				Serving serving = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SERVING_JSON))
						, Serving.class);
				serving.setNewMessageCount(
						cursor.getInt(cursor.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
				servings.add(serving);
				ServingMessage sm = serving.getLastMessage();
				if (sm != null && sm.getSendStatus() == 2
						&& jm.getJobStatus(sm.getJobId(), false) == JobStatus.UNKNOWN) {
					sm.setSendStatus(1);
				}
			}

		} finally {
			cursor.close();
		}
		return servings;
	}

	/**
	 * Unlike most methods here, this one is not synchronized. It returns null when no row has this
	 * id. Otherwise it returns the first row, with the same status adjustment as the list readers.
	 */
	public Serving getServingById(int servingId) {
		Cursor cursor = query(tableName, null, genWhere(Struct.SERVING_ID)
				, buildArgs(servingId), null, null, Struct.SERVING_ID + " DESC", null);
		Serving serving = null;
		Gson gson = new GsonBuilder().serializeNulls().create();
		try {
			if (cursor.moveToFirst()) {
				serving = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SERVING_JSON)), Serving.class);
				serving.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
				JobManager jm = JobManagerHolder.getInstance().getPublishServingMessageJobManager();
				ServingMessage sm = serving.getLastMessage();
				if (sm != null && sm.getSendStatus() == 2 && jm.getJobStatus(sm.getJobId(), false) == JobStatus.UNKNOWN) {
					sm.setSendStatus(1);
				}
			}
		} finally {
			cursor.close();
		}
		return serving;
	}

	//与insertOrUpdateServing()相同
	public synchronized void insertOrUpdateServings(List<BaseModel> servings) {
		beginTransaction();
		ContentValues map;

		for (BaseModel model : servings) {
			// Every element must be a Serving, or the cast throws.
			Serving serving = (Serving) model;
			map = new ContentValues();
			int servingId = serving.getId();
			map.put(Struct.SERVING_ID, servingId);
			map.put(Struct.SERVING_UNREAD_COUNT, serving.getNewMessageCount());
			map.put(Struct.SERVING_JSON, serving.toJsonString());

			int result = update(map
					, genWhere(Struct.SERVING_ID)
					, buildArgs(servingId)
					);
			// Example: for serving id 7 with no stored row, update returns 0 and the row is
			// inserted. A second save of id 7 updates that row, and update returns 1.
			if (result <= 0) {
				//如果更新不成功，则添加。
				insert(map);
			}
		}

		endTransaction();
	}

	public synchronized void insertOrUpdateServing(Serving serving) {
		ContentValues map;
		int servingId = serving.getId();
		map = new ContentValues();
		map.put(Struct.SERVING_ID, servingId);
		map.put(Struct.SERVING_UNREAD_COUNT, serving.getNewMessageCount());
		map.put(Struct.SERVING_JSON, serving.toJsonString());
		
		int result;
		result = update(map
				, genWhere(Struct.SERVING_ID)
				, buildArgs(servingId)
				);
		
		if (result <= 0) {
			//如果更新不成功，则添加。
			insert(map);
		}
	}

	public synchronized void deleteServing(int servingId) {
		delete(genWhere(Struct.SERVING_ID), buildArgs(servingId));		
	}

	/**
	 * Uses the parameterless where clause, the same one the list readers filter with.
	 */
	public synchronized void clearServings() {
		delete(genWhere(), buildArgs());
	}

	/**
	 * 将某个立即服务的未读消息数清零。
	 */
	public synchronized void resetUnreadCount(int servingId) {
		// Only the count column is written, and the JSON keeps its old count. That does no harm,
		// because every read takes the count from this column. An unknown serving id updates
		// nothing, and no row is inserted.
		ContentValues map = new ContentValues();
		map.put(Struct.SERVING_UNREAD_COUNT, 0);

		int result = update(map
				, genWhere(Struct.SERVING_ID)
				, buildArgs(servingId)
				);

		App.Logger.e("resetUnreadCount", "result:" + result);
	}

	/**
	 * 用这个ServingMessage更新它所属的Serving，
	 * 同时返回这个Serving。
	 */
	public Serving updateOneServing(ServingMessage sm, boolean increaseUnreadCount) {
		// The serving must already be stored. getServingById returns null for an unknown id, and
		// the next line would then throw.
		Serving serving = getServingById(sm.getServingId());
		serving.setModifyTime(sm.getMakeDate()); //维护这个Serving的修改时间
		serving.setLastMessage(sm);
		
		if (increaseUnreadCount) { //把该Serving的未读消息数加1
			// Example: a stored count of 3 becomes 4 and is saved with the serving.
			serving.setNewMessageCount(serving.getNewMessageCount() + 1);
		}
		// The method is not synchronized as a whole, so the read and this save are separate locked
		// calls.
		insertOrUpdateServing(serving); //更新数据库
		
		return serving;
	}
	
}
