/*
 * Caches newsfeed channels in the t_newsfeed_channel table, one row per channel id, holding the
 * channel's JSON and whether it has been added, as 1 or 0. Readers decode the JSON with a plain
 * Gson; the full and added lists set the added flag from the stored state. Writers update by
 * channel id and insert when no row matched. The shared instance's public methods are
 * synchronized, so calls from different threads run one at a time.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.ui.newsfeed.model.NewsfeedChannel;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedChannelDao extends BaseSQLiteStorageDao {

    private static NewsfeedChannelDao newsfeedChannelDao = new NewsfeedChannelDao();

    private NewsfeedChannelDao() {
        super(Struct.TABLE_NAME);
    }

    public static NewsfeedChannelDao getInstance() {
        return newsfeedChannelDao;
    }

    private class Struct {
        public static final String TABLE_NAME = "t_newsfeed_channel";
        public static final String CHANNEL_ID = "channel_id";
        /**
         * Stored as 1 for added and 0 for not added, and matched against the strings "1" and "0"
         * in the queries below.
         */
        public static final String ADDED_STATE = "added_state";
        public static final String CHANNEL_JSON = "channel_json";
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> columnList) {
        // 一定要调用父类的方法
        super.fillColumns(columnList);

        columnList.add(new SQLiteStorageManager.Column(Struct.CHANNEL_ID, "INTEGER"));
        columnList.add(new SQLiteStorageManager.Column(Struct.ADDED_STATE, "INTEGER"));
        columnList.add(new SQLiteStorageManager.Column(Struct.CHANNEL_JSON, "TEXT"));
    }

    /**
     * 获取所有的频道信息列表
     */
    public synchronized List<NewsfeedChannel> getAllChannel() {
        List<NewsfeedChannel> channelList = new ArrayList<NewsfeedChannel>();

        // A null order means rows come back in whatever order SQLite returns them.
        Cursor cursor = query(genWhere(), buildArgs(), null);
        Gson gson = new GsonBuilder().create();
        try {
            while (cursor.moveToNext()) {
                NewsfeedChannel channel = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.CHANNEL_JSON)),
                        NewsfeedChannel.class);
                // The column, not the JSON, decides the flag: a stored 1 gives true, and any other
                // value gives false.
                channel.setHasAdded(cursor.getInt(cursor.getColumnIndex(Struct.ADDED_STATE)) == 1);
                channelList.add(channel);
            }
        } finally {
            cursor.close();
        }
        return channelList;
    }

    /**
     * 获取已添加的频道信息列表
     */
    public synchronized List<NewsfeedChannel> getAddedChannels() {
        List<NewsfeedChannel> addedChannels = new ArrayList<NewsfeedChannel>();

        // Only rows with added_state 1; each channel is marked added regardless of its JSON.
        Cursor cursor = query(genWhere(Struct.ADDED_STATE), buildArgs("1"), null);
        Gson gson = new GsonBuilder().create();
        try {
            while (cursor.moveToNext()) {
                NewsfeedChannel channel = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.CHANNEL_JSON)),
                        NewsfeedChannel.class);
                channel.setHasAdded(true);
                addedChannels.add(channel);
            }
        } finally {
            cursor.close();
        }
        return addedChannels;
    }

    /**
     * 获取未添加的频道信息列表
     */
    public synchronized List<NewsfeedChannel> getUnAddedChannels() {
        List<NewsfeedChannel> unAddedChannels = new ArrayList<NewsfeedChannel>();

        // Rows with added_state 0; the added flag is left as the JSON decoded it.
        Cursor cursor = query(genWhere(Struct.ADDED_STATE), buildArgs("0"), null);
        Gson gson = new GsonBuilder().create();
        try {
            while (cursor.moveToNext()) {
                NewsfeedChannel channel = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.CHANNEL_JSON)),
                        NewsfeedChannel.class);
                unAddedChannels.add(channel);
            }
        } finally {
            cursor.close();
        }
        return unAddedChannels;
    }

    /**
     * 保存频道信息列表
     *
     * @param channels 频道信息，支持已添加频道和未添加频道
     */
    public synchronized void insertOrUpdateChannels(List<NewsfeedChannel> channels) {
        // All channels are written in one transaction; a channel already stored under the same id
        // has its state and JSON replaced, so a channel can move between the added and unadded
        // lists.
        beginTransaction();
        for (NewsfeedChannel channel : channels) {
            ContentValues map = new ContentValues();
            map.put(Struct.CHANNEL_ID, channel.getId());
            map.put(Struct.ADDED_STATE, channel.hasAdded() ? 1 : 0);
            map.put(Struct.CHANNEL_JSON, channel.toJsonString());
            int result = update(map, genWhere(Struct.CHANNEL_ID), buildArgs(channel.getId()));
            if (result <= 0) {
                insert(map);
            }
        }
        endTransaction();
    }

    /**
     * Single-channel upsert without a transaction.
     */
    public synchronized void insertOrUpdateOneChannel(NewsfeedChannel channel) {
        ContentValues map = new ContentValues();
        map.put(Struct.CHANNEL_ID, channel.getId());
        map.put(Struct.ADDED_STATE, channel.hasAdded() ? 1 : 0);
        map.put(Struct.CHANNEL_JSON, channel.toJsonString());
        int result = update(map, genWhere(Struct.CHANNEL_ID), buildArgs(channel.getId()));
        if (result <= 0) {
            insert(map);
        }
    }

    /**
     * 从本地数据库删除传入的频道
     *
     * @param channels 频道信息
     */
    public synchronized void deleteChannels(List<NewsfeedChannel> channels) {
        // Deletes each channel by id inside one transaction; an id with no row deletes nothing.
        beginTransaction();
        for (NewsfeedChannel channel : channels) {
            delete(genWhere(Struct.CHANNEL_ID), buildArgs(channel.getId()));
        }

        endTransaction();
    }

    public synchronized void deleteOneChannel(NewsfeedChannel channel) {
        delete(genWhere(Struct.CHANNEL_ID), buildArgs(channel.getId()));
    }

    /**
     * 判断是否有频道存储在数据库，大于0有，0没有
     */
    public synchronized long getChannelCount() {
        int count = 0;
        int myUid = App.getCurrentUser().getId();
        // Counts with raw SQL over the inherited tableName, limited to the current user through
        // my_id; the int count is widened to long on return, and 0 means nothing is cached.
        String sql = "SELECT COUNT(*) FROM " + tableName + " where my_id=" + myUid;
        Cursor cursor = rawQuery(sql, null);
        try {
            // COUNT(*) without GROUP BY returns one row, so the starting 0 is returned only when
            // no row comes back.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * 清空所有缓存
     */
    public synchronized void clear() {
        delete(genWhere(), buildArgs());
    }

    public synchronized void clearAllAddedChannels() {
        // Removes only added channels and leaves unadded ones cached.
        delete(genWhere(Struct.ADDED_STATE), buildArgs("1"));
    }

}
