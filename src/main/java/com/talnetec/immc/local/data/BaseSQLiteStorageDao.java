/*
 * Base for every table DAO here. Each table gains a my_id column, and every insert is stamped with
 * the current user's id. genWhere and buildArgs each append my_id and that id as the last
 * condition and the last argument, which keeps one login's rows apart from another's.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.content.Context;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.talnetec.immc.App;
import com.talnetec.immc.R;

import java.util.Arrays;
import java.util.List;

public class BaseSQLiteStorageDao extends SQLiteStorageManager {
	
	public static final int DEFAUT_COUNT = 20;

    /**
     * The database name and version are read from app resources when this class is first loaded.
     */
    private static final String DB_NAME = App.getAppContext().getResources().getString(R.string.db_name);
    private static final int DB_VERSION = App.getAppContext().getResources().getInteger(R.integer.db_version);
	
	public static final String LOGIN_ID = "my_id";

	public BaseSQLiteStorageDao(String tableName, Context context) {
		super(tableName, SQLiteStorageOpenHelper.getInstance(context, DB_NAME, null, DB_VERSION));
	}

	public BaseSQLiteStorageDao(String tableName) {
		this(tableName, App.getAppContext());
	}

	@Override
	protected void fillColumns(List<Column> columns) {
		super.fillColumns(columns);
		columns.add(new Column(LOGIN_ID, "INTEGER"));
	}

	@Override
	protected long insert(ContentValues values) {
		values.put(LOGIN_ID, App.getCurrentUser().getId());
		return super.insert(values);
	}

	@Override
	protected long insert(String tableName, ContentValues values) {
		values.put(LOGIN_ID, App.getCurrentUser().getId());
		return super.insert(tableName, values);
	}

	@Override
	protected String genWhere(String... columns) {
		// Callers must pass the same number of values to genWhere and to buildArgs so the
		// placeholders line up. For example, genWhere("serving_id") yields the columns
		// [serving_id, my_id], and buildArgs(7) yields [7, uid].
		int length = columns.length;
		columns = Arrays.copyOf(columns, length + 1);
		columns[length] = LOGIN_ID;
		return super.genWhere(columns);
	}

	@Override
	protected String[] buildArgs(Object... args) {
		int length = args.length;
		args = Arrays.copyOf(args, length + 1);
		args[length] = App.getCurrentUser().getId();
		return super.buildArgs(args);
	}
}
