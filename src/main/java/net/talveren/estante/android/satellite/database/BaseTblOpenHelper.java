/*
 * Maps a row class to one SQLite table by reflection. columns() picks the fields, onCreate builds
 * the table from them, and toValues and query convert rows to and from ContentValues and cursors.
 * insert writes a list in one transaction. Subclasses build on query, get and insert, and each of
 * these closes the helper when it is done, so no database handle stays open between calls.
 */
package net.talveren.estante.android.satellite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * One table in its own database file. Its columns are the public int, boolean and String fields
 * of the row class (same names), the key column, and sort_order (the order rows are read in).
 * Each call opens the database and closes it again.
 */
abstract class BaseTblOpenHelper<T> extends SQLiteOpenHelper {
    private final String mTable;
    private final Class<T> mRowClass;
    private final String mKey;

    BaseTblOpenHelper(Context context, String table, Class<T> rowClass, String key) {
        // The database file is the table name with .db added. The version is 1, so onUpgrade runs
        // only if that number is raised, and it then drops every stored row.
        super(context, table + ".db", null, 1);
        mTable = table;
        mRowClass = rowClass;
        mKey = key;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key column is INTEGER PRIMARY KEY, which SQLite makes the rowid. If the row class
        // has no field of that name, SQLite assigns the value itself.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + mTable + " (" + mKey
                + " INTEGER PRIMARY KEY, sort_order INTEGER");
        for (Field f : columns()) {
            // A field named like the key is skipped because its column is already declared;
            // toValues still writes its value.
            if (!f.getName().equals(mKey)) {
                sql.append(", ").append(f.getName())
                        .append(f.getType() == String.class ? " TEXT" : " INTEGER");
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + mTable);
        onCreate(db);
    }

    /** Rows matching the selection (null: all), by sort_order then insertion. */
    List<T> query(String selection, String... args) {
        List<T> list = new ArrayList<>();
        // Rows stored without replace have a NULL sort_order, so among them the rowid, which is
        // the key column, decides the order.
        Cursor c = getReadableDatabase().query(mTable, null, selection, args, null, null,
                "sort_order, rowid");
        try {
            while (c.moveToNext()) {
                // Needs a public no-argument constructor; reflection failures are rethrown below
                // as IllegalStateException.
                T row = mRowClass.newInstance();
                for (Field f : columns()) {
                    int i = c.getColumnIndex(f.getName());
                    if (f.getType() == String.class) {
                        f.set(row, c.getString(i));
                    } else if (f.getType() == boolean.class) {
                        // Booleans are stored as 0 or 1, so any nonzero value reads back as true.
                        f.setBoolean(row, c.getInt(i) != 0);
                    } else {
                        f.setInt(row, c.getInt(i));
                    }
                }
                list.add(row);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
            close();
        }
        return list;
    }

    /** Row where key = value, null when absent. */
    T get(int value) {
        // The int is passed as a string argument; the INTEGER affinity of the key column makes
        // SQLite compare it as a number.
        List<T> list = query(mKey + " = ?", Integer.toString(value));
        return list.isEmpty() ? null : list.get(0);
    }

    ContentValues toValues(T row) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns()) {
                Object v = f.get(row);
                // Field.get boxes int and boolean values, so the instanceof checks pick the type.
                // A null String falls to the last branch and stores NULL.
                if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Integer) {
                    values.put(f.getName(), (Integer) v);
                } else {
                    values.put(f.getName(), (String) v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Writes the rows in one transaction (all or none). replace: the table is emptied first and
     * sort_order is the list index; else rows go after the stored ones.
     */
    boolean insert(List<T> rows, boolean replace) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (replace) {
                db.delete(mTable, null, null);
            }
            for (int i = 0; i < rows.size(); i++) {
                ContentValues values = toValues(rows.get(i));
                if (replace) {
                    values.put("sort_order", i);
                }
                // Returning false skips setTransactionSuccessful, so endTransaction rolls back
                // everything, including the delete. For example, a replace of three rows whose
                // second insert fails leaves the previous rows in place.
                if (db.insert(mTable, null, values) == -1) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
            close();
        }
    }

    private List<Field> columns() {
        List<Field> list = new ArrayList<>();
        // getFields also returns inherited public fields. Fields of any other type, such as lists
        // or arrays, are never stored.
        for (Field f : mRowClass.getFields()) {
            Class<?> t = f.getType();
            if (!Modifier.isStatic(f.getModifiers())
                    && (t == int.class || t == boolean.class || t == String.class)) {
                list.add(f);
            }
        }
        return list;
    }
}
