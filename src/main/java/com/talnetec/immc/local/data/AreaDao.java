/*
 * Keeps the area table of parent-linked places: initArea fills it by running a SQL script read
 * from the app's assets, and getCities lists the rows whose pid equals a given id, with
 * getProvinces asking for pid 0 as the top level. The table also gets the my_id column from
 * BaseSQLiteStorageDao, but the lookup here filters on pid alone. One shared instance is built
 * when the class loads, so the App context must already exist by then.
 */
package com.talnetec.immc.local.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnetec.immc.App;
import com.talnetec.immc.model.Area;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AreaDao extends BaseSQLiteStorageDao {
	private static AreaDao areaDao = new AreaDao();
	private class Struct {
		public static final String TABLE_NAME = "area";
		public static final String AREA_ID = "id";
		public static final String AREA_PARENT_ID = "pid";
		public static final String AREA_NAME = "name";
	}

	private AreaDao() {
		super(Struct.TABLE_NAME);
	}

	public static AreaDao getInstance() {
		return areaDao;
	}

	@Override
	protected void fillColumns(List<Column> columns) {
		super.fillColumns(columns);
		columns.add(new Column(Struct.AREA_ID, "INTEGER"));
		columns.add(new Column(Struct.AREA_PARENT_ID, "INTEGER"));
		columns.add(new Column(Struct.AREA_NAME, "TEXT"));
	}

	/**
	 * Works on the database passed in rather than on this DAO's own helper, and logs the elapsed
	 * milliseconds of reading the script plus executing it.
	 */
	public void initArea(SQLiteDatabase db) {
		long start = System.currentTimeMillis();
		try {
			String sql = readAreaSql("area.sql");
			insertAreaTable(db, sql);
		} catch (IOException e) {
		}
		long end = System.currentTimeMillis();
		App.Logger.e("insert duration", end - start + "");
	}

	private String readAreaSql(String fileName) throws IOException {
		InputStream is = App.getAppContext().getAssets().open(fileName, 0);
		try {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the asset in 4096-byte chunks until read returns 0 or -1. The collected bytes
			// become a String in the platform default charset.
			while (true) {
				int len = is.read(buf);
				if (len > 0) {
					result.write(buf, 0, len);
				} else {
					break;
				}
			}
			return new String(result.toByteArray());
		} finally {
			is.close();
		}
	}

	private void insertAreaTable(SQLiteDatabase db, String sql) {
		App.Logger.e("db is open", db.isOpen() + "");
		db.execSQL(sql);
	}

	public List<Area> getProvinces() {
		return getCities(0);
	}

	public synchronized List<Area> getCities(int provinceId) {
		List<Area> cities = new ArrayList<Area>();
		// area.sql's rows belong to no login: no my_id filter (genWhere/buildArgs would add one)
		Cursor cursor = query(Struct.AREA_PARENT_ID + "=?", new String[] { String.valueOf(provinceId) }, null);
		try {
			Area city;
			while (cursor.moveToNext()) {
				city = new Area();
				city.setId(cursor.getInt(cursor.getColumnIndex(Struct.AREA_ID)));
				city.setParentId(cursor.getInt(cursor.getColumnIndex(Struct.AREA_PARENT_ID)));
				city.setName(cursor.getString(cursor.getColumnIndex(Struct.AREA_NAME)));
				cities.add(city);
			}
		} finally {
			cursor.close();
		}
		return cities;
	}
}
