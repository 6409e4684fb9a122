/*
 * Stores OneStepRelation objects in t_one_step_relation, keyed by a text relation id, as JSON next
 * to columns for modify time, unread count and a deletion flag. On read, the column values
 * overwrite the matching JSON fields. A latest message left in send status 2 is shown as status 1
 * when the publish job manager reports its job as UNKNOWN. Deleting a relation only sets the flag,
 * so display reads skip the relation while full reads, existence checks and later upserts still
 * see the row. updateOnePlMsgGroup chains a read and an upsert to record a new latest message.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.OneStepRelationMessage;

import java.util.ArrayList;
import java.util.List;

public class OneStepRelationDao extends BaseSQLiteStorageDao {
    private static OneStepRelationDao oneStepRelationDao = new OneStepRelationDao();
    /**
     * Plain Gson used both to write the whole relation as JSON and to read it back.
     */
    private Gson gson;

    private OneStepRelationDao() {
        super(Struct.TABLE_NAME);
        gson = new GsonBuilder().create();
    }

    public static OneStepRelationDao getInstance() {
        return oneStepRelationDao;
    }

    private class Struct {
        public static final String TABLE_NAME = "t_one_step_relation";
        public static final String RELATION_ID = "relation_id";
        public static final String MTIME = "mtime";
        public static final String UNREAD_COUNT = "unread_count";
        public static final String JSON = "json";
        public static final String IS_DEL = "is_del";
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> columnList) {
        // 一定要调用父类的方法
        super.fillColumns(columnList);

        // relation_id is TEXT, so ids reach buildArgs as strings.
        columnList.add(new SQLiteStorageManager.Column(Struct.RELATION_ID, "TEXT"));
        columnList.add(new SQLiteStorageManager.Column(Struct.MTIME, "INTEGER"));
        columnList.add(new SQLiteStorageManager.Column(Struct.UNREAD_COUNT, "INTEGER"));
        // The is_del column that follows defaults to 0.
        columnList.add(new SQLiteStorageManager.Column(Struct.JSON, "TEXT"));
        //删除标记
        columnList.add(new SQLiteStorageManager.Column(Struct.IS_DEL, "INTEGER", 0));
    }

    /**
     * Relations not flagged deleted, newest modify time first.
     */
    public synchronized List<OneStepRelation> getDisplayRelations() {
        Cursor cursor = query(genWhere(Struct.IS_DEL), buildArgs(0),
                Struct.MTIME + " DESC");
        return buildRelationList(cursor);
    }

    /**
     * Includes flagged relations, each with its del flag set from the column.
     */
    public synchronized List<OneStepRelation> getAllRelations() {
        Cursor cursor = query(genWhere(), buildArgs(),
                Struct.MTIME + " DESC");
        return buildRelationList(cursor);
    }

    /**
     * Takes the first row by mtime DESC for this id, or returns null when no row has it.
     */
    public OneStepRelation getPlMsgByGroupId(String id) {
        Cursor cursor = query(genWhere(Struct.RELATION_ID), buildArgs(id),
                Struct.MTIME + " DESC");
        OneStepRelation plMsgGroup = null;
        try {
            if (cursor.moveToFirst()) {
                JobManager jobManager = JobManagerHolder.getInstance()
                        .getPublishOneStepRelationMessageJobManager();
                plMsgGroup = gson.fromJson(
                        cursor.getString(cursor.getColumnIndex(Struct.JSON)), OneStepRelation.class);

                // 处理未读计数赋值
                plMsgGroup.setNewMessageCount(cursor.getInt(cursor
                        .getColumnIndex(Struct.UNREAD_COUNT)));
                // 处理该组的修改时间
                plMsgGroup.setModifyTime(cursor.getLong(cursor
                        .getColumnIndex(Struct.MTIME)));
                //删除标记
                plMsgGroup.setDel(cursor.getInt(cursor
                        .getColumnIndex(Struct.IS_DEL)) != 0);

                // The status change affects only the returned object; the stored JSON keeps status
                // 2 until this object is written back.
                OneStepRelationMessage pl = plMsgGroup.getLatestMessage();
                // 处理最新消息的发送状态
                if (pl != null
                        && pl.getSendStatus() == 2
                        && jobManager.getJobStatus(pl.getJobId(), false) == JobStatus.UNKNOWN) {
                    // 仅仅调整最新消息的发送状态，每条消息发送状态都精确调整的话，做起来太麻烦
                    pl.setSendStatus(1);
                }
            }
        } finally {
            cursor.close();
        }

        return plMsgGroup;
    }

    /**
     * Takes over the passed cursor and closes it when done, so callers must not use it afterwards.
     */
    private synchronized List<OneStepRelation> buildRelationList(Cursor cursor) {
        List<OneStepRelation> relationList = new ArrayList<OneStepRelation>();

        JobManager jobManager = JobManagerHolder.getInstance()
                .getPublishOneStepRelationMessageJobManager();

        try {
            while (cursor.moveToNext()) {
                OneStepRelation relation = gson.fromJson(
                        cursor.getString(cursor.getColumnIndex(Struct.JSON)), OneStepRelation.class);

                // 处理未读消息计数
                relation.setDel(false);
                // Column values override what the JSON holds for unread count, modify time and
                // deletion.
                relation.setNewMessageCount(cursor.getInt(cursor
                        .getColumnIndex(Struct.UNREAD_COUNT)));
                // 处理该组消息修改时间
                relation.setModifyTime(cursor.getLong(cursor
                        .getColumnIndex(Struct.MTIME)));
                //删除标记
                relation.setDel(cursor.getInt(cursor
                        .getColumnIndex(Struct.IS_DEL)) != 0);

                // Added before its latest message is adjusted; the list holds the same object, so
                // the adjustment still shows.
                relationList.add(relation);

                OneStepRelationMessage msg = relation.getLatestMessage();
                // 处理最新消息的发送状态
                if (msg != null
                        && msg.getSendStatus() == 2
                        && jobManager.getJobStatus(msg.getJobId(), false) == JobStatus.UNKNOWN) {
                    // 仅仅调整最新消息的发送状态，每条消息发送状态都精确调整的话，做起来太麻烦
                    msg.setSendStatus(1);
                }
            }
        } finally {
            cursor.close();
        }
        return relationList;
    }

    /**
     * Batch upsert by relation id in one transaction; the JSON is serialized from the whole
     * object, so the unread count, time and flag also end up inside it, but reads take them from
     * the columns.
     */
    public synchronized void insertOrUpdateRelations(List<OneStepRelation> relations) {
        beginTransaction();
        for (OneStepRelation plMsgGroup : relations) {
            ContentValues map = new ContentValues();
            map.put(Struct.RELATION_ID, plMsgGroup.getId());
            map.put(Struct.MTIME, plMsgGroup.getModifyTime());
            map.put(Struct.JSON, gson.toJson(plMsgGroup));
            map.put(Struct.UNREAD_COUNT, plMsgGroup.getNewMessageCount());
            map.put(Struct.IS_DEL, plMsgGroup.isDel() ? 1 : 0);
            int result = update(map,
                    genWhere(Struct.RELATION_ID), buildArgs(plMsgGroup.getId()));
            if (result <= 0) {
                insert(map);
            }
        }
        endTransaction();
    }

    public synchronized void insertOrUpdateOneRelatioon(OneStepRelation relation) {
        ContentValues map = new ContentValues();
        map.put(Struct.RELATION_ID, relation.getId());
        map.put(Struct.MTIME, relation.getModifyTime());
        map.put(Struct.JSON, gson.toJson(relation));
        map.put(Struct.UNREAD_COUNT, relation.getNewMessageCount());
        map.put(Struct.IS_DEL, relation.isDel() ? 1 : 0);
        int result = update(map, genWhere(Struct.RELATION_ID), buildArgs(relation.getId()));
        if (result <= 0) {
            insert(map);
        }
    }

    /**
     * Only is_del becomes 1, and the row and its JSON stay; a later upsert of the same relation
     * with isDel false clears the flag again.
     */
    public synchronized void deleteRelation(String relationId) {
        ContentValues map = new ContentValues();
        map.put(Struct.IS_DEL, 1);
        update(map, genWhere(Struct.RELATION_ID), buildArgs(relationId));
    }

    public synchronized void clearPlMsgGroup() {
        // Physically removes the rows the no-column base clause covers, including flagged ones.
        delete(genWhere(), buildArgs());
    }

    /**
     * 某一组关系是否存在
     */
    public synchronized boolean isExisted(String relationId) {
        // Flagged rows count as existing too.
        Cursor cursor = query(genWhere(Struct.RELATION_ID), buildArgs(relationId), null);
        try {
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    public synchronized int getUnreadCount(String relationId) {
        Cursor cursor = query(genWhere(Struct.RELATION_ID), buildArgs(relationId), null);
        // -1 signals that no row exists for this id, as distinct from 0 unread.
        int count = -1;
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex(Struct.UNREAD_COUNT));
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    public synchronized void resetUnreadCount(String relationId) {
        ContentValues map = new ContentValues();
        map.put(Struct.UNREAD_COUNT, 0);
        // Only the unread column changes; the count inside the JSON is left as it was, and reads
        // take the column value.
        update(map, genWhere(Struct.RELATION_ID), buildArgs(relationId));
    }

    public synchronized OneStepRelation updateOnePlMsgGroup(
            OneStepRelationMessage msg, boolean updateUnreadCount) {
        // Returns null without writing when the relation is not stored, so a message for an
        // unknown relation creates nothing.
        OneStepRelation plMsg = getPlMsgByGroupId(msg.getRelationId());
        if (plMsg == null) {
            return null;
        }
        plMsg.setModifyTime(msg.getMtime());
        plMsg.setLatestMessage(msg);
        if (updateUnreadCount) {
            // Unread goes from, say, 3 to 4; with updateUnreadCount false it stays 3, and only the
            // time and latest message change.
            plMsg.setNewMessageCount(plMsg.getNewMessageCount() + 1);
        }
        // The del flag read from the column is written back unchanged, so a flagged relation stays
        // out of display reads.
        insertOrUpdateOneRelatioon(plMsg);
        return plMsg;
    }
}
