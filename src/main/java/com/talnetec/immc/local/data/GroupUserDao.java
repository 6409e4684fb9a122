/*
 * Caches the members of work groups locally, one row per member per group, tagged with the group
 * id. updateGroupUserCache replaces one group's members as a whole, and getGroupMemberList reads
 * them back as Employee objects. Each public method is synchronized on the single shared instance.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作小组成员 table
 * 
 */
public class GroupUserDao extends BaseSQLiteStorageDao {
	private static GroupUserDao groupUserDao = new GroupUserDao();

	private GroupUserDao() {
		super(Struct.TABLE_NAME);
	}

	public static GroupUserDao getInstance() {
		return groupUserDao;
	}

	private class Struct {
		public static final String TABLE_NAME = "t_group_member";
		public static final String USER_ID = "uid";
		public static final String USER_NAME = "user_name";
		public static final String USER_NAME_PY = "user_name_py";
		public static final String MOBILE = "mobile";
		public static final String EMAIL = "email";
		public static final String SEX = "sex";
		public static final String FACE = "face";
		public static final String GROUP_ID = "group_id";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		super.fillColumns(columns);
		columns.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.USER_NAME, "TEXT", false, true, null));
		columns.add(new SQLiteStorageManager.Column(Struct.USER_NAME_PY, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.FACE, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.EMAIL, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.MOBILE, "TEXT"));
		// Sex is declared TEXT here, while it is written from user.getSex() and read back with
		// cursor.getInt.
		columns.add(new SQLiteStorageManager.Column(Struct.SEX, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.GROUP_ID, "INTEGER"));
	}

	public synchronized List<Employee> getGroupMemberList(int groupId) {
		List<Employee> emps = new ArrayList<Employee>();
		// Only rows for the given group are selected. Code, department and company are not stored
		// in this table, so those Employee fields keep their defaults.
		Cursor cursor = query(genWhere(Struct.GROUP_ID), buildArgs(groupId),
				null);
		try {
			while (cursor.moveToNext()) {
				Employee emp = new Employee();
				emp.setId(cursor.getInt(cursor.getColumnIndex(Struct.USER_ID)));
				emp.setName(cursor.getString(cursor
						.getColumnIndex(Struct.USER_NAME)));
				emp.setFace(cursor.getString(cursor.getColumnIndex(Struct.FACE)));
				emp.setUnamePy(cursor.getString(cursor
						.getColumnIndex(Struct.USER_NAME_PY)));
				emp.setMobile(cursor.getString(cursor
						.getColumnIndex(Struct.MOBILE)));
				emp.setEmail(cursor.getString(cursor
						.getColumnIndex(Struct.EMAIL)));
				emp.setSex(cursor.getInt(cursor.getColumnIndex(Struct.SEX)));
				emps.add(emp);
			}
		} finally {
			cursor.close();
		}

		return emps;
	}

	/**
	 * 更新工作小组成员table
	 * 
	 * @param userList
	 * @param groupId
	 */
	public synchronized void updateGroupUserCache(List<User> userList,
			int groupId) {
		// This group's old members are deleted first, so the new list replaces them while other
		// groups' rows stay untouched. Every user is inserted without a uniqueness check, so a
		// user listed twice yields two rows.
		clearGroupUserCacheByGroupId(groupId);

		beginTransaction();

		for (User user : userList) {
			ContentValues val = new ContentValues();
			val.put(Struct.USER_ID, user.getId());
			val.put(Struct.USER_NAME, user.getUserName());
			val.put(Struct.EMAIL, user.getEmail());
			val.put(Struct.MOBILE, user.getPhoneNumber());
			val.put(Struct.FACE, user.getFace());
			val.put(Struct.USER_NAME_PY, user.getPinYin());
			val.put(Struct.SEX, user.getSex());
			// Tagging each row with the group id lets clearGroupUserCacheByGroupId and
			// getGroupMemberList select exactly this group's rows.
			val.put(Struct.GROUP_ID, groupId);
			insert(val);
		}
		endTransaction();
	}

	public synchronized void clearGroupUserCacheByGroupId(int groupId) {
		delete(genWhere(Struct.GROUP_ID), buildArgs(groupId));
	}

}
