/*
 * Caches employee contacts per company in t_employee for the current login. updateContactsCache
 * replaces a company's contacts wholesale: it deletes every row with that org_id, then inserts
 * each non-department node's employee inside a transaction, stamping org_id with the given company
 * id. getEmployeeList reads them back by org_id into Employee objects. genWhere and buildArgs add
 * the my_id condition, so reads and deletes touch only the current login's rows.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.OrgStructNode;

import java.util.ArrayList;
import java.util.List;

public class ContactDao extends BaseSQLiteStorageDao {
	private static ContactDao contactDao = new ContactDao();

	private ContactDao() {
		super(Struct.TABLE_NAME);
	}

	public static ContactDao getInstance() {
		return contactDao;
	}

	@Override
	protected void fillColumns(List<Column> columns) {
		super.fillColumns(columns);
		columns.add(new Column(Struct.USER_ID, "INTEGER"));
		columns.add(new Column(Struct.USER_CODE, "TEXT"));
		columns.add(new Column(Struct.USER_NAME, "TEXT"));
		columns.add(new Column(Struct.EMAIL, "TEXT"));
		columns.add(new Column(Struct.MOBILE, "TEXT"));
		columns.add(new Column(Struct.SEX, "INTEGER"));
		columns.add(new Column(Struct.FACE, "TEXT"));
		columns.add(new Column(Struct.USER_NAME_PY, "TEXT"));
		columns.add(new Column(Struct.DEPT_NAME, "TEXT"));
		columns.add(new Column(Struct.DEPT_ID, "INTEGER"));
		columns.add(new Column(Struct.ORG_ID, "INTEGER"));
	}

	/**
	 * Filters on org_id and the login id only. No ORDER BY is given, so rows come back in the
	 * table's default order.
	 */
	public synchronized List<Employee> getEmployeeList(int uid, int companyId) {
		List<Employee> emps = new ArrayList<Employee>();
		Cursor cursor = query(genWhere(Struct.ORG_ID), buildArgs(companyId), null);
		try {
			Employee emp;
			while (cursor.moveToNext()) {
				emp = new Employee();
				emp.setId(cursor.getInt(cursor.getColumnIndex(Struct.USER_ID)));
				emp.setCode(cursor.getString(cursor.getColumnIndex(Struct.USER_CODE)));
				emp.setName(cursor.getString(cursor.getColumnIndex(Struct.USER_NAME)));
				emp.setDeptId(cursor.getInt(cursor.getColumnIndex(Struct.DEPT_ID)));
				emp.setDeptName(cursor.getString(cursor.getColumnIndex(Struct.DEPT_NAME)));
				emp.setFace(cursor.getString(cursor.getColumnIndex(Struct.FACE)));
				emp.setUnamePy(cursor.getString(cursor.getColumnIndex(Struct.USER_NAME_PY)));
				emp.setCompanyId(cursor.getInt(cursor.getColumnIndex(Struct.ORG_ID)));
				emp.setMobile(cursor.getString(cursor.getColumnIndex(Struct.MOBILE)));
				emp.setEmail(cursor.getString(cursor.getColumnIndex(Struct.EMAIL)));
				emp.setSex(cursor.getInt(cursor.getColumnIndex(Struct.SEX)));
				emps.add(emp);
			}

		} finally {
			cursor.close();
		}

		return emps;
	}

	/**
	 * The delete runs before beginTransaction, so it is not part of the insert transaction. An
	 * empty node list leaves the company with no cached contacts.
	 */
	public synchronized void updateContactsCache(List<OrgStructNode> nodes, int uid, int companyId) {
		// 删除掉同公司的员工联系人
		deleteContactsByUidAndCompanyId(uid, companyId);
		// 开始事务
		beginTransaction();
		Employee emp;
		for (OrgStructNode node : nodes) {
			// Department nodes are skipped. An employee's department is kept only through dept_id
			// and dept_name.
			if (!node.isDepartment()) {// 如果是员工
				ContentValues empVal = new ContentValues();
				emp = node.getEmployee();
				empVal.put(Struct.USER_ID, emp.getId());
				empVal.put(Struct.USER_CODE, emp.getCode());
				empVal.put(Struct.USER_NAME, emp.getName());
				empVal.put(Struct.DEPT_ID, emp.getDeptId());
				empVal.put(Struct.DEPT_NAME, emp.getDeptName());
				empVal.put(Struct.EMAIL, emp.getEmail());
				empVal.put(Struct.MOBILE, emp.getMobile());
				// The face column is filled from getUserface here, but getEmployeeList reads it
				// back with setFace.
				empVal.put(Struct.FACE, emp.getUserface());
				empVal.put(Struct.USER_NAME_PY, emp.getUnamePy());
				empVal.put(Struct.SEX, emp.getSex());
				// org_id comes from the companyId argument rather than from the employee, so it
				// always matches the org_id whose rows were deleted above.
				empVal.put(Struct.ORG_ID, companyId);
				insert(empVal);
			}
		}
		endTransaction();
	}

	public synchronized void deleteOneEmp(int uid, int companyId) {
		// Removes one employee by company id and user id. genWhere and buildArgs each get two
		// values, so with my_id added there are three conditions.
		delete(genWhere(Struct.ORG_ID, Struct.USER_ID), buildArgs(companyId, uid));
	}

	/**
	 * Deletes by org_id and login only, which removes every employee of that company.
	 */
	public synchronized void deleteContactsByUidAndCompanyId(int uid, int companyId) {
		delete(genWhere(Struct.ORG_ID), buildArgs(companyId));
	}

	private class Struct {
		public static final String TABLE_NAME = "t_employee";
		public static final String USER_ID = "uid";
		public static final String ORG_ID = "org_id";
		public static final String USER_CODE = "code";
		public static final String USER_NAME = "user_name";
		public static final String USER_NAME_PY = "user_name_py";
		public static final String DEPT_ID = "dept_id";
		public static final String DEPT_NAME = "dept_name";
		public static final String EMAIL = "email";
		public static final String MOBILE = "mobile";
		public static final String SEX = "sex";
		public static final String FACE = "face";
	}
}
