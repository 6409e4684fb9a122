/*
 * Keeps a local history of mass-sent messages, storing each history's JSON, its id, its creation
 * time and a separate type data JSON in one row. addHistory inserts a row, deleteOnHistory removes
 * rows by id, and getHistoryList rebuilds all histories, oldest first.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MassSendHistory;

import java.util.ArrayList;
import java.util.List;

public class MassSendDao extends BaseSQLiteStorageDao {

	private MassSendDao() {
		super(Struct.TABLE_NAME);
	}

	private static MassSendDao massSendDao = new MassSendDao();

	public static MassSendDao getInstance() {
		return massSendDao;
	}

	private class Struct {
		public static final String TABLE_NAME = "t_mass_send_history";
		public static final String MASS_SEND_HISTORY_JSON = "mass_send_json";// json串
		public static final String CTIME = "ctime";

		public static final String MASS_SEND_HISTORY_ID = "mass_send_id";
		public static final String TYPE_DATA_JSON = "type_data_json";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		super.fillColumns(columns);
		columns.add(new SQLiteStorageManager.Column(Struct.MASS_SEND_HISTORY_JSON, "TEXT"));
		columns.add(new SQLiteStorageManager.Column(Struct.CTIME, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.MASS_SEND_HISTORY_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.TYPE_DATA_JSON, "TEXT"));
	}

	public synchronized void addHistory(MassSendHistory history) {
		ContentValues map = new ContentValues();
		// The history JSON and its type data JSON go into separate columns, and getHistoryList
		// recombines them on read.
		map.put(Struct.MASS_SEND_HISTORY_JSON, history.toJson());
		map.put(Struct.MASS_SEND_HISTORY_ID, history.getId());
		map.put(Struct.TYPE_DATA_JSON, history.getTypeDataJson());
		map.put(Struct.CTIME, history.getCtime());
		// Always inserts; nothing checks for an existing row with the same id, so adding one
		// history twice stores it twice.
		insert(map);
	}

	public synchronized void deleteOnHistory(MassSendHistory history) {
		// Removes every row whose mass_send_id equals this history's id.
		delete(genWhere(Struct.MASS_SEND_HISTORY_ID),
				buildArgs(history.getId()));
	}

	public synchronized List<BaseModel> getHistoryList() {
		List<BaseModel> bms = new ArrayList<BaseModel>();
		// Sorted by ctime ascending, so the oldest history comes first in the list.
		Cursor cursor = query(genWhere(), buildArgs(), Struct.CTIME + " ASC");
		try {
			Gson gson = new GsonBuilder().create();
			while (cursor.moveToNext()) {
				String historyJson = cursor.getString(cursor
						.getColumnIndex(Struct.MASS_SEND_HISTORY_JSON));
				MassSendHistory history = gson.fromJson(historyJson,
						MassSendHistory.class);
				String typeDataJson = cursor.getString(cursor
						.getColumnIndex(Struct.TYPE_DATA_JSON));
				// setupTypeData runs only after the separately stored type data JSON has been put
				// back on the object.
				history.setTypeDataJson(typeDataJson);
				history.setupTypeData();
				bms.add(history);
			}
		} finally {
			cursor.close();
		}
		return bms;
	}
}
