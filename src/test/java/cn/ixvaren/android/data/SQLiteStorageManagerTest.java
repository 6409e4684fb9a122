/*
 * Exercises SQLiteStorageManager through a small NoteDao subclass. The subclass lists its columns,
 * names its primary key and supplies an open helper whose onCreate runs the generated CREATE
 * statement. The first test inserts three rows in a transaction, then updates, deletes and reads
 * them back with generated where clauses. The second checks the generated DDL text and that key
 * and not-null violations are refused with -1.
 */
package cn.ixvaren.android.data;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows stored and read through a one-table SQLiteStorageManager, as the app's DAOs use it. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteStorageManagerTest {

	/** a table of notes: id (key), title not null, state defaulting to 0 */
	static class NoteDao extends SQLiteStorageManager {
		NoteDao(final Context context) {
			super("t_note");
			setSQLiteOpenHelper(new SQLiteOpenHelper(context, "notes.db", null, 1) {
				@Override public void onCreate(SQLiteDatabase db) { db.execSQL(genCreateSql()); }
				@Override public void onUpgrade(SQLiteDatabase db, int o, int n) { }
			});
		}

		@Override protected void fillColumns(List<Column> columns) {
			columns.add(new Column("id", Column.TYPE_INTEGER));
			// This column form yields "title TEXT not null" in the expected DDL.
			columns.add(new Column("title", Column.TYPE_TEXT, false, true, null));
			// The third argument becomes DEFAULT 0, so rows added without a state read back 0.
			columns.add(new Column("state", Column.TYPE_INTEGER, 0));
		}

		@Override public String getPrimaryKeys() { return "id"; }

		long add(int id, String title) {
			ContentValues v = new ContentValues();
			v.put("id", id);
			v.put("title", title);
			return insert(v);
		}

		List<String> read(String where, Object... args) {
			List<String> rows = new ArrayList<>();
			// Rows are ordered by id; with no where clause, args are null as well.
			Cursor c = query(genQueryColumns(), where, where == null ? null : buildArgs(args), "id");
			while (c.moveToNext()) rows.add(c.getInt(0) + ":" + c.getString(1) + ":" + c.getInt(2));
			c.close();
			return rows;
		}
	}

	private NoteDao dao;

	@Before
	public void setUp() {
		dao = new NoteDao(RuntimeEnvironment.getApplication());
	}

	@Test
	public void storesUpdatesAndDeletesRows() {
		// The later reads find these rows, so the test relies on endTransaction keeping them.
		dao.beginTransaction();
		assertTrue(dao.add(1, "first") > 0);
		assertTrue(dao.add(2, "second") > 0);
		assertTrue(dao.add(3, "third") > 0);
		dao.endTransaction();

		ContentValues v = new ContentValues();
		v.put("state", 1);
		// genWhere("id") with buildArgs(2) matches only row 2, so exactly one row changes.
		assertEquals(1, dao.update(v, dao.genWhere("id"), dao.buildArgs(2)));
		// With two columns, both id 3 and title "third" must match.
		assertEquals(1, dao.delete(dao.genWhere("id", "title"), dao.buildArgs(3, "third")));

		assertEquals(List.of("1:first:0", "2:second:1"), dao.read(null));
		assertEquals(List.of("2:second:1"), dao.read(dao.genWhere("state"), 1));
		// "%s%" matches "first" and "second"; "third" has no s and is already deleted, so the
		// count is 2.
		Cursor c = dao.rawQuery("select count(*) from t_note where title like ?", new String[] {"%s%"});
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		c.close();
	}

	@Test
	public void theTableKeepsItsKeyAndNotNullRules() {
		assertEquals("CREATE TABLE t_note(id INTEGER, title TEXT not null, state INTEGER DEFAULT 0, PRIMARY KEY(id))",
				dao.genCreateSql());
		assertTrue(dao.add(1, "first") > 0);
		// a second row with the same key, and a row without its title, are refused (-1)
		assertEquals(-1, dao.add(1, "again"));
		assertEquals(-1, dao.add(2, null));
		assertEquals(List.of("1:first:0"), dao.read(null));
	}
}
