/*
 * Stores post drafts in t_wb_draft, one row per draft id. Each row holds the draft as JSON, its
 * modification time for ordering and, when there is one, the post it refers to as separate JSON.
 * Writes update by id and insert when nothing matched. Reads parse the draft with Gson and the
 * attached post with org.json, newest first.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.gson.parser.IImageDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.model.WeiboDraft;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboDraftDao extends BaseSQLiteStorageDao {
    private WeiboDraftDao() {
        super(Struct.TABLE_NAME);
    }

    /**
     * Eagerly created singleton shared by all callers, so the synchronized methods lock on one
     * instance.
     */
    private static WeiboDraftDao weiboDraftDao = new WeiboDraftDao();

    public static WeiboDraftDao getInstance() {
        return weiboDraftDao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
        super.fillColumns(columns);
        columns.add(new SQLiteStorageManager.Column(Struct.WB_DRAFT_JSON, "TEXT"));
        columns.add(new SQLiteStorageManager.Column(Struct.WB_DRAFT_ID, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.WB_DRAFT_MTIME, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.WB_DRAFT_WB, "TEXT", false, false, null));
    }

    public synchronized void insertOrUpdateOneDraft(WeiboDraft weiboDraft) {
        ContentValues values = new ContentValues();
        values.put(Struct.WB_DRAFT_ID, weiboDraft.getId());
        values.put(Struct.WB_DRAFT_MTIME, weiboDraft.getMtime());
        String json = weiboDraft.toJson();
        values.put(Struct.WB_DRAFT_JSON, json);
        // The post column is only put when a post is present, so updating a draft that no longer
        // has one leaves the previously stored post JSON in place.
        if (weiboDraft.getWeibo() != null) {
            values.put(Struct.WB_DRAFT_WB, weiboDraft.getWeibo().toJsonString());
        }

        // update returns the number of rows changed; zero means the draft id is not stored yet, so
        // the same values are inserted.
        int result = update(values, genWhere(Struct.WB_DRAFT_ID),
                buildArgs(weiboDraft.getId()));
        if (result <= 0) {
            insert(values);
        }
    }

    public synchronized void deleteOnDraft(long weiboDraftId) {
        delete(genWhere(Struct.WB_DRAFT_ID), buildArgs(weiboDraftId));
    }

    public synchronized int getDraftCount() {
        // Counts by running the full ordered query and taking the cursor's row count.
        Cursor cursor = query(genWhere(), buildArgs(), Struct.WB_DRAFT_MTIME + " DESC");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public synchronized void clear(){
        delete(genWhere(),buildArgs());
    }

    public synchronized List<WeiboDraft> queryDraftList() {
        List<WeiboDraft> draftList = new ArrayList<>();
        Cursor cursor = query(genWhere(), buildArgs(), Struct.WB_DRAFT_MTIME + " DESC");
        // Registers IImageDeserializer so Gson can build values declared as the IImage interface,
        // which it cannot instantiate by itself.
        Gson gson = new GsonBuilder().registerTypeAdapter(IImage.class, new IImageDeserializer()).create();
        try {
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex(Struct.WB_DRAFT_JSON));
                WeiboDraft draft = gson.fromJson(json, WeiboDraft.class);

                String weiboJson = cursor.getString(cursor.getColumnIndex(Struct.WB_DRAFT_WB));
                // A null post column marks a plain draft, which is added without a post.
                if (weiboJson != null) {
                    try {
                        Weibo weibo = new Weibo(new JSONObject(weiboJson));
                        draft.setWeibo(weibo);
                    } catch (JSONException e) {
                        // Reposts and comments need their post; a draft whose post can't be
                        // rebuilt is skipped.
                        continue;
                    }
                }
                draftList.add(draft);
            }
        } finally {
            cursor.close();
        }
        return draftList;
    }


    public class Struct {
        public static final String TABLE_NAME = "t_wb_draft";
        public static final String WB_DRAFT_JSON = "json";
        public static final String WB_DRAFT_ID = "id";
        public static final String WB_DRAFT_MTIME = "mtime";
        public static final String WB_DRAFT_WB = "weibo";
    }
}
