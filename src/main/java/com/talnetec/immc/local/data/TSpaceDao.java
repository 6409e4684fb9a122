/*
 * Caches the user's tspaces, one row each with a text id, an added flag stored as 1 or 0, and the
 * tspace's JSON from toJsonString. All three readers parse that JSON with a plain Gson. They
 * differ in the filter on the added column and in whether they set the added state on the object.
 * Writers update by id and insert when nothing changed. The batch writer and batch delete each run
 * inside one transaction; getTspaceCount counts the current user's rows with raw SQL.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.ui.teaching.model.TSpace1;

import java.util.ArrayList;
import java.util.List;

public class TSpaceDao extends BaseSQLiteStorageDao {
	private static TSpaceDao tSpaceDao = new TSpaceDao();

	private TSpaceDao() {
		super(Struct.TABLE_NAME);
	}

	public static TSpaceDao getInstance() {
		return tSpaceDao;

	}

	@SuppressWarnings("unused")
	private class Struct {

		public static final String TABLE_NAME = "t_tspace";

		public static final String TSPACE_ID = "tspace_id";

		public static final String TSPACE_ADDED_STATE = "tspace_added_state";

		public static final String TSPACE_JSON = "tspace_json";

	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		super.fillColumns(columns);

		// The id column is TEXT, while the added state is the only INTEGER column here.
		columns.add(new SQLiteStorageManager.Column(Struct.TSPACE_ID, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.TSPACE_ADDED_STATE, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.TSPACE_JSON, "TEXT"));
	}


	public synchronized List<TSpace1> getAllTSpace() {

		List<TSpace1> tspaceList = new ArrayList<>();
		Cursor c = query(genWhere(), buildArgs(), null);

		Gson gson = new GsonBuilder().create();

		try {
			while (c.moveToNext()) {

				String json = c.getString(c.getColumnIndex(Struct.TSPACE_JSON));

				TSpace1 tspace = gson.fromJson(json, TSpace1.class);

				// A stored 1 becomes true; any other value, including 0, becomes false.
				tspace.setHasAdded(c.getInt(c.getColumnIndex(Struct.TSPACE_ADDED_STATE)) == 1 ? true : false);

				tspaceList.add(tspace);
			}
		} finally {
			c.close();
		}


		return tspaceList;
	}

	public synchronized List<TSpace1> getAddedTspaces() {

		List<TSpace1> tspaceList = new ArrayList<>();
		// The argument is the text "1", but it still matches the INTEGER column, because SQLite
		// applies the column's numeric affinity before comparing.
		Cursor c = query(genWhere(Struct.TSPACE_ADDED_STATE), buildArgs("1"), null);

		Gson gson = new GsonBuilder().create();

		try {
			while (c.moveToNext()) {

				String json = c.getString(c.getColumnIndex(Struct.TSPACE_JSON));

				TSpace1 tspace = gson.fromJson(json, TSpace1.class);

				// Every row here was selected with flag 1, so the column is not read again.
				tspace.setHasAdded(true);

				tspaceList.add(tspace);
			}
		} finally {
			c.close();
		}


		return tspaceList;
	}

	public synchronized List<TSpace1> getUnAddedTspaces() {

		List<TSpace1> tspaceList = new ArrayList<>();
		Cursor c = query(genWhere(Struct.TSPACE_ADDED_STATE), buildArgs("0"), null);

		Gson gson = new GsonBuilder().create();
		try {
			while (c.moveToNext()) {

				String json = c.getString(c.getColumnIndex(Struct.TSPACE_JSON));

				// Unlike the other two readers, this one never sets the added state from the
				// column; the object keeps whatever the JSON gave it.
				TSpace1 tspace = gson.fromJson(json, TSpace1.class);

				tspaceList.add(tspace);
			}
		} finally {
			c.close();
		}

		return tspaceList;
	}

	public synchronized void insertOrUpdatetspaces(List<TSpace1> tspaces) {

		beginTransaction();

		for (TSpace1 tspace : tspaces) {

			ContentValues values = new ContentValues();
			values.put(Struct.TSPACE_ID, tspace.getId()); //id
			values.put(Struct.TSPACE_ADDED_STATE, tspace.hasAdded() ? 1 : 0); //hasAdded
			// The JSON is written by toJsonString but read back through Gson.fromJson, so the two
			// formats have to stay compatible.
			values.put(Struct.TSPACE_JSON, tspace.toJsonString()); //json:tspace json字符串

			// Matches on the tspace id only; when no row changed, a new row is inserted with the
			// same values.
			long row = update(values, genWhere(Struct.TSPACE_ID), buildArgs(tspace.getId()));
			if (row <= 0) {
				insert(values);
			}
		}
		endTransaction();
	}

	public synchronized void insertOrUpdateOneTspace(TSpace1 tspace) {

		ContentValues values = new ContentValues();
		values.put(Struct.TSPACE_ID, tspace.getId()); //id
		values.put(Struct.TSPACE_ADDED_STATE, tspace.hasAdded() ? 1 : 0); //hasAdded
		values.put(Struct.TSPACE_JSON, tspace.toJsonString()); //json:tspace json字符串

		long row = update(values, genWhere(Struct.TSPACE_ID), buildArgs(tspace.getId()));
		if (row <= 0) {
			insert(values);
		}
	}

	/**
	 * Deletes each tspace by id, with all the deletes inside one transaction.
	 */
	public synchronized void deleteTspaces(List<TSpace1> tspaces) {

		beginTransaction();

		for (TSpace1 TSpace : tspaces) {

			delete(genWhere(Struct.TSPACE_ID), buildArgs(TSpace.getId()));
		}
		endTransaction();
	}

	public synchronized void deleteOneTspace(TSpace1 tspace) {

		delete(genWhere(Struct.TSPACE_ID), buildArgs(tspace.getId()));
	}

	public synchronized long getTspaceCount() {
		long count = 0;

		int myId = App.getCurrentUser().getId();

		// Counts every row of the user, both added and not added.
		String sql = "SELECT COUNT(*) FROM " + Struct.TABLE_NAME + " where my_id=" + myId;

		Cursor c = rawQuery(sql, null);

		try {
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
		} finally {
			c.close();
		}
		return count;
	}

	public synchronized void clear() { //删除自己的所有数据

		delete(genWhere(), buildArgs());
	}

	public synchronized void clearAllAddedtspaces() { //删除自己添加的tspace

		delete(genWhere(Struct.TSPACE_ADDED_STATE), buildArgs("1"));
	}
}
