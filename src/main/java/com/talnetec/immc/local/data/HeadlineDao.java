/*
 * Stores headline items as JSON text next to their id and rebuilds them with Gson on read.
 * addHeadlineList appends rows inside one transaction and never removes old ones, so replacing the
 * cached list needs clear first. clear deletes every row matched by the base filter.
 */
package com.talnetec.immc.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Headline;

import java.util.ArrayList;
import java.util.List;

public class HeadlineDao extends BaseSQLiteStorageDao {
	private static HeadlineDao headlineDao = new HeadlineDao();

	private HeadlineDao() {
		super(Struct.TABLE_NAME);
	}

	public static HeadlineDao getInstance() {
		return headlineDao;
	}

	private class Struct {
		public static final String TABLE_NAME = "t_home_news";
		public static final String HOME_NEWS_ID = "news_id";
		public static final String HOME_NEWS_JSON = "home_news_json";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> columns) {
		super.fillColumns(columns);
		columns.add(new SQLiteStorageManager.Column(Struct.HOME_NEWS_ID, "INTEGER"));
		columns.add(new SQLiteStorageManager.Column(Struct.HOME_NEWS_JSON, "TEXT"));
	}
	public synchronized List<Headline> getHeadlineList() {
		List<Headline> newsList = new ArrayList<Headline>();
		// No order is given, so headlines come back in SQLite's row order.
		Cursor cursor = query(genWhere(), buildArgs(), null);
		try {
			Gson gson = new GsonBuilder().create();
			while (cursor.moveToNext()) {
				// Only the JSON column is decoded; the news_id column is never read back.
				Headline news=gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.HOME_NEWS_JSON)),Headline.class);
				newsList.add(news);
			}
		} finally {
			cursor.close();
		}
		return newsList;
	}
	public synchronized void addHeadlineList(List<Headline> newsList) {
		beginTransaction();
		// Each item is inserted without checking for an existing id, so storing the same headline
		// twice gives two rows.
		for (BaseModel item : newsList) {
			Headline news = (Headline) item;
			ContentValues map = new ContentValues();
			map.put(Struct.HOME_NEWS_ID, news.getId());
			map.put(Struct.HOME_NEWS_JSON, news.toJsonString());
			insert(map);
		}
		endTransaction();
	}
	public synchronized void clear(){
		delete(genWhere(), buildArgs());
	}

}
