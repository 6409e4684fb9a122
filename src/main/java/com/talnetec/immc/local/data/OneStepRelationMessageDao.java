/*
 * Reads and writes one-step relation messages in a single SQLite table, one row per message.
 * Writers upsert a row, matched by a negative cache id while the message is local and by the
 * server message id afterwards, and store the server JSON plus, for local messages, a Gson
 * snapshot. Readers rebuild each model from whichever JSON the stored message id selects, then
 * apply the audio-read column. Page reads also check the publish job queue to correct the send
 * status of rows left marked as sending. One shared instance serves all callers, and its
 * synchronized methods take turns on it.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager.Column;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.immc.App;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.OneStepRelationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStepRelationMessageDao extends BaseSQLiteStorageDao {

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static OneStepRelationMessageDao oneStepRelationMessageDao = new OneStepRelationMessageDao();
	/**
	 * Turns the temp JSON of local messages back into model objects; the server JSON branch does
	 * not use it.
	 */
	private Gson gson = new GsonBuilder().create();
	private OneStepRelationMessageDao() {
		super(Struct.TABLE_NAME);
	}

	public static OneStepRelationMessageDao getInstance() {
		return oneStepRelationMessageDao;
	}

	/**
	 * Appends this table's columns to those the base class declares, so a new name in Struct also
	 * needs an entry here to become a column.
	 */
	@Override
	protected void fillColumns(List<Column> columns) {
		super.fillColumns(columns);
		columns.add(new Column(Struct.RELATION_ID, "TEXT"));
		columns.add(new Column(Struct.MESSAGE_ID, "INTEGER"));
		columns.add(new Column(Struct.MESSAGE_CACHE_ID, "INTEGER", 0));
		columns.add(new Column(Struct.JSON, "TEXT"));
		columns.add(new Column(Struct.TEMP_JSON, "TEXT"));
		columns.add(new Column(Struct.SEND_STATUS, "INTEGER", 0));
		columns.add(new Column(Struct.MTIME, "INTEGER"));
		columns.add(new Column(Struct.AUDIO_READ_STATE, "INTEGER", 0));
	}

	/**
	 * Returns up to 20 messages of one relation for the current user, oldest first. An mtime above
	 * 0 keeps only rows strictly older than it, so passing the oldest mtime already shown loads
	 * the previous page.
	 */
	public synchronized List<BaseModel> getOneStepRelationMessages(
			String groupId, long mtime, int count) {
		int myUid = App.getCurrentUser().getId();
		List<BaseModel> plMsgList = new ArrayList<BaseModel>();
		String selection = "my_id=" + myUid
				+ " and " + Struct.RELATION_ID + "=?";
		
		if (mtime > 0) {
			selection += " and " + Struct.MTIME + "<" + mtime;
		}
		
		Cursor cursor = query(tableName, null, selection, new String[] { String.valueOf(groupId) },
				null, null, Struct.MTIME + " DESC", String.valueOf(20));
		try {
			JobManager manager = JobManagerHolder.getInstance()
					.getPublishOneStepRelationMessageJobManager();

			// A row whose JSON fails to parse is logged and skipped, so the list can be shorter
			// than the cursor.
			while (cursor.moveToNext()) {
				try {
					OneStepRelationMessage pl = buildOneStepRelationMessage(cursor);
					// still marked as sending but no longer queued: show as failed
					if (pl.getSendStatus() == 2
							&& manager.getJobStatus(pl.getJobId(), false) == JobStatus.UNKNOWN) {
						// Only the returned object changes; the stored row keeps status 2.
						pl.setSendStatus(1);
					}

					// The cursor gives rows newest first, and inserting each at index 0 reverses
					// them: mtimes 30, 20, 10 become the list 10, 20, 30.
					plMsgList.add(0, pl);

				} catch (JSONException e) {
					App.Logger.e("构造私信", "从数据库读取私信，数据构造是出错", e);
				}
			}
         
			return plMsgList;

		} finally {
			cursor.close();
		}

	}
	
	/**
	 * Returns the relation's newest message by mtime, or null when there is none or its JSON
	 * cannot be parsed.
	 */
	public synchronized OneStepRelationMessage getLatestOneStepRelationMessageByGroupId(
			String relationId) {
		Cursor cursor = query(tableName, null,
				genWhere(Struct.RELATION_ID),
				buildArgs(relationId), null, null, Struct.MTIME + " DESC", 
				"1");
		try {
			if (cursor.moveToNext()) {
				try {
					return buildOneStepRelationMessage(cursor);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * The audio-read state is always taken from its own column, so a change to that column shows
	 * without rewriting either JSON.
	 */
	private synchronized OneStepRelationMessage buildOneStepRelationMessage(Cursor cursor)
			throws JSONException {

		OneStepRelationMessage plMsg;
		int plId = cursor.getInt(cursor.getColumnIndex(Struct.MESSAGE_ID));
		// unsent messages have a negative id and are stored as temp json
		if (plId < 0) {
			plMsg = gson.fromJson(
					cursor.getString(cursor.getColumnIndex(Struct.TEMP_JSON)),
					OneStepRelationMessage.class);
		} else {
			App.Logger.e("ssss", cursor.getString(cursor
					.getColumnIndex(Struct.JSON)));
			plMsg = new OneStepRelationMessage(
					new JSONObject(cursor.getString(cursor
							.getColumnIndex(Struct.JSON))), true);
		}
		plMsg.setAudioReadState(cursor.getInt(cursor
				.getColumnIndex(Struct.AUDIO_READ_STATE)));

		return plMsg;
	}

	/**
	 * Passing -1 as mtime turns off the time filter, so the newest page is returned.
	 */
	public List<BaseModel> getOneStepRelationMessages(String relationId, int count) {
		return getOneStepRelationMessages(relationId, -1L, count);
	}

	/**
	 * Upserts every model in the list between beginTransaction and endTransaction; each element
	 * must be a OneStepRelationMessage, or the cast throws.
	 */
	public synchronized void insertOrUpdateOneStepRelationMessages(List<BaseModel> pls) {
		beginTransaction();
		for (BaseModel model : pls) {
			OneStepRelationMessage pl = (OneStepRelationMessage) model;

			ContentValues map = new ContentValues();
			long plId = pl.getMessageId();
			int plCacheId = pl.getCacheMessageId();
			map.put(Struct.MESSAGE_ID, plId);
			map.put(Struct.MESSAGE_CACHE_ID, plCacheId);
			map.put(Struct.RELATION_ID, pl.getRelationId());
			map.put(Struct.AUDIO_READ_STATE, pl.getAudioReadState());
			// Temp JSON is only put for local messages; for other messages the key is absent, so
			// an update leaves the stored snapshot as it was.
			if (plCacheId < 0) {
				map.put(Struct.TEMP_JSON, pl.toTempJsonString());
			}

			map.put(Struct.JSON, pl.getRealJsonString());

			map.put(Struct.SEND_STATUS, pl.getSendStatus());

			map.put(Struct.MTIME, pl.getMtime());

			int result;
			// A negative cache id marks a message not yet confirmed, so its row is matched on that
			// id; otherwise the server message id is used.
			if (plCacheId < 0) {
				result = update(map, genWhere(Struct.MESSAGE_CACHE_ID),
						buildArgs(plCacheId));
			} else {
				result = update(map, genWhere(Struct.MESSAGE_ID),
						buildArgs(plId));
			}
			// No row matched, so the message is new and is inserted.
			if (result <= 0) {
				insert(map);
			}
		}
		endTransaction();
	}

	/**
	 * Does the same upsert as the list version for one message, without a transaction of its own.
	 */
	public synchronized void insertOrUpdateOneStepRelationMessage(BaseModel model) {
		OneStepRelationMessage pl = (OneStepRelationMessage) model;
		ContentValues map = new ContentValues();
		long plId = pl.getMessageId();
		int plCacheId = pl.getCacheMessageId();
		map.put(Struct.MESSAGE_ID, plId);
		map.put(Struct.MESSAGE_CACHE_ID, plCacheId);
		map.put(Struct.RELATION_ID, pl.getRelationId());
		map.put(Struct.AUDIO_READ_STATE, pl.getAudioReadState());
		if (plCacheId < 0) {
			map.put(Struct.TEMP_JSON, pl.toTempJsonString());
		}
		map.put(Struct.JSON, pl.getRealJsonString());
		map.put(Struct.SEND_STATUS, pl.getSendStatus());
		map.put(Struct.MTIME, pl.getMtime());

		int result;
		if (plCacheId < 0) {
			result = update(map, genWhere(Struct.MESSAGE_CACHE_ID),
					buildArgs(plCacheId));
		} else {
			result = update(map, genWhere(Struct.MESSAGE_ID), buildArgs(plId));
		}
		if (result <= 0) {
			insert(map);
		}
	}

	public synchronized void deleteOneOneStepRelationMessage(long plId) {
		delete(genWhere(Struct.MESSAGE_ID), buildArgs(plId));
	}

	public synchronized void deleteOneStepRelationMessages(String relationId) {
		delete(genWhere(Struct.RELATION_ID), buildArgs(relationId));
	}

	public synchronized void clearOneStepRelationMessages() {
		delete(genWhere(), buildArgs());
	}

	/**
	 * Moves every row stored under the first relation id to the second; other columns are left as
	 * they are.
	 */
	public synchronized void updatePlGroupIdOfFailedOneStepRelationMessages(
			long plGroupIdOfFailedPl, long realPlGroupId) {
		ContentValues map = new ContentValues();
		map.put(Struct.RELATION_ID, realPlGroupId);
		update(map, genWhere(Struct.RELATION_ID),
				buildArgs(plGroupIdOfFailedPl));
	}

	/**
	 * Holds the table and column names that the schema, the queries and the writes all share.
	 */
	private class Struct {
		public static final String TABLE_NAME = "t_one_step_relation_msg";
		public static final String RELATION_ID = "relation_id";
		public static final String MESSAGE_ID = "message_id";
		public static final String MESSAGE_CACHE_ID = "message_cache_id";
		public static final String JSON = "json";
		public static final String TEMP_JSON = "temp_json";
		public static final String SEND_STATUS = "send_status";
		public static final String MTIME = "mtime";
		public static final String AUDIO_READ_STATE = "audio_read_state";
	}

}
