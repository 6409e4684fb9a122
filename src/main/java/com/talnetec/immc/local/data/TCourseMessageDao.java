/*
 * Caches the signed-in user's messages for each teaching course, one row per message holding the
 * message as JSON beside a few plain columns. getCourseMessageList pages backward in time 20 rows
 * at a time and rebuilds each message with Gson and a custom type-data deserializer. It then takes
 * the read flag from its column and marks a message as failed when its send job is no longer known
 * to the publish job queue. insertOrUpdateOneCourseMessage updates a matching row and inserts one
 * only when the update changed nothing. Every public data method is synchronized on the single
 * shared instance.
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
import com.talnetec.immc.ui.teaching.model.TCourseMessage;
import com.talnetec.immc.ui.teaching.model.gson.TCourseMessageTypeDataDeserializer;
import com.talnetec.immc.ui.teaching.model.typedata.TCourseMessageTypeData;

import java.util.ArrayList;
import java.util.List;

public class TCourseMessageDao extends BaseSQLiteStorageDao {
	/**
	 * Created eagerly when the class loads; the private constructor makes getInstance the only way
	 * to reach it.
	 */
	private static TCourseMessageDao tCourseMessageDao = new TCourseMessageDao();

	private TCourseMessageDao() {
		super(Struct.TABLE_NAME);
	}

	public static TCourseMessageDao getInstance() {
		return tCourseMessageDao;

	}

	@SuppressWarnings("unused")
	private class Struct {

		public static final String TABLE_NAME = "t_teaching_course_message";

		public static final String TCM_ID = "teaching_course_message_id";

		public static final String TCM_COURSE_ID = "teaching_course_message_course_id";

		public static final String TCM_JSON = "teaching_course_message_json";

		public static final String TCM_AUDIO_READED = "teaching_course_message_audio_readed";

		/**
		 * Holds the value of getCacheId(), whatever the column name says;
		 * insertOrUpdateOneCourseMessage matches on it when that value is negative.
		 */
		public static final String TCM_CACHE_ID = "teaching_course_message_send_status";

		public static final String TCM_TIMESTAMP = "teaching_course_message_timestamp";

	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		// The my_id column used in the hand-built where clauses below is not added here, so it has
		// to come from the base column list.
		super.fillColumns(columns);

		columns.add(new SQLiteStorageManager.Column(Struct.TCM_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.TCM_COURSE_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.TCM_JSON, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.TCM_AUDIO_READED, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.TCM_CACHE_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.TCM_TIMESTAMP, "INTEGER"));
	}

	/**
	 * With startTimestamp below 0 there is no time bound, so the newest 20 messages come back.
	 * Rows arrive newest first and each is put at index 0, so the list ends oldest first:
	 * timestamps 100, 90, 80 become [80, 90, 100].
	 */
	public synchronized List<TCourseMessage> getCourseMessageList(long courseId, long startTimestamp) { //以startTimestamp为起始时间点，往上取20条消息

		List<TCourseMessage> tCourseMessageList = new ArrayList<TCourseMessage>();

		int myId = App.getCurrentUser().getId();

		// Rows are limited to the current user's id as well as the course.
		String where = "my_id=" + myId + " and " + Struct.TCM_COURSE_ID + "=" + courseId;

		// The bound is strict, so passing the oldest timestamp of the page already shown returns
		// the page before it without repeating that message.
		if (startTimestamp >= 0) {
			where = where + " and " + Struct.TCM_TIMESTAMP + "<" + startTimestamp;
		}

		Cursor c = query(tableName, null, where, null, null,
				null, Struct.TCM_TIMESTAMP + " DESC", String.valueOf(20));

		GsonBuilder gsonBuilder = new GsonBuilder();

		//加入自定义的反序列化器
		gsonBuilder.registerTypeAdapter(TCourseMessageTypeData.class, new TCourseMessageTypeDataDeserializer());

		Gson gson = gsonBuilder.create();

		// Used to tell whether a message still shown as sending has a job left in the queue.
		JobManager jobManager = JobManagerHolder.getInstance().getPublishTCourseMessageJobManager();

		try {
			while (c.moveToNext()) {

				String json = c.getString(c.getColumnIndex(Struct.TCM_JSON));

				TCourseMessage tCourseMessage = gson.fromJson(json, TCourseMessage.class);

				// The read flag comes from its own column, not the JSON, so a change made only to
				// the column is what the caller sees.
				tCourseMessage.setAudioReaded(c.getInt(c.getColumnIndex(Struct.TCM_AUDIO_READED)));

				// A status of 1 whose job the queue reports as UNKNOWN is shown as 2. Only the
				// returned object changes; the stored row keeps status 1, so this check runs again
				// on every load.
				if (tCourseMessage.getSendStatus() == 1 &&
						jobManager.getJobStatus(tCourseMessage.getJobId(), false) == JobStatus.UNKNOWN) { //表示发送失败

					tCourseMessage.setSendStatus(2);
				}

				tCourseMessage.processTypeData();

				tCourseMessageList.add(0, tCourseMessage);
			}
		} finally {
			// The cursor is closed in finally, so a JSON parse error cannot leave it open.
			c.close();
		}


		return tCourseMessageList;
	}

	/**
	 * Matches by message id by default. A negative cache id switches the match to the cache-id
	 * column, e.g. cache id -3 with user 7 gives a filter on that column equal to -3 and my_id=7.
	 * When update reports 0 rows, a new row is inserted.
	 */
	public synchronized void insertOrUpdateOneCourseMessage(TCourseMessage tCourseMessage) {
		int myId = App.getCurrentUser().getId();
		Gson gson = new GsonBuilder().create();

		String where = Struct.TCM_ID + "=" + tCourseMessage.getMessageId() + " and my_id=" + myId;

		if (tCourseMessage.getCacheId() < 0) {
			where = Struct.TCM_CACHE_ID + "=" + tCourseMessage.getCacheId() + " and my_id=" + myId;
		}

		ContentValues values = new ContentValues();
		values.put(Struct.TCM_ID, tCourseMessage.getMessageId());
		values.put(Struct.TCM_COURSE_ID, tCourseMessage.getCourseId());
		// Written with a plain Gson; getCourseMessageList reads the same text back with the custom
		// type-data deserializer.
		values.put(Struct.TCM_JSON, gson.toJson(tCourseMessage));
		values.put(Struct.TCM_AUDIO_READED, tCourseMessage.getAudioReaded());
		values.put(Struct.TCM_CACHE_ID, tCourseMessage.getCacheId());
		values.put(Struct.TCM_TIMESTAMP, tCourseMessage.getTimestamp());

		long row = update(values, where, null);

		if (row <= 0) {
			insert(values);
		}
	}

	/**
	 * Unlike the hand-built filters above, this filter comes from genWhere, with the course id
	 * passed through buildArgs.
	 */
	public synchronized void clearMessageByCourseId(long courseId) {

		String where = genWhere(Struct.TCM_COURSE_ID);

		delete(where, buildArgs(courseId));
	}

}
