/*
 * Keeps a local SQLite database with two tables of identical entry columns, record and collect,
 * plus a table of search names, and maps ItemBean objects to and from rows. One shared instance
 * comes from getInstance, and SQLiteOpenHelper creates the three tables when the database file is
 * first made at version 1. Each insert method first queries for a row with the same key (item_id
 * for entries, name for searches) and skips the write when one exists. Reads order by the
 * autoincrement _id descending, so the newest rows come first, and an entry deleted then inserted
 * again moves to the top.
 */
package com.dorteno.phone.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorteno.phone.bean.ItemBean;

import java.util.ArrayList;

public class MyOpenHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "phone.db";
    public static final String RECORD_TABLE_NAME = "record";
    public static final String COLLECT_TABLE_NAME = "collect";
    public static final String SEARCH_TABLE_NAME = "search";
    /**
     * Set once, on the first getInstance call, and never cleared.
     */
    private static MyOpenHelper helper;
    /**
     * _id only orders rows; item_id holds the entry's own id, which insert and delete match on.
     */
    public static final String RECORD_COLLECT_KEY_ID = "_id";
    public static final String RECORD_COLLECT_ID = "item_id";
    public static final String RECORD_COLLECT_NAME = "name";
    public static final String RECORD_COLLECT_ADDRESS = "address";
    public static final String RECORD_COLLECT_TUI = "tui";
    public static final String RECORD_COLLECT_CHENG = "cheng";
    public static final String RECORD_COLLECT_HUI = "hui";
    public static final String RECORD_COLLECT_NUMBER = "call_number";
    public static final String RECORD_COLLECT_PHONE_NUMBER = "phone_number";

    /**
     * record and collect share one column set, so insert, delete and getAll work on either by
     * table name alone.
     */
    public static final String record_sql = "CREATE TABLE IF NOT EXISTS " + RECORD_TABLE_NAME + "( "
            + RECORD_COLLECT_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + RECORD_COLLECT_NAME + " TEXT," + RECORD_COLLECT_ID + " TEXT,"
            + RECORD_COLLECT_ADDRESS + " TEXT," + RECORD_COLLECT_NUMBER + " TEXT,"
            + RECORD_COLLECT_PHONE_NUMBER + " TEXT," + RECORD_COLLECT_TUI + " TEXT,"
            + RECORD_COLLECT_CHENG + " TEXT," + RECORD_COLLECT_HUI + " TEXT" + ");";

    public static final String collect_sql = "CREATE TABLE IF NOT EXISTS " + COLLECT_TABLE_NAME + "( "
            + RECORD_COLLECT_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + RECORD_COLLECT_NAME + " TEXT,"
            + RECORD_COLLECT_ID + " TEXT,"
            + RECORD_COLLECT_ADDRESS + " TEXT,"
            + RECORD_COLLECT_NUMBER + " TEXT,"
            + RECORD_COLLECT_PHONE_NUMBER + " TEXT,"
            + RECORD_COLLECT_TUI + " TEXT,"
            + RECORD_COLLECT_CHENG + " TEXT,"
            + RECORD_COLLECT_HUI + " TEXT"
            + ");";

    /**
     * search holds only a name; duplicates are kept out by the lookup in insertSearch, not by a
     * constraint.
     */
    public static final String search_sql = "CREATE TABLE IF NOT EXISTS " + SEARCH_TABLE_NAME + "( "
            + RECORD_COLLECT_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + RECORD_COLLECT_NAME + " TEXT"
            + ");";

    /**
     * Private, so instances come only through getInstance; version 1, default cursor factory.
     */
    private MyOpenHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Builds the helper on the first call and returns that same object afterwards; the context
     * passed on later calls is not used.
     */
    public static MyOpenHelper getInstance(Context context) {
        if (helper == null) {
            helper = new MyOpenHelper(context);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(record_sql);
        db.execSQL(collect_sql);
        db.execSQL(search_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns true when the name is already stored or the insert succeeds, false only when the
     * insert fails. Example: storing "pizza" twice leaves one row and returns true both times. A
     * null name is looked up as the text "null" but stored as SQL NULL, so it is never found and
     * each call adds another row.
     */
    public boolean insertSearch(String name) {
        SQLiteDatabase readdb = getReadableDatabase();
        boolean result;
        Cursor cursor = readdb.query(SEARCH_TABLE_NAME, null, RECORD_COLLECT_NAME + "=?", new String[]{String.valueOf(name)}, null, null, null);
        // Any match means the name is present; the cursor is closed on both paths before returning
        // or writing.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.close();
            result = true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(RECORD_COLLECT_NAME, name);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a positive id
            // means the row was written.
            long id = db.insert(SEARCH_TABLE_NAME, null, values);
            result = id > 0;
        }
        return result;
    }

    /**
     * table_name must be record or collect. If a row with the bean's id already exists it is left
     * as it is, not updated with the new fields, and true is returned.
     */
    public boolean insert(String table_name, ItemBean bean) {
        SQLiteDatabase readdb = getReadableDatabase();
        boolean result;
        Cursor cursor = readdb.query(table_name, null, RECORD_COLLECT_ID + "=?", new String[]{String.valueOf(bean.id)}, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.close();
            result = true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(RECORD_COLLECT_NAME, bean.name);
            values.put(RECORD_COLLECT_ID, bean.id);
            values.put(RECORD_COLLECT_ADDRESS, bean.address);
            values.put(RECORD_COLLECT_NUMBER, bean.call_number);
            values.put(RECORD_COLLECT_PHONE_NUMBER, bean.phone_number);
            values.put(RECORD_COLLECT_TUI, bean.tui);
            values.put(RECORD_COLLECT_CHENG, bean.cheng);
            values.put(RECORD_COLLECT_HUI, bean.hui);
            long id = db.insert(table_name, null, values);
            result = id > 0;
        }
        return result;
    }

    /**
     * Removes every row whose item_id equals id; returns false when nothing matched.
     */
    public boolean delete(String table_name, String id) {
        SQLiteDatabase db = getWritableDatabase();
        int i = db.delete(table_name, RECORD_COLLECT_ID + "=?", new String[]{String.valueOf(id)});
        return i > 0;
    }

    /**
     * Removes every search row with this exact name; returns false when none matched.
     */
    public boolean deleteSearch(String name) {
        SQLiteDatabase db = getWritableDatabase();
        int i = db.delete(SEARCH_TABLE_NAME, RECORD_COLLECT_NAME + "=?", new String[]{String.valueOf(name)});
        return i > 0;
    }

    /**
     * Clears the whole table and returns false if it was already empty. AUTOINCREMENT keeps later
     * _id values rising past the cleared rows.
     */
    public boolean delete(String table_name) {
        SQLiteDatabase db = getWritableDatabase();
        int i = db.delete(table_name, null, null);
        return i > 0;
    }

    /**
     * Search names, most recently inserted first; an empty list when the table has no rows.
     */
    public ArrayList<String> getAllSearch() {
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(SEARCH_TABLE_NAME, null, null, null, null, null, RECORD_COLLECT_KEY_ID + " desc");
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(RECORD_COLLECT_NAME));
                list.add(name);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * One ItemBean per row, newest first. table_name must be record or collect, since each column
     * lookup below expects their columns.
     */
    public ArrayList<ItemBean> getAll(String table_name) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<ItemBean> beans = new ArrayList<>();
        Cursor cursor = db.query(table_name, null, null, null, null, null, RECORD_COLLECT_KEY_ID + " desc");
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                ItemBean bean = new ItemBean();
                bean.name = cursor.getString(cursor.getColumnIndex(RECORD_COLLECT_NAME));
                bean.id = cursor.getString(cursor.getColumnIndex(RECORD_COLLECT_ID));
                bean.address = cursor.getString(cursor.getColumnIndex(RECORD_COLLECT_ADDRESS));
                bean.call_number = cursor.getString(cursor.getColumnIndex(RECORD_COLLECT_NUMBER));
                bean.phone_number = cursor.getString(cursor.getColumnIndex(RECORD_COLLECT_PHONE_NUMBER));
                bean.tui = cursor.getString(cursor.getColumnIndex(RECORD_COLLECT_TUI));
                bean.cheng = cursor.getString(cursor.getColumnIndex(RECORD_COLLECT_CHENG));
                bean.hui = cursor.getString(cursor.getColumnIndex(RECORD_COLLECT_HUI));
                beans.add(bean);
            }
        }
        cursor.close();
        return beans;
    }
}
