/*
 * Caches feed posts per organisation in t_home_weibo, storing each post's id, organisation,
 * counters and flags as columns next to its full JSON. Reads rebuild Weibo objects from the JSON
 * and then overwrite counters and flags from the columns, so those column values take precedence.
 * getWeiBoList serves the current user's default organisation with unread pinned posts first, and
 * updateWeiboCache replaces that same organisation's rows. Single-row writes are plain inserts,
 * updates by weibo id, or an update that falls back to an insert when nothing matched.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.talnetec.immc.App;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboDao extends BaseSQLiteStorageDao {
    private WeiboDao() {
        super(Struct.TABLE_NAME);
    }

    /**
     * Eagerly created singleton, so all synchronized methods share one lock.
     */
    private static WeiboDao weiboDao = new WeiboDao();

    public static WeiboDao getInstance() {
        return weiboDao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
        super.fillColumns(columns);
        columns.add(new SQLiteStorageManager.Column(Struct.WEIBO_ID, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.ORG_ID, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.COMMENT_COUNT, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.TRANSPOND_COUNT, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.LIKE_COUNT, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.HAS_LIKE, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.IS_CARD, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.IS_CARD_READ, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.WEIBO_JSON, "TEXT"));
    }

    /**
     * Reads the single max() column of the first row for the given organisation; weiboId stays 0
     * if the cursor is null or has no row.
     */
    public synchronized int getMaxWeiboID(int orgId) {
        Cursor cursor = null;
        int weiboId = 0;
        try {
            String[] columns = new String[]{"max(" + Struct.WEIBO_ID + ")"};
            cursor = query(columns, genWhere(Struct.ORG_ID),
                    buildArgs(orgId), null);
            if (cursor != null && cursor.moveToNext()) {
                weiboId = cursor.getInt(0);
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return weiboId;
    }

    /**
     * 用新的微博列表替换当前单位的微博缓存
     */
    public synchronized void updateWeiboCache(List<BaseModel> weiboDatas) {
        // Deletion uses the current user's default organisation, while new rows keep each post's
        // own company id, so posts from another organisation are added without clearing that
        // organisation's older rows.
        deleteWeibo();
        addWeibo(weiboDatas);
    }

    private synchronized void addWeibo(List<BaseModel> weiboDatas) {
        // All inserts of the list run inside one transaction, opened here and closed after the
        // loop.
        beginTransaction();
        for (BaseModel sociaxItem : weiboDatas) {
            // Every item must be a Weibo; any other BaseModel throws ClassCastException at this
            // cast.
            Weibo localWeibo = (Weibo) sociaxItem;
            ContentValues values = new ContentValues();
            values.put(Struct.WEIBO_ID, localWeibo.getWeiboId());
            values.put(Struct.ORG_ID, localWeibo.getCompanyId());
            values.put(Struct.COMMENT_COUNT, localWeibo.getComment());
            values.put(Struct.TRANSPOND_COUNT, localWeibo.getTranspondCount());
            values.put(Struct.LIKE_COUNT, localWeibo.getLikes());
            // Booleans are stored as 1 or 0, the values the queries and constructWeiboList compare
            // against.
            values.put(Struct.HAS_LIKE, localWeibo.hasLike() ? 1 : 0);
            values.put(Struct.IS_CARD, localWeibo.isTop() ? 1 : 0);
            values.put(Struct.IS_CARD_READ, localWeibo.isRead() ? 1 : 0);
            values.put(Struct.WEIBO_JSON, localWeibo.toJsonString());
            insert(values);
        }
        endTransaction();
    }

    public synchronized void addOneWeibo(Weibo weibo) {
        ContentValues values = new ContentValues();
        values.put(Struct.WEIBO_ID, weibo.getWeiboId());
        values.put(Struct.ORG_ID, weibo.getCompanyId());
        values.put(Struct.COMMENT_COUNT, weibo.getComment());
        values.put(Struct.TRANSPOND_COUNT, weibo.getTranspondCount());
        values.put(Struct.LIKE_COUNT, weibo.getLikes());
        values.put(Struct.HAS_LIKE, weibo.hasLike() ? 1 : 0);
        values.put(Struct.IS_CARD, weibo.isTop() ? 1 : 0);
        values.put(Struct.IS_CARD_READ, weibo.isRead() ? 1 : 0);
        values.put(Struct.WEIBO_JSON, weibo.toJsonString());
        insert(values);
    }

    public synchronized List<BaseModel> getWeiBoList() {
        // Needs App.getCurrentUser() to be set, since the organisation comes from it rather than
        // from a parameter.
        int orgId = App.getCurrentUser().getDefaultOrgId();
        List<BaseModel> weiboDatas = new ArrayList<>();
        // First pass: pinned posts (is_card=1) not yet read (is_read=0), newest weibo id first, at
        // most 20.
        Cursor cursor = query(
                genWhere(Struct.ORG_ID, Struct.IS_CARD, Struct.IS_CARD_READ),
                buildArgs(orgId, 1, 0), Struct.WEIBO_ID + " DESC", String.valueOf(20));
        try {
            weiboDatas.addAll(constructWeiboList(cursor));

            int size = weiboDatas.size();
            // Second pass fills the remaining slots with the organisation's other posts, either
            // unpinned or pinned and read. With 0/1 flags this is the complement of the first
            // pass, so no post appears twice. For example, 3 unread pinned posts leave a limit of
            // 17, capping the list at 20 with those 3 first.
            if (weiboDatas.size() < 20) {
                cursor.close();
                cursor = query(
                        genWhere(Struct.ORG_ID) + " and (" + Struct.IS_CARD + "=0 or " + Struct.IS_CARD_READ + "=1)",
                        buildArgs(orgId), Struct.WEIBO_ID + " DESC", String.valueOf(20 - size));
                weiboDatas.addAll(constructWeiboList(cursor));
            }
        } finally {
            // Closes whichever cursor is current; the first was already closed before the second
            // query replaced it.
            cursor.close();
        }
        return weiboDatas;
    }

    /**
     * Walks the cursor from its current position, and rows whose JSON fails to parse are dropped
     * from the result without error.
     */
    private synchronized List<BaseModel> constructWeiboList(Cursor cursor) {
        List<BaseModel> weiboDatas = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                Weibo localWeibo = new Weibo(new JSONObject(cursor.getString(cursor
                        .getColumnIndex(Struct.WEIBO_JSON))));
                // Counters and flags come from their columns after parsing, so changes written by
                // updateOneWeibo, which leaves weibo_json untouched, still show up here.
                localWeibo.setComment(cursor.getInt(cursor.getColumnIndex(Struct.COMMENT_COUNT)));
                localWeibo.setTranspondCount(cursor.getInt(cursor.getColumnIndex(Struct.TRANSPOND_COUNT)));
                localWeibo.setLikes(cursor.getInt(cursor.getColumnIndex(Struct.LIKE_COUNT)));
                localWeibo.setTop(cursor.getInt(cursor.getColumnIndex(Struct.IS_CARD)) == 1);
                localWeibo.setRead(cursor.getInt(cursor.getColumnIndex(Struct.IS_CARD_READ)) == 1);
                localWeibo.setHasLike(cursor.getInt(cursor.getColumnIndex(Struct.HAS_LIKE)) == 1);
                weiboDatas.add(localWeibo);
            } catch (JSONException ignored) {
            }
        }
        return weiboDatas;
    }

    /**
     * Removes only the rows of the current user's default organisation; clearWeibo removes every
     * organisation's rows.
     */
    public synchronized void deleteWeibo() {
        delete(genWhere(Struct.ORG_ID),
                buildArgs(App.getCurrentUser().getDefaultOrgId()));
    }

    public synchronized void clearWeibo() {
        delete(genWhere(),buildArgs());
    }

    public synchronized boolean deleteOneWeibo(int weiboId) {
        delete(genWhere(Struct.WEIBO_ID),
                buildArgs(weiboId));
        return false;
    }

    /**
     * Rewrites counters, flags and organisation but not weibo_json. When read back,
     * constructWeiboList reapplies these fields from the columns; if no row has the id, nothing is
     * written.
     */
    public synchronized void updateOneWeibo(Weibo weibo) {
        ContentValues values = new ContentValues();
        values.put(Struct.COMMENT_COUNT, weibo.getComment());
        values.put(Struct.TRANSPOND_COUNT, weibo.getTranspondCount());
        values.put(Struct.ORG_ID, weibo.getCompanyId());
        values.put(Struct.LIKE_COUNT, weibo.getLikes());
        values.put(Struct.HAS_LIKE, weibo.hasLike() ? 1 : 0);
        values.put(Struct.IS_CARD, weibo.isTop() ? 1 : 0);
        values.put(Struct.IS_CARD_READ, weibo.isRead() ? 1 : 0);
        update(values, genWhere(Struct.WEIBO_ID),
                buildArgs(weibo.getWeiboId()));
    }

    public synchronized void insertOrUpdateOneWeibo(Weibo localWeibo) {
        ContentValues values = new ContentValues();
        values.put(Struct.WEIBO_ID, localWeibo.getWeiboId());
        values.put(Struct.ORG_ID, localWeibo.getCompanyId());
        values.put(Struct.COMMENT_COUNT, localWeibo.getComment());
        values.put(Struct.TRANSPOND_COUNT, localWeibo.getTranspondCount());
        values.put(Struct.LIKE_COUNT, localWeibo.getLikes());
        values.put(Struct.HAS_LIKE, localWeibo.hasLike() ? 1 : 0);
        values.put(Struct.IS_CARD, localWeibo.isTop() ? 1 : 0);
        values.put(Struct.IS_CARD_READ, localWeibo.isRead() ? 1 : 0);
        values.put(Struct.WEIBO_JSON, localWeibo.toJsonString());
        // Updates by weibo id first; zero rows changed means the post is not cached, so the same
        // values are inserted. If several rows share the id, all of them are updated.
        long num = update(values, genWhere(Struct.WEIBO_ID),
                buildArgs(localWeibo.getWeiboId()));
        if(num<=0){
            insert(values);
        }
    }

    /**
     * Moves a cached post to another organisation by rewriting only org_id, so it drops out of the
     * old organisation's list and appears in newOrgId's.
     */
    public synchronized void transferWeibo(int weiboId,int newOrgId){
        ContentValues contentValues = new ContentValues();
        contentValues.put(Struct.ORG_ID, newOrgId);
        update(contentValues,genWhere(Struct.WEIBO_ID),buildArgs(weiboId));
    }

    /**
     * Column names used by the methods above; is_card stores isTop() and is_read stores isRead()
     * as 1 or 0.
     */
    public class Struct {
        public static final String TABLE_NAME = "t_home_weibo";
        public static final String WEIBO_ID = "weibo_id";
        public static final String USER_ID = "uid";
        public static final String ORG_ID = "org_id";
        public static final String COMMENT_COUNT = "comment_count";
        public static final String TRANSPOND_COUNT = "transpond_count";
        public static final String LIKE_COUNT = "like_count";
        public static final String HAS_LIKE = "has_like";
        public static final String IS_CARD = "is_card";
        public static final String IS_CARD_READ = "is_read";
        public static final String WEIBO_JSON = "weibo_json";
    }

}
