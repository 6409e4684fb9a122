/*
 * Caches the signed-in user in one SQLite table. addUser writes the user's fields plus a full JSON
 * copy at login. getLoginedUser rebuilds a User from the first row's JSON, then takes the default
 * organisation and password from their own columns. updateUser rewrites the row whose uid matches,
 * and clearUser empties the table. addUser inserts without removing earlier rows, and
 * getLoginedUser only reads the first row the query returns.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.talnetec.immc.App;
import com.talnetec.immc.model.User;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDao extends BaseSQLiteStorageDao {
    /**
     * Column names for t_user; user_json holds the whole user, while the other columns hold single
     * fields next to it.
     */
    private class Struct {
        public static final String TABLE_NAME = "t_user";
        public static final String USER_ID = "uid";
        public static final String USER_NAME = "user_name";
        public static final String PASSWORD = "password";
        public static final String PROVINCE = "province";
        public static final String CITY = "city";
        public static final String LOCATION = "location";
        public static final String FACE = "face";
        public static final String MOBILE = "mobile";
        public static final String SEX = "sex";
        public static final String FANS_COUNT = "followers_count";
        public static final String FOLLOWED_COUNT = "followed_count";
        public static final String BIRTHDAY = "birthday";
        public static final String SIGNATURE = "signature";
        public static final String ORG_ID = "org_id";  //默认单位
        public static final String USER_JSON = "user_json";
    }

    /**
     * Eagerly created singleton behind a private constructor, so every caller shares this instance
     * and its synchronized methods lock on the same object.
     */
    private static UserDao userDao = new UserDao();

    private UserDao() {
        super(Struct.TABLE_NAME);
    }

    public static UserDao getInstance() {
        return userDao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
        // Calls the base class first, so its columns are added to the list before the user
        // columns.
        super.fillColumns(columns);
        columns.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.USER_NAME, "TEXT", false, false, null));
        columns.add(new SQLiteStorageManager.Column(Struct.PASSWORD, "TEXT"));
        columns.add(new SQLiteStorageManager.Column(Struct.PROVINCE, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.CITY, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.LOCATION, "TEXT"));
        columns.add(new SQLiteStorageManager.Column(Struct.FACE, "TEXT"));
        columns.add(new SQLiteStorageManager.Column(Struct.MOBILE, "TEXT"));
        columns.add(new SQLiteStorageManager.Column(Struct.SEX, "TEXT"));
        columns.add(new SQLiteStorageManager.Column(Struct.FANS_COUNT, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.FOLLOWED_COUNT, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.BIRTHDAY, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.SIGNATURE, "TEXT"));
        columns.add(new SQLiteStorageManager.Column(Struct.ORG_ID, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.USER_JSON, "TEXT"));
    }

    /**
     * 在登录时创建缓存数据
     */
    public synchronized void addUser(User user) {
        ContentValues map = new ContentValues();
        map.put(Struct.USER_ID, user.getId());
        map.put(Struct.USER_NAME, user.getUserName());
        map.put(Struct.ORG_ID, user.getDefaultOrgId());
        map.put(Struct.PROVINCE, user.getProvince());
        map.put(Struct.PASSWORD, user.getPassword());
        map.put(Struct.CITY, user.getCity());
        map.put(Struct.LOCATION, user.getLocation());
        map.put(Struct.FACE, user.getFace());
        map.put(Struct.SEX, user.getSex());
        map.put(Struct.MOBILE, user.getPhoneNumber());
        map.put(Struct.FANS_COUNT, user.getFollowerCount());
        map.put(Struct.FOLLOWED_COUNT, user.getFollowingCount());
        map.put(Struct.BIRTHDAY, user.getBirthday());
        map.put(Struct.SIGNATURE, user.getMood());
        // This JSON is what getLoginedUser parses back, so on reload every field comes from
        // toJsonString except org id and password, which are read from their own columns.
        map.put(Struct.USER_JSON, user.toJsonString());
        App.Logger.d("create cache:user json", user.toJsonString());
        insert(map);
    }

    /**
     * 读取缓存，设置User属性
     */
    public synchronized User getLoginedUser() {
        User user = null;
        // No selection, so every row is returned; only the first one is turned into a User.
        Cursor cursor = query(null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    JSONObject userJson = new JSONObject(
                            cursor.getString(cursor
                                    .getColumnIndex(Struct.USER_JSON)));
                    user = new User(userJson, true);
                    // Org id and password override whatever the parsed JSON held, and
                    // setDefaultOrganization runs only after the org id has been set.
                    user.setDefaultOrgId(cursor.getInt(cursor
                            .getColumnIndex(Struct.ORG_ID)));
                    user.setPassword(cursor.getString(cursor.getColumnIndex(Struct.PASSWORD)));
                    user.setDefaultOrganization();
                } catch (JSONException e) {
                    // A malformed JSON column gives null, the same result as an empty table.
                    user = null;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * 更新缓存(cache)
     */
    public synchronized void updateUser(User u) {
        // Province and mobile are not put here, so those columns keep their addUser values even
        // though user_json is rewritten in full.
        ContentValues map = new ContentValues();
        map.put(Struct.USER_NAME, u.getUserName());
        map.put(Struct.ORG_ID, u.getDefaultOrgId());
        map.put(Struct.CITY, u.getCity());
        map.put(Struct.LOCATION, u.getLocation());
        map.put(Struct.FACE, u.getFace());
        map.put(Struct.PASSWORD, u.getPassword());
        map.put(Struct.SEX, u.getSex());
        map.put(Struct.FANS_COUNT, u.getFollowerCount());
        map.put(Struct.FOLLOWED_COUNT, u.getFollowingCount());
        map.put(Struct.BIRTHDAY, u.getBirthday());
        map.put(Struct.SIGNATURE, u.getMood());
        map.put(Struct.USER_JSON, u.toJsonString());
        // The uid is appended to the clause text with no bound arguments; if no row has that uid,
        // nothing changes and no row is inserted.
        update(map, Struct.USER_ID + "= " + u.getId(), null);
    }

    public synchronized void clearUser() {
        // A null selection removes every row, so getLoginedUser returns null until addUser runs
        // again.
        delete(null, null);
    }
}
