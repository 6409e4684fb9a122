/*
 * Caches the app list in t_app, keyed by app_id, with each row holding the app as JSON plus an
 * added_status of 1 or 0 for whether it is on the home screen. Reads parse the JSON with Gson and
 * take the home flag from the column where they set it. getMyItem and getNativeAppAliasList filter
 * the full list down to type-1 apps. Writes update by app id and insert when nothing matched, and
 * the list versions run inside one transaction.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.model.ZyApp;

import java.util.ArrayList;
import java.util.List;

public class ZyAppDao extends BaseSQLiteStorageDao {
    private ZyAppDao() {
        super(Struct.TABLE_NAME);
    }

    /**
     * Eagerly created singleton, so every synchronized method locks on this one instance.
     */
    private static ZyAppDao zyAppDao = new ZyAppDao();

    public static ZyAppDao getInstance() {
        return zyAppDao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
        super.fillColumns(columns);
        columns.add(new SQLiteStorageManager.Column(Struct.APP_ID, "TEXT"));
        columns.add(new SQLiteStorageManager.Column(Struct.APP_JSON, "TEXT"));
        columns.add(new SQLiteStorageManager.Column(Struct.APP_ADDED_TO_HOME, "INTEGER"));
        columns.add(new SQLiteStorageManager.Column(Struct.MTIME, "INTEGER"));
    }


    /**
     * 获取所有app
     */
    public synchronized List<ZyApp> getAllApps() {
        List<ZyApp> orgApps = new ArrayList<>();
        Cursor cursor = query(genWhere(), buildArgs(), null);
        // A fresh Gson with default settings is built on each call to parse app_json into ZyApp.
        Gson gson = new GsonBuilder().create();
        try {
            while (cursor.moveToNext()) {
                ZyApp app = gson.fromJson(cursor.getString(cursor
                        .getColumnIndex(Struct.APP_JSON)), ZyApp.class);
                // Replaces the flag parsed from JSON with the added_status column.
                app.setAddedToHome(cursor.getInt(cursor.getColumnIndex(Struct.APP_ADDED_TO_HOME)) == 1);
                orgApps.add(app);
            }
        } finally {
            cursor.close();
        }
        return orgApps;
    }

    /**
     * 获取已经添加到首页的app
     */
    public synchronized List<ZyApp> getAddedApps() {
        List<ZyApp> orgApps = new ArrayList<>();
        // Only rows with added_status 1; each of these apps is also marked selected below.
        Cursor cursor = query(genWhere(Struct.APP_ADDED_TO_HOME), buildArgs(1), null);
        Gson gson = new GsonBuilder().create();
        try {
            while (cursor.moveToNext()) {
                ZyApp app = gson.fromJson(cursor.getString(cursor
                        .getColumnIndex(Struct.APP_JSON)), ZyApp.class);

                app.setAddedToHome(true);
                app.setSelected(true);
                orgApps.add(app);
            }
        } finally {
            cursor.close();
        }
        return orgApps;
    }

    /**
     * 获取未添加到首页的app
     */
    public synchronized List<ZyApp> getUnAddedApps() {
        List<ZyApp> orgApps = new ArrayList<>();
        // Rows with added_status 0; unlike getAllApps, the home flag is left as the JSON had it.
        Cursor cursor = query(genWhere(Struct.APP_ADDED_TO_HOME), buildArgs(0), null);
        Gson gson = new GsonBuilder().create();
        try {
            while (cursor.moveToNext()) {
                ZyApp app = gson.fromJson(cursor.getString(cursor
                        .getColumnIndex(Struct.APP_JSON)), ZyApp.class);
                orgApps.add(app);
            }
        } finally {
            cursor.close();
        }
        return orgApps;
    }

    /**
     * 创建或更新app列表
     */
    public synchronized void insertOrUpdateApps(List<ZyApp> donetList) {
        beginTransaction();
        for (ZyApp donet : donetList) {
            ContentValues values = new ContentValues();
            values.put(Struct.APP_ID, donet.getId());
            values.put(Struct.APP_ADDED_TO_HOME, donet.isAddedToHome() ? 1 : 0);
            values.put(Struct.APP_JSON, donet.toJsonString());
            // Zero rows changed means the app is not cached yet, so it is inserted; the mtime
            // column is not written by this method.
            int result = update(values, genWhere(Struct.APP_ID), buildArgs(donet.getId()));
            if (result <= 0) {
                insert(values);
            }
        }
        endTransaction();
    }

    /**
     * 创建或更新某一个app
     */
    public synchronized void insertOrUpdateOneApp(ZyApp donet) {
        ContentValues values = new ContentValues();
        values.put(Struct.APP_ID, donet.getId());
        values.put(Struct.APP_ADDED_TO_HOME, donet.isAddedToHome() ? 1 : 0);
        values.put(Struct.APP_JSON, donet.toJsonString());
        int result = update(values, genWhere(Struct.APP_ID), buildArgs(donet.getId()));
        if (result <= 0) {
            insert(values);
        }
    }

    public synchronized void deleteApps(List<ZyApp> delAppList) {
        beginTransaction();
        for (ZyApp app : delAppList) {
            // One delete per app id, all inside the single transaction opened above.
            delete(genWhere(Struct.APP_ID), (buildArgs(app.getId())));
        }
        endTransaction();
    }

    public synchronized void deleteOneApp(ZyApp delApp) {
        delete(genWhere(Struct.APP_ID), (buildArgs(delApp.getId())));
    }

    public synchronized long getAppCount() {
        int count = 0;
        int myUid = App.getCurrentUser().getId();
        // Counts rows whose my_id equals the current user's id, concatenated into the SQL text;
        // needs a current user, and the int count is widened to long on return.
        Cursor cursor = rawQuery("SELECT COUNT(*) FROM " + tableName + " where my_id=" + myUid, null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    public synchronized void clear() {
        delete(genWhere(), buildArgs());
    }

    /**
     * Keeps, in input order, the aliases that match a cached app. Each alias is set on one reused
     * type-1 probe and tested with List.contains, so the match depends on ZyApp.equals. Duplicate
     * aliases in the input stay duplicated.
     */
    public synchronized List<String> getMyItem(List<String> addedApps) {
        List<String> tmpAppList = new ArrayList<>();
        List<ZyApp> dbApps = getAllApps();
        ZyApp tmpZyApp = new ZyApp();
        tmpZyApp.setType(1);
        for (String str : addedApps) {
            tmpZyApp.setAppAlias(str);
            // 假如在数据库中没有，则不添加
            if (dbApps.contains(tmpZyApp)) {
                tmpAppList.add(str);
            }
        }
        return tmpAppList;
    }

    /**
     * 获取原生 App 的别名列表
     */
    public synchronized List<String> getNativeAppAliasList() {
        List<String> nactiveAppList = new ArrayList<>();
        List<ZyApp> tmpApps = getAllApps();
        for (ZyApp app : tmpApps) {
            // Only type-1 apps contribute their alias, the same type getMyItem sets on its probe.
            if (app.getType() == 1) {
                nactiveAppList.add(app.getAppAlias());
            }
        }
        return nactiveAppList;
    }

    public class Struct {
        public static final String TABLE_NAME = "t_app";
        public static final String APP_ID = "app_id";
        public static final String APP_JSON = "app_json";
        public static final String APP_ADDED_TO_HOME = "added_status";
        public static final String MTIME = "mtime";
    }
}
