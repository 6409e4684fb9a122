/*
 * Stores personal letters in one SQLite table, one row per letter, and rebuilds them for display.
 * A write upserts a row, matched by a negative cache id while the letter is local and by the
 * server letter id afterwards. A read rebuilds each letter from a Gson snapshot or from the server
 * JSON, depending on the stored letter id, then applies the audio-read, withdraw and card-status
 * columns, which can change without the JSON being rewritten. Page reads check the publish job
 * queue to show stale sending letters as failed, and two methods add the card and withdraw columns
 * to an existing table.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixvaren.android.data.SQLiteStorageManager.Column;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.immc.App;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.util.gson.config.GsonExclusion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PLMsgDao extends BaseSQLiteStorageDao {

	/**
	 * This single instance is created eagerly and is reached only through getInstance.
	 */
	private static PLMsgDao pLMsgDao = new PLMsgDao();
	
	private PLMsgDao() {
		super(Struct.TABLE_NAME);
	}

	public static PLMsgDao getInstance() {
		return pLMsgDao;
	}

	/**
	 * The card and withdraw columns declared here have the same names and types as those the two
	 * ALTER TABLE methods add, so new and upgraded tables end up alike.
	 */
	@Override
	protected void fillColumns(List<Column> columns) {
		super.fillColumns(columns);
		columns.add(new Column(Struct.PL_GROUP_ID, "INTEGER"));
		columns.add(new Column(Struct.PL_ID, "INTEGER"));
		columns.add(new Column(Struct.PL_CACHE_ID, "INTEGER", 0));
		columns.add(new Column(Struct.PL_JSON, "TEXT"));
		columns.add(new Column(Struct.PL_TEMP_JSON, "TEXT"));
		columns.add(new Column(Struct.PL_READ, "INTEGER", 0));
		columns.add(new Column(Struct.PL_SEND_STATUS, "INTEGER", 0));
		columns.add(new Column(Struct.MTIME, "INTEGER"));
		columns.add(new Column(Struct.PL_AUDIO_READ, "INTEGER", 0));
		columns.add(new Column(Struct.PL_CARD_ID, "TEXT", "0"));
		columns.add(new Column(Struct.PL_CARD_TYPE, "TEXT", "0"));
		columns.add(new Column(Struct.PL_CARD_STATUS, "TEXT", "0"));
		columns.add(new Column(Struct.PL_IS_WITHDRAW, "INTEGER", 0));
	}

	/**
	 * Returns the letter with this server id, or null when no row matches or its JSON fails to
	 * parse; if several rows match, the last one read wins.
	 */
	public synchronized PersonalLetter getPersonalLetterById(long personalLetterId) {
		Cursor cursor = query(genWhere(Struct.PL_ID),
				buildArgs(personalLetterId), null);
		PersonalLetter pl = null;
		try {
			while (cursor.moveToNext()) {
				try {
					pl = buildPersonalLetter(cursor);
				} catch (JSONException e) {
					App.Logger.e("构造私信", "从数据库读取私信，数据构造是出错", e);
				}
			}
         
			return pl;

		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Returns up to 20 letters of a group for the current user, oldest first. A positive mtime
	 * keeps only rows strictly older than it, so passing the oldest mtime shown loads the previous
	 * page.
	 */
	public synchronized List<BaseModel> getPersonalLetters(
			int plGroupId, long mtime, int count) {
		int myUid = App.getCurrentUser().getId();
		List<BaseModel> plMsgList = new ArrayList<BaseModel>();
		String selection = "my_id=" + myUid
				+ " and " + Struct.PL_GROUP_ID + "=" + plGroupId;
		
		if (mtime > 0) {
			selection += " and " + Struct.MTIME + "<" + mtime;
		}
		
		Cursor cursor = query(tableName, null, selection, null,
				null, null, Struct.MTIME + " DESC", String.valueOf(20));
		try {
			JobManager manager = JobManagerHolder.getInstance()
					.getPublishPersonalLetterJobManager();

			while (cursor.moveToNext()) {
				try {
					PersonalLetter pl = buildPersonalLetter(cursor);
					// still marked as sending but no longer queued: show as failed
					if (pl.getSendStatus() == 2
							&& manager.getJobStatus(pl.getJobId(), false) == JobStatus.UNKNOWN) {
						// Only the returned object changes; the row keeps status 2.
						pl.setSendStatus(1);
					}

					// The cursor gives letters newest first, and inserting each at index 0
					// reverses them: mtimes 30, 20, 10 give the list 10, 20, 30.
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
	 * Returns the group's newest letter by mtime, or null when the group is empty or its JSON
	 * cannot be parsed.
	 */
	public synchronized PersonalLetter getLatestPersonalLetterByGroupId(
			int plGroupId) {
		Cursor cursor = query(tableName, null,
				genWhere(Struct.PL_GROUP_ID),
				buildArgs(plGroupId), null, null, Struct.MTIME + " DESC", 
				"1");
		try {
			if (cursor.moveToNext()) {
				try {
					return buildPersonalLetter(cursor);
				} catch (JSONException e) {
					App.Logger.e("sdfsdsdfsdf", "sssssssssssssssssssssssssss");
					e.printStackTrace();
				}
			}
			App.Logger.e("sdfsdsdfsdf", "sssssssssssssssssssssssssss");
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Builds a new Gson on each call; it reads only fields marked with Gson's Expose annotation
	 * and also applies GsonExclusion.
	 */
	private synchronized PersonalLetter buildPersonalLetter(Cursor cursor)
			throws JSONException {

		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setExclusionStrategies(GsonExclusion.instance).create();
		PersonalLetter plMsg;
		int plId = cursor.getInt(cursor.getColumnIndex(Struct.PL_ID));
		// unsent letters have a negative id and are stored as temp json
		if (plId < 0) {
			plMsg = gson.fromJson(
					cursor.getString(cursor.getColumnIndex(Struct.PL_TEMP_JSON)),
					PersonalLetter.class);
		} else {
			plMsg = new PersonalLetter(
					new JSONObject(cursor.getString(cursor
							.getColumnIndex(Struct.PL_JSON))), true);
			// For a server letter that is a card, meaning its type is set and not "0", the status
			// comes from the column, because updateCardState changes only the column and not the
			// stored JSON.
			if (plMsg.getCardType() != null && !plMsg.getCardType().equals("0")) {
				plMsg.setCardStatus(cursor.getString(cursor.getColumnIndex(Struct.PL_CARD_STATUS)));
			}
		}
		// Audio-read and withdraw state always come from their columns, for local and server
		// letters alike.
		plMsg.setAudioReadState(cursor.getInt(cursor
				.getColumnIndex(Struct.PL_AUDIO_READ)));
		plMsg.setWithdrawValue(cursor.getInt(cursor.getColumnIndex(Struct.PL_IS_WITHDRAW)));
		return plMsg;
	}

	/**
	 * Passing -1 turns off the mtime filter, giving the newest page.
	 */
	public List<BaseModel> getPersonalLetters(int plGroupId, int count) {
		return getPersonalLetters(plGroupId, -1L, count);
	}
	
	/**
	 * Upserts every letter in the list between beginTransaction and endTransaction; each element
	 * must be a PersonalLetter, or the cast throws.
	 */
	public synchronized void insertOrUpdatePersonlLetters(List<BaseModel> pls) {
		beginTransaction();
		for (BaseModel model : pls) {
			PersonalLetter pl = (PersonalLetter)model;
			
			ContentValues map = new ContentValues();
			int plId = pl.getMessageId();
			int plCacheId = pl.getCacheMessageId();
			map.put(Struct.PL_ID, plId);
			map.put(Struct.PL_CACHE_ID, plCacheId);
			map.put(Struct.PL_GROUP_ID, pl.getListId());
			map.put(Struct.PL_AUDIO_READ, pl.getAudioReadState());
			map.put(Struct.PL_IS_WITHDRAW, pl.getWithdrawValue());
			// Temp JSON is only put for local letters; otherwise the key is absent and an update
			// keeps the stored value.
			if (plCacheId < 0) {
				map.put(Struct.PL_TEMP_JSON, pl.toTempJsonString());
			}

			map.put(Struct.PL_JSON, pl.getRealJsonString());

			map.put(Struct.PL_READ, pl.getRead());
			
			map.put(Struct.PL_SEND_STATUS, pl.getSendStatus());
			
			map.put(Struct.MTIME, pl.getMtime());
			// Card columns are written only for type 1; for other types a new row keeps the column
			// defaults and an update leaves them unchanged.
			if (pl.getType() == 1) {
				map.put(Struct.PL_CARD_TYPE, pl.getCardType());
				map.put(Struct.PL_CARD_ID, pl.getCardId());
				map.put(Struct.PL_CARD_STATUS, pl.getCardStatus());
			}
			
			int result;
			// A negative cache id matches the local row; otherwise the server letter id is
			// matched.
			if (plCacheId < 0) {
				result = update(map, genWhere(Struct.PL_CACHE_ID),
						buildArgs(plCacheId));
			} else {
				result = update(map, genWhere(Struct.PL_ID),
						buildArgs(plId));
			}
			// Zero rows updated means the letter is new, so it is inserted.
			if (result <= 0) {
				insert(map);
			}
		}
		endTransaction();
	}
	
	/**
	 * Does the list upsert for a single letter, without a transaction of its own.
	 */
	public synchronized void insertOrUpdatePersonlLetter(BaseModel model) {
		PersonalLetter pl = (PersonalLetter) model;
		ContentValues map = new ContentValues();
		int plId = pl.getMessageId();
		int plCacheId = pl.getCacheMessageId();
		map.put(Struct.PL_ID, plId);
		map.put(Struct.PL_CACHE_ID, plCacheId);
		map.put(Struct.PL_GROUP_ID, pl.getListId());
		map.put(Struct.PL_AUDIO_READ, pl.getAudioReadState());
		map.put(Struct.PL_IS_WITHDRAW, pl.getWithdrawValue());
		if (plCacheId < 0) {
			map.put(Struct.PL_TEMP_JSON, pl.toTempJsonString());
		}
		map.put(Struct.PL_JSON, pl.getRealJsonString());
		map.put(Struct.PL_READ, pl.getRead());
		map.put(Struct.PL_SEND_STATUS, pl.getSendStatus());
		map.put(Struct.MTIME, pl.getMtime());
		if (pl.getType() == 1) {
			map.put(Struct.PL_CARD_TYPE, pl.getCardType());
			map.put(Struct.PL_CARD_ID, pl.getCardId());
			map.put(Struct.PL_CARD_STATUS, pl.getCardStatus());
		}

		int result;
		if (plCacheId < 0) {
			result = update(map, genWhere(Struct.PL_CACHE_ID),
					buildArgs(plCacheId));
		} else {
			result = update(map, genWhere(Struct.PL_ID), buildArgs(plId));
		}
		if (result <= 0) {
			insert(map);
		}
	}

	
	public synchronized void deleteOnePersonalLetter(long plId) {
		delete(genWhere(Struct.PL_ID), buildArgs(plId));
	}
	
	public synchronized void deletePersonalLetters(int plGroupId) {
		delete(genWhere(Struct.PL_GROUP_ID), buildArgs(plGroupId));
	}
	
	public synchronized void clearPersonalLetters() {
		delete(genWhere(), buildArgs());
	}
	
	/**
	 * Moves all rows from the first group id to the second; other columns stay as they are.
	 */
	public synchronized void updatePlGroupIdOfFailedPersonalLetters(int plGroupIdOfFailedPl, int realPlGroupId) {
		ContentValues map = new ContentValues();
		map.put(Struct.PL_GROUP_ID, realPlGroupId);
		update(map, genWhere(Struct.PL_GROUP_ID), buildArgs(plGroupIdOfFailedPl));
	}
	/**
	 * Sets the status on every row of the group whose card type and card id both match;
	 * buildPersonalLetter then uses this value instead of the one in the JSON.
	 */
	public synchronized void updateCardState(int groupId, String cardType, String cardId, String CardState) {
		ContentValues map = new ContentValues();
		map.put(Struct.PL_CARD_STATUS, CardState);
		update(map, genWhere(Struct.PL_GROUP_ID, Struct.PL_CARD_TYPE, Struct.PL_CARD_ID), buildArgs(groupId, cardType, cardId));
	}
		
	/**
	 * Adds the three card columns, each defaulting to '0', to an existing table. SQLite rejects
	 * adding a column that already exists, so this may run only on a table that lacks them.
	 */
	public void addPlCardAboutColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + tableName + " ADD " + Struct.PL_CARD_ID
				+ " " + "TEXT DEFAULT '0'");
		db.execSQL("ALTER TABLE " + tableName + " ADD " + Struct.PL_CARD_TYPE
				+ " " + "TEXT DEFAULT '0'");
		db.execSQL("ALTER TABLE " + tableName + " ADD " + Struct.PL_CARD_STATUS
				+ " " + "TEXT DEFAULT '0'");
	}

	/**
	 * Adds the withdraw column, defaulting to 0, to an existing table; as with the card columns,
	 * the table must not have it yet.
	 */
	public void addPlWithdrawColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + tableName + " ADD " + Struct.PL_IS_WITHDRAW
				+ " INTEGER DEFAULT 0");
	}

	private class Struct {
		public static final String TABLE_NAME = "t_pl";
		public static final String PL_GROUP_ID = "pl_group_id";
		public static final String PL_ID = "pl_id";
		public static final String PL_CACHE_ID = "pl_cache_id";
		public static final String PL_JSON = "pl_json";
		public static final String PL_TEMP_JSON = "pl_temp_json";
		public static final String PL_READ = "pl_read";
		public static final String PL_SEND_STATUS = "pl_send_status";
		public static final String MTIME = "mtime";
		public static final String PL_AUDIO_READ = "pl_audio_read";
		public static final String PL_CARD_ID = "pl_card_id";
		public static final String PL_CARD_TYPE = "pl_card_type";
		public static final String PL_CARD_STATUS = "pl_card_status";
		public static final String PL_IS_WITHDRAW = "pl_is_withdraw";
	}

}
