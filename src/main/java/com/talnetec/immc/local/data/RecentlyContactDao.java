/*
 * Keeps the recently contacted users, one row per user id, holding the user as JSON and the time
 * of last contact in milliseconds. insertOrUpdate refreshes that time by updating the row for the
 * id, or inserts one when none matched. getContactList rebuilds users from the newest rows. The
 * user with id -10000 and users without a user name are skipped both when writing and when
 * reading.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近联系人表封装
 */
public class RecentlyContactDao extends BaseSQLiteStorageDao {
	private static RecentlyContactDao recentlyContactDao = new RecentlyContactDao();

	private RecentlyContactDao() {
		super(Struct.TABLE_NAME);
	}

	public static RecentlyContactDao getInstance() {
		return recentlyContactDao;
	}

	private class Struct {
		public static final String TABLE_NAME = "t_recent_contact";

		public static final String USER_ID = "uid";
		public static final String USER_JSON = "user_json";
		public static final String RC_MTIME = "rc_mtime";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		super.fillColumns(columns);
		columns.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.USER_JSON, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.RC_MTIME, "INTEGER"));
	}

	/**
	 * 获取近期联系人列表
	 */
	public synchronized List<User> getContactList() {
		List<User> userList = new ArrayList<User>();

		// 1.执行sql
		Cursor cursor = query(genWhere(), buildArgs(), Struct.RC_MTIME + " DESC", "0,20");
		try {
			while (cursor.moveToNext()) {
				// 2.解析数据，跳过"我的电脑"(-10000)和无用户名的记录
				try {
					cursor.getString(cursor.getColumnIndex(Struct.USER_JSON));
					JSONObject jo = new JSONObject(cursor.getString(cursor.getColumnIndex(Struct.USER_JSON)));
					User user = new User(jo, true);
					// A row whose JSON fails to parse is logged and skipped, and the loop carries
					// on with the next row.
					if (user.getId() == -10000 || StringUtil.isEmpty(user.getUserName())) {
						continue;
					}
					userList.add(user);
				} catch (JSONException e) {
					App.Logger.e("JSONException", "RecentlyContactSqlHelper=>getContactList", e);
				}
			}
		} finally {
			cursor.close();
		}

		return userList;
	}

	// 添加一条近期联系人
	public synchronized void insertOrUpdate(User user) {
		// A null user, id -10000, an empty user name or an empty face means nothing is written;
		// only the name check is repeated on read.
		if (user != null && user.getId() != -10000 && !StringUtil.isEmpty(user.getUserName()) && !StringUtil.isEmpty(user.getFace())) {
			ContentValues map = new ContentValues();
			map.put(Struct.USER_ID, user.getId());
			map.put(Struct.USER_JSON, user.toJsonString());
			map.put(Struct.RC_MTIME, System.currentTimeMillis());

			// 先尝试更新
			long result = update(map, genWhere(Struct.USER_ID), buildArgs(user.getId()));
			// 更新未成功表示不存在
			if (result <= 0) {
				insert(map);
			}
		}
	}

	// 删除一条近期联系人
	public synchronized void delete(User user) {
		// The user must not be null; every row with its id is removed.
		delete(genWhere(Struct.USER_ID), buildArgs(user.getId()));
	}
}
