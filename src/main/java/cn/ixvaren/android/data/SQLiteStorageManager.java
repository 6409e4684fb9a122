/*
 * Wraps an SQLiteOpenHelper to give subclasses insert, update, delete, query and raw SQL calls
 * that default to tableName, each with an overload that takes another table. Subclasses describe
 * their schema by overriding fillColumns and getPrimaryKeys. getColumns builds that list once,
 * genCreateSql and genQueryColumns turn it into SQL text, and genDropSql needs only tableName. The
 * helper comes from the constructor or from setSQLiteOpenHelper and must be set before any
 * database call, since every call goes through openHelper. buildArgs and genWhere produce the
 * string arguments and "?" placeholders that the query, update and delete methods take.
 */
package cn.ixvaren.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class SQLiteStorageManager {
    /**
     * Default table for every overload that omits a table name; it is also the name used in the
     * generated CREATE and DROP statements.
     */
    protected String tableName;
    protected SQLiteOpenHelper openHelper;
    /**
     * Built lazily by getColumns and null until its first call.
     */
    private List<Column> columns;

    /**
     * Leaves openHelper null, so setSQLiteOpenHelper must run before any database method or the
     * first call throws a NullPointerException.
     */
    public SQLiteStorageManager(String tableName) {
        this.tableName = tableName;
    }

    public SQLiteStorageManager(String tableName, SQLiteOpenHelper openHelper) {
        this.tableName = tableName;
        this.openHelper = openHelper;
    }

    protected void setSQLiteOpenHelper(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    protected long insert(ContentValues values) {
        return insert(tableName, values);
    }

    protected long insert(String tableName, ContentValues values) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert reports an error.
        return openHelper.getWritableDatabase().insert(tableName, null, values);
    }

    protected int update(ContentValues values, String where, String[] whereArgs) {
        return update(tableName, values, where, whereArgs);
    }

    protected int update(String tableName, ContentValues values, String where,
                         String[] whereArgs) {
        // Returns the number of rows changed; a null where clause updates every row of the table.
        return openHelper.getWritableDatabase().update(tableName, values, where,
                whereArgs);
    }

    protected int delete(String where, String[] whereArgs) {
        return delete(tableName, where, whereArgs);
    }

    protected int delete(String tableName, String where, String[] whereArgs) {
        // Returns the number of rows removed; a null where clause deletes every row.
        return openHelper.getWritableDatabase().delete(tableName, where,
                whereArgs);
    }

    /**
     * Every query overload fills its missing arguments with null, or false for distinct, and ends
     * in the nine-argument form; a null columns array selects all columns.
     */
    protected Cursor query(String selection, String[] selectionArgs,
                           String orderBy) {
        return query(null, selection, selectionArgs, null, null, orderBy);
    }

    protected Cursor query(String selection, String[] selectionArgs,
                           String orderBy, String limit) {
        return query(null, selection, selectionArgs, null, null, orderBy, limit);
    }

    protected Cursor query(String[] columns, String selection,
                           String[] selectionArgs, String orderBy) {
        return query(columns, selection, selectionArgs, null, null, orderBy);
    }

    protected Cursor query(String[] columns, String selection,
                           String[] selectionArgs, String orderBy, String limit) {
        return query(columns, selection, selectionArgs, null, null, orderBy,
                limit);
    }

    protected Cursor query(String[] columns, String selection,
                           String[] selectionArgs, String groupBy, String having, String orderBy) {
        return query(columns, selection, selectionArgs, groupBy, having,
                orderBy, null);
    }

    protected Cursor query(String[] columns, String selection,
                           String[] selectionArgs, String groupBy, String having,
                           String orderBy, String limit) {
        return query(tableName, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit);
    }

    protected Cursor query(String tableName, String[] columns, String selection,
                           String[] selectionArgs, String orderBy) {
        return query(tableName, columns, selection, selectionArgs, null, null,
                orderBy, null);
    }

    protected Cursor query(boolean distinct, String[] columns, String selection,
                           String[] selectionArgs, String groupBy, String having,
                           String orderBy, String limit) {
        return query(distinct, tableName, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
    }

    protected Cursor query(String tableName, String[] columns, String selection,
                           String[] selectionArgs, String groupBy, String having,
                           String orderBy, String limit) {
        return query(false, tableName, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
    }

    /**
     * Reads through getWritableDatabase, the same handle the write methods use; the caller owns
     * the returned Cursor and must close it.
     */
    protected Cursor query(boolean distinct, String tableName, String[] columns,
                           String selection, String[] selectionArgs, String groupBy,
                           String having, String orderBy, String limit) {
        return openHelper.getWritableDatabase().query(distinct, tableName,
                columns, selection, selectionArgs, groupBy, having, orderBy,
                limit);
    }

    protected void execSql(String sql) {
        execSql(sql, null);
    }

    /**
     * Unlike query, this goes through getReadableDatabase; selectionArgs bind in order to the "?"
     * markers in sql.
     */
    protected Cursor rawQuery(String sql, String[] selectionArgs) {
        return openHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * A null args array picks the one-argument execSQL, so callers with no bind values can pass
     * null.
     */
    protected void execSql(String sql, String[] args) {
        if (args == null) {
            openHelper.getWritableDatabase().execSQL(sql);
        } else {
            openHelper.getWritableDatabase().execSQL(sql, args);
        }
    }

    protected void beginTransaction() {
        openHelper.getWritableDatabase().beginTransaction();
    }

    protected void endTransaction() {
        // Marks the transaction successful before ending it, so every transaction closed through
        // this method is committed.
        openHelper.getWritableDatabase().setTransactionSuccessful();
        openHelper.getWritableDatabase().endTransaction();
    }

    /**
     * Converts each value with String.valueOf for use as bind arguments, so buildArgs(7, "ok")
     * gives {"7", "ok"} and a null element becomes "null"; with no values it returns null rather
     * than an empty array.
     */
    protected String[] buildArgs(Object... args) {
        String[] argsArr = null;
        if (args.length > 0) {
            argsArr = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                argsArr[i] = String.valueOf(args[i]);
            }
            return argsArr;
        }
        return argsArr;
    }

    /**
     * Runs fillColumns only on the first call and then returns the same cached list, so edits
     * callers make to it change what genCreateSql and genQueryColumns see.
     */
    public final List<Column> getColumns() {
        if (columns == null) {
            columns = new ArrayList<Column>();
            fillColumns(columns);
        }
        return columns;
    }

    /**
     * Subclasses add their Column entries here in table order; that order fixes the positions
     * genQueryColumns indexes into.
     */
    protected void fillColumns(List<Column> columns) {
    }

    /**
     * Returning null omits the PRIMARY KEY clause; any other value is inserted verbatim, so "id,
     * type" gives PRIMARY KEY(id, type).
     */
    public String getPrimaryKeys() {
        return null;
    }

    /**
     * Builds the statement from getColumns in order: on table t, column id INTEGER not-null and
     * column name TEXT with default "x", plus primary keys "id", give CREATE TABLE t(id INTEGER
     * not null, name TEXT DEFAULT 'x', PRIMARY KEY(id)). Column.isPk is not read here; only
     * getPrimaryKeys adds a key.
     */
    public final String genCreateSql() {
        String createSql = "CREATE TABLE " + tableName + "(";
        boolean first = true;
        for (Column column : getColumns()) {
            // The first flag keeps the comma separator off the first column.
            createSql += (first ? "" : ", ") + column.columnName + " "
                    + column.type;
            if (column.isNotNull) {
                createSql += " not null";
            }
            if (column.defaultValue != null) {
                createSql += " DEFAULT ";
                // Only Number, Boolean and String defaults are written out; a default of any other
                // type leaves a bare DEFAULT keyword.
                if (column.defaultValue instanceof Number) {
                    createSql += String.valueOf(column.defaultValue);
                } else if (column.defaultValue instanceof Boolean) {
                    // Boolean defaults are written as 1 or 0.
                    createSql += ((Boolean) column.defaultValue) ? "1" : "0";
                } else if (column.defaultValue instanceof String) {
                    createSql += "'" + String.valueOf(column.defaultValue)
                            + "'";
                }
            }
            first = false;
        }
        if (getPrimaryKeys() != null) {
            createSql += ", PRIMARY KEY(" + getPrimaryKeys() + ")";
        }
        createSql += ")";
        Log.e("CCCCCCCC", createSql);
        return createSql;
    }

    public final String genDropSql() {
        return "DROP TABLE IF EXISTS " + tableName;
    }

    /**
     * Builds a trigger that, before a parent row is deleted, deletes the child rows whose
     * foreinkey column equals that row's pk value. For example, ("child", "parent", "pid", "id")
     * gives TR_child_DEL BEFORE DELETE ON parent, running DELETE FROM child WHERE pid=OLD.id.
     */
    public static String genTriggerOnDel(String childTable, String parentTable,
                                         String foreinkey, String pk) {
        return "CREATE TRIGGER " + "TR_" + childTable + "_DEL BEFORE DELETE ON "
                + parentTable + " " + "BEGIN" + "    DELETE FROM "
                + childTable + "   WHERE " + foreinkey + "=OLD." + pk + "; "
                + "END";
    }

    /**
     * Maps indices to column names by position in getColumns, so genQueryColumns(0, 2) gives the
     * first and third names, and no indices gives every name. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    protected String[] genQueryColumns(int... indices) {

        boolean specified = indices.length > 0;
        String[] columns = new String[specified ? indices.length : getColumns()
                .size()];
        if (specified) {
            for (int i = 0; i < columns.length; i++) {
                columns[i] = getColumns().get(indices[i]).columnName;
            }
            return columns;
        }
        for (int i = 0; i < columns.length; i++) {
            columns[i] = getColumns().get(i).columnName;
        }
        return columns;
    }

    /**
     * Adds one " and column=?" term per name, then drops the first five characters, so ("a", "b")
     * builds " and a=? and b=?" and returns "a=? and b=?". With no names the string is empty and
     * substring(5) throws, so at least one name is required.
     */
    protected String genWhere(String... columns) {
        String where = "";
        for (String column : columns)
            where += " and " + column + "=?";
        return where.substring(5);
    }

    /**
     * Column definition read by genCreateSql and genQueryColumns; it is an inner non-static class,
     * so each instance is created through a SQLiteStorageManager instance.
     */
    public class Column {
        public String columnName;
        public String type;
        public boolean isPk = false;
        public boolean isNotNull = false;
        public Object defaultValue = null;
        /**
         * These type names are written into the CREATE TABLE text exactly as given.
         */
        public static final String TYPE_TEXT = "TEXT";
        public static final String TYPE_INTEGER = "INTEGER";
        public static final String TYPE_REAL = "REAL";
        public static final String TYPE_NUMERIC = "NUMERIC";
        public static final String TYPE_BLOB = "BLOB";
        public static final String TYPE_DATE = "DATE";

        public Column(String aColumnName, String aType) {
            this(aColumnName, aType, false);
        }

        /**
         * Sets a default value and leaves the column nullable, with isPk false.
         */
        public Column(String aColumnName, String aType, Object aDefaultValue) {
            this(aColumnName, aType, false, false, aDefaultValue);
        }

        public Column(String aColumnName, String aType, boolean aPk) {
            this(aColumnName, aType, false, false, null);
        }

        /**
         * The fourth argument sets isNotNull; when true, genCreateSql adds "not null" after the
         * column type.
         */
        public Column(String aColumnName, String aType, boolean aPk,
                      boolean aNull, Object aDefaultValue) {
            this.columnName = aColumnName;
            this.type = aType;
            this.isPk = aPk;
            this.isNotNull = aNull;
            this.defaultValue = aDefaultValue;
        }
    }

}
