/*
 * Caches newsfeed items per channel in the t_newsfeed table; each row holds a newsfeed's JSON with
 * its channel id and newsfeed id. Reads select by channel and decode each row into a Newsfeed,
 * returned as BaseModel. Writes upsert by newsfeed id in one transaction, and a channel's rows can
 * be dropped together.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.newsfeed.model.Newsfeed;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedDao extends BaseSQLiteStorageDao {

    private static NewsfeedDao newsfeedDao = new NewsfeedDao();

    private NewsfeedDao() {
        super(Struct.TABLE_NAME);
    }

    public static NewsfeedDao getInstance() {
        return newsfeedDao;
    }

    private class Struct {
        public static final String TABLE_NAME = "t_newsfeed";
        public static final String CHANNEL_ID = "channel_id";
        public static final String NEWSFEED_ID = "newsfeed_id";
        public static final String NEWSFEED_JSON = "newsfeed_json";
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> columnList) {
        // 一定要调用父类的方法
        super.fillColumns(columnList);

        columnList.add(new SQLiteStorageManager.Column(Struct.CHANNEL_ID, "INTEGER"));
        columnList.add(new SQLiteStorageManager.Column(Struct.NEWSFEED_ID, "INTEGER"));
        columnList.add(new SQLiteStorageManager.Column(Struct.NEWSFEED_JSON, "TEXT"));
    }

    /**
     * 获取某个新鲜事频道的所有信息列表
     */
    public synchronized List<BaseModel> getAllNewsfeeds(int channelId) {
        List<BaseModel> baseModels = new ArrayList<BaseModel>();

        // No ordering is given, so items come back in SQLite's order rather than by any time
        // field.
        Cursor cursor = query(genWhere(Struct.CHANNEL_ID), buildArgs(channelId), null);
        Gson gson = new GsonBuilder().create();
        try {
            while (cursor.moveToNext()) {
                Newsfeed newsfeed = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.NEWSFEED_JSON)),
                        Newsfeed.class);
                baseModels.add(newsfeed);
            }
        } finally {
            cursor.close();
        }
        return baseModels;
    }

    /**
     * 保存获取的各频道新鲜事信息的列表
     *
     * @param channelId 频道id
     * @param baseModels 新鲜事信息
     */
    public synchronized void insertOrUpdateNewsfeeds(int channelId, List<BaseModel> baseModels) {
        beginTransaction();
        for (BaseModel baseModel : baseModels) {
            // Every element must be a Newsfeed; any other BaseModel throws ClassCastException
            // here.
            Newsfeed newsfeed = (Newsfeed) baseModel;
            ContentValues map = new ContentValues();
            map.put(Struct.CHANNEL_ID, channelId);
            map.put(Struct.NEWSFEED_JSON, newsfeed.toJsonString());
            map.put(Struct.NEWSFEED_ID, newsfeed.getId());
            // Rows are matched by newsfeed id alone, so saving an item that is stored under
            // another channel overwrites that row and moves it to channelId.
            int result = update(map, genWhere(Struct.NEWSFEED_ID), buildArgs(newsfeed.getId()));
            if (result <= 0) {
                insert(map);
            }
        }
        endTransaction();
    }

    public synchronized void deleteNewsfeeds(int channelId) {
        // Removes every cached item of the channel.
        delete(genWhere(Struct.CHANNEL_ID), buildArgs(channelId));
    }

}
