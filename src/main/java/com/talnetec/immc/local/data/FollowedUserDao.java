/*
 * Caches the users the current account follows in a local SQLite table, one row per user with id,
 * code, name, contact details, face, pinyin name, sex, and department and organization fields. One
 * shared instance serves all callers, and every public method is synchronized on it, so reads and
 * writes through it do not interleave. updateFollowedUserCache replaces the whole cached list from
 * org-structure nodes. addFollowedUser upserts a single user, deleteFollowedUserByUId removes one,
 * and getEmployeeList maps the stored rows back into Employee objects.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.OrgStructNode;
import com.talnetec.immc.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的用户table
 * 
 */
public class FollowedUserDao extends BaseSQLiteStorageDao {
	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance
	 * handed out by getInstance.
	 */
	private static FollowedUserDao followedUserDao = new FollowedUserDao();

	private FollowedUserDao() {
		super(Struct.TABLE_NAME);
	}

	public static FollowedUserDao getInstance() {
		return followedUserDao;
	}

	/**
	 * Column names for t_followed_user; fillColumns, the cursor reads and the ContentValues writes
	 * all use these names, so a rename here changes the schema and every read and write together.
	 */
	private class Struct {
		public static final String TABLE_NAME = "t_followed_user";
		public static final String USER_ID = "uid";
		public static final String SEX = "sex";
		public static final String USER_NAME = "user_name";
		public static final String EMAIL = "email";
		public static final String MOBILE = "mobile";
		public static final String USER_CODE = "code";
		public static final String FACE = "face";
		public static final String USER_NAME_PY = "user_name_py";
		public static final String DEPT_NAME = "dept_name";
		public static final String DEPT_ID = "dept_id";
		public static final String ORG_ID = "org_id";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		// The base columns are registered first, and this table's own columns are appended after
		// them.
		super.fillColumns(columns);
		columns.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.USER_CODE, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.USER_NAME, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.EMAIL, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.MOBILE, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.SEX, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.FACE, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.USER_NAME_PY, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.DEPT_NAME, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.DEPT_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.ORG_ID, "INTEGER"));
	}

	public synchronized List<Employee> getEmployeeList() {
		List<Employee> emps = new ArrayList<Employee>();
		// No sort order is passed, so rows come back in whatever order SQLite yields them; an
		// empty table gives an empty list, not null.
		Cursor cursor = query(genWhere(), buildArgs(), null);
		try {
			while (cursor.moveToNext()) {
				Employee emp = new Employee();
				emp.setId(cursor.getInt(cursor.getColumnIndex(Struct.USER_ID)));
				emp.setCode(cursor.getString(cursor
						.getColumnIndex(Struct.USER_CODE)));
				emp.setName(cursor.getString(cursor
						.getColumnIndex(Struct.USER_NAME)));
				emp.setDeptId(cursor.getInt(cursor
						.getColumnIndex(Struct.DEPT_ID)));
				emp.setDeptName(cursor.getString(cursor
						.getColumnIndex(Struct.DEPT_NAME)));
				emp.setFace(cursor.getString(cursor.getColumnIndex(Struct.FACE)));
				emp.setUnamePy(cursor.getString(cursor
						.getColumnIndex(Struct.USER_NAME_PY)));
				emp.setCompanyId(cursor.getInt(cursor
						.getColumnIndex(Struct.ORG_ID)));
				emp.setMobile(cursor.getString(cursor
						.getColumnIndex(Struct.MOBILE)));
				emp.setEmail(cursor.getString(cursor
						.getColumnIndex(Struct.EMAIL)));
				emp.setSex(cursor.getInt(cursor.getColumnIndex(Struct.SEX)));
				emps.add(emp);
			}
		} finally {
			// Closing in finally releases the cursor even when a column lookup or getter throws
			// partway through the loop.
			cursor.close();
		}

		return emps;
	}

	public synchronized void updateFollowedUserCache(List<OrgStructNode> nodes) {
		// Rows matched by the base filter are removed before inserting, so the given list fully
		// replaces the cache; an empty list leaves the cache empty.
		clearByLoginUId();

		beginTransaction();
		for (OrgStructNode node : nodes) {
			ContentValues empVal = new ContentValues();
			// Each node must carry an employee, since its fields are read with no null check.
			Employee emp = node.getEmployee();
			empVal.put(Struct.USER_ID, emp.getId());
			empVal.put(Struct.USER_CODE, emp.getCode());
			empVal.put(Struct.USER_NAME, emp.getName());
			empVal.put(Struct.DEPT_ID, emp.getDeptId());
			empVal.put(Struct.DEPT_NAME, emp.getDeptName());
			empVal.put(Struct.EMAIL, emp.getEmail());
			empVal.put(Struct.MOBILE, emp.getMobile());
			// DEPT_ID, DEPT_NAME, ORG_ID and the other fields are written here, so rows from this
			// path read back the employee's company id.
			empVal.put(Struct.ORG_ID, emp.getCompanyId());
			// The face column is filled from getUserface here, while addFollowedUser fills it from
			// the User's getFace.
			empVal.put(Struct.FACE, emp.getUserface());
			empVal.put(Struct.USER_NAME_PY, emp.getUnamePy());
			empVal.put(Struct.SEX, emp.getSex());
			insert(empVal);
		}
		endTransaction();

	}

	private synchronized void clearByLoginUId() {
		// Deletes every row matched by the base where clause, with no extra condition.
		delete(genWhere(), buildArgs());
	}

	public synchronized void deleteFollowedUserByUId(int uid) {
		// Removes only rows whose uid equals the given id, within the base filter; an unknown id
		// deletes nothing.
		delete(genWhere(Struct.USER_ID), buildArgs(uid));
	}

	public synchronized void addFollowedUser(User followedUser) {
		ContentValues val = new ContentValues();
		val.put(Struct.USER_ID, followedUser.getId());
		val.put(Struct.USER_CODE, followedUser.getCode());
		val.put(Struct.USER_NAME, followedUser.getUserName());
		val.put(Struct.EMAIL, followedUser.getEmail());
		val.put(Struct.MOBILE, followedUser.getPhoneNumber());
		val.put(Struct.FACE, followedUser.getFace());
		val.put(Struct.USER_NAME_PY, followedUser.getPinYin());
		val.put(Struct.SEX, followedUser.getSex());
		// Upsert: the row for this uid is updated in place, and a new row is inserted only when no
		// row changed. Department and organization columns are not put in val, so an update keeps
		// their previous values and an insert leaves them empty.
		int update = update(val, genWhere(Struct.USER_ID),
				buildArgs(followedUser.getId()));
		if (update <= 0) {
			insert(val);
		}
	}
}
