/*
 * Stores meeting messages of a serving as JSON rows in the t_meeting_message table, and copies the
 * serving id, message id, cache id and make time into their own columns for filtering, matching
 * and ordering. A single instance, built when the class loads, is shared, and its public methods
 * are synchronized on it, so calls from different threads run one at a time. Reads decode the JSON
 * with a Gson that knows TypeData. Most reads also show a message left in send status 2 as status
 * 1 when the publish job manager reports its job as UNKNOWN. Writes update the matching row first
 * and insert only when nothing was updated.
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
import com.talnetec.immc.model.MeetingMessage;
import com.talnetec.immc.model.TypeData;
import com.talnetec.immc.model.gson.TypeDataDeserializer;

import java.util.ArrayList;
import java.util.List;

public class MeetingMessageDao extends BaseSQLiteStorageDao {
    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static MeetingMessageDao meetingMessageDao = new MeetingMessageDao();
    /**
     * Shared decoder for the JSON column; the registered TypeDataDeserializer handles every
     * TypeData value inside a stored message.
     */
    private Gson gson;

    private MeetingMessageDao() {
        super(Struct.TABLE_NAME);
        gson = new GsonBuilder().registerTypeAdapter(TypeData.class, new TypeDataDeserializer())
                .create();
    }

    public static MeetingMessageDao getInstance() {
        return meetingMessageDao;
    }

    /**
     * Table and column names; TABLE_NAME is handed to the base constructor, and the rest are used
     * in the where clauses and ContentValues below.
     */
    private class Struct {
        public static final String TABLE_NAME = "t_meeting_message";
        public static final String SERVING_ID = "serving_id";
        public static final String SM_ID = "sm_id";
        public static final String SM_CACHE_ID = "sm_cache_id";
        public static final String SM_JSON = "sm_json";
        public static final String MTIME = "mtime";
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> columnList) {
        // 一定要调用父类的方法
        super.fillColumns(columnList);

        // The JSON column holds the whole message, while these columns copy the fields needed to
        // filter, match rows and sort by time.
        columnList.add(new SQLiteStorageManager.Column(Struct.SERVING_ID, "INTEGER"));
        columnList.add(new SQLiteStorageManager.Column(Struct.SM_ID, "INTEGER"));
        columnList.add(new SQLiteStorageManager.Column(Struct.SM_CACHE_ID, "INTEGER"));
        columnList.add(new SQLiteStorageManager.Column(Struct.SM_JSON, "TEXT"));
        columnList.add(new SQLiteStorageManager.Column(Struct.MTIME, "INTEGER"));
    }

    /**
     * 根据用户和服务id获取会议消息列表，每次最多20条
     *
     * @param servingId 服务id
     * @param mtime     分页用的时间上限，-1 表示不限
     */
    public synchronized List<MeetingMessage> getServingMessageList(int servingId, long mtime) {
        // The where clause is built as a raw string, limited to the current user's rows through
        // the my_id column and to the given serving; both values are ints, so the concatenation
        // adds only digits and a sign.
        int myUid = App.getCurrentUser().getId();
        List<MeetingMessage> servingMessages = new ArrayList<MeetingMessage>();
        String where = "my_id=" + myUid + " and " + Struct.SERVING_ID + "=" + servingId;
        // Paging bound: with mtime 5000 only rows made before 5000 are read, so passing the
        // smallest mtime of the last page fetches the next older page.
        if (mtime != -1) {
            where += " and " + Struct.MTIME + "<" + mtime;
        }
        // Newest first, at most 20 rows.
        Cursor cursor = query(Struct.TABLE_NAME, null, where, null, null,
                null, Struct.MTIME + " DESC", String.valueOf(20));
        try {
            JobManager jobManager = JobManagerHolder.getInstance()
                    .getPublishMettingMessageJobManager();
            // Each row is added at index 0, which reverses the DESC cursor: rows with mtime 30,
            // 20, 10 come back as [10, 20, 30], oldest first within the page.
            while (cursor.moveToNext()) {
                MeetingMessage sm;
                App.Logger.e("ssss",cursor.getString(cursor.getColumnIndex(Struct.SM_JSON)));
                sm = gson.fromJson(
                        cursor.getString(cursor.getColumnIndex(Struct.SM_JSON)),
                        MeetingMessage.class);
                // Every returned message is stamped with the requested serving id, whatever the
                // JSON held.
                sm.setServingId(servingId);
                // 如果消息标记为发送中，但是实际没有在发送，则需要重设为发送失败
                if (sm.getSendStatus() == 2
                        && jobManager.getJobStatus(sm.getJobId(), false) == JobStatus.UNKNOWN) {
                    // The change only affects the returned object; the stored row is not
                    // rewritten, so the next read applies the same check again.
                    sm.setSendStatus(1);
                }
                //放入数组顶部
                servingMessages.add(0, sm);
            }
        } finally {
            // Closed in finally so the cursor is released even if decoding throws.
            cursor.close();
        }
        return servingMessages;
    }

    /**
     * 获取本地所有服务消息中时间最近的一条,
     */
    public synchronized MeetingMessage getLatestMessage() {
        // genWhere gets no column here, so no serving filter is added; limit 1 on mtime DESC
        // yields the single newest row, or null when the clause matches nothing.
        Cursor cursor = query(Struct.TABLE_NAME, null, genWhere(), buildArgs(),
                null, null, Struct.MTIME + " DESC", String.valueOf(1));
        MeetingMessage sm = null;
        try {
            if (cursor.moveToNext()) {
                // Unlike the list read, the serving id is not set on this message.
                sm = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SM_JSON)),
                        MeetingMessage.class);
                // 如果消息标记为发送中，但是实际没有在发送，则需要重设为发送失败
                if (sm.getSendStatus() == 2
                        && JobManagerHolder.getInstance().getPublishMettingMessageJobManager()
                        .getJobStatus(sm.getJobId(), false) == JobStatus.UNKNOWN) {
                    sm.setSendStatus(1);
                }
            }
        } finally {
            cursor.close();
        }
        return sm;
    }

    /**
     * 获取某个服务互动消息中时间最近的一条
     *
     * @param servingId 服务id
     */
    public synchronized MeetingMessage getLatestMessage(int servingId) {
        // Same newest-row query, restricted to one serving.
        Cursor cursor = query(genWhere(Struct.SERVING_ID),
                buildArgs(servingId), Struct.MTIME + " DESC",
                String.valueOf(1));
        MeetingMessage sm = null;
        try {
            // A Gson with the TypeData adapter is used here, like the shared field.
            Gson gson = new GsonBuilder().registerTypeAdapter(TypeData.class,
                    new TypeDataDeserializer()).create();
            // This local Gson hides the field; the result keeps its stored send status and serving
            // id, without the job-status check the other reads apply.
            if (cursor.moveToNext()) {
                sm = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SM_JSON)),
                        MeetingMessage.class);
            }
        } finally {
            cursor.close();
        }
        return sm;
    }

    /**
     * Batch upsert inside one transaction; each message is written under the given serving id, not
     * one taken from the message.
     */
    public synchronized void insertOrUpdateServingMessages(List<MeetingMessage> sms,
                                                           int servingId) {
        beginTransaction();
        for (MeetingMessage sm : sms) {
            ContentValues map = new ContentValues();
            int smId = sm.getId();
            int smCacheId = sm.getCacheId();
            map.put(Struct.SM_ID, smId);
            map.put(Struct.SM_CACHE_ID, smCacheId);
            map.put(Struct.SERVING_ID, servingId);
            map.put(Struct.SM_JSON, sm.toJsonString());
            map.put(Struct.MTIME, sm.getMakeDate());
            int result;
            // A negative cache id selects the row by sm_cache_id, and any other value selects it
            // by sm_id. For example, cache id -3 updates the row whose sm_cache_id is -3, while
            // cache id 0 with id 42 updates the row whose sm_id is 42. The update also rewrites
            // sm_id, so a row matched by cache id takes the id the message now carries.
            if (smCacheId < 0) {
                result = update(map,
                        genWhere(Struct.SM_CACHE_ID),
                        buildArgs(smCacheId));
            } else {
                result = update(map,
                        genWhere(Struct.SM_ID), buildArgs(smId));
            }
            // Zero rows updated means no row matched, so a new one is inserted; a repeated message
            // in the list then updates the row its first copy inserted.
            if (result <= 0) {
                insert(map);
            }
        }
        endTransaction();
    }

    /**
     * 每条数据都存入数据库
     *
     * @param sm        服务互动消息
     * @param servingId 服务id
     */
    public synchronized void insertOrUpdateServingMessage(MeetingMessage sm, int servingId) {
        // Same upsert as the batch method for one message, outside any transaction.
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
            result = update(map,
                    genWhere(Struct.SM_CACHE_ID),
                    buildArgs(smCacheId));
        } else {
            result = update(map,
                    genWhere(Struct.SM_ID), buildArgs(smId));
        }
        if (result <= 0) {
            insert(map);
        }
    }

    /**
     * 获取最后一条服务消息 IMEETING
     */
    public synchronized MeetingMessage getLastServingMessage(int servingId) {
        // Newest row of one serving, decoded with the shared Gson, checked for a lost send job and
        // stamped with the serving id; null when the serving has no rows.
        Cursor cursor = query(genWhere(Struct.SERVING_ID),
                buildArgs(servingId), Struct.MTIME + " DESC",
                String.valueOf(1));
        MeetingMessage sm = null;
        try {
            if (cursor.moveToFirst()) {
                sm = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SM_JSON)),
                        MeetingMessage.class);
                // 如果消息标记为发送中，但是实际没有在发送，则需要重设为发送失败
                if (sm.getSendStatus() == 2
                        && JobManagerHolder.getInstance().getPublishMettingMessageJobManager()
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

    public synchronized void deleteServingMessages(int servingId) {
        // Removes the serving's rows outright rather than flagging them.
        delete(genWhere(Struct.SERVING_ID), buildArgs(servingId));
    }

    public synchronized void clearServingMessages() {
        // genWhere gets no column, so no serving filter is added; every row the base clause covers
        // is deleted.
        delete(genWhere(), buildArgs());
    }
}
