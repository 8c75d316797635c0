/*
 * Stores lists of byte arrays as BLOB rows in frames.db, one row per array, with seq keeping each
 * array's position under its key. Writing a key deletes its old rows and inserts the new ones in
 * one transaction. Reads return the arrays ordered by seq, and an empty list for an unknown key.
 */
package com.soldanix.sqliteUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Raw frames kept by key, in their order. Storing under a key replaces what it held.
 */
public class SqliteUtil extends SQLiteOpenHelper {

    public SqliteUtil(Context context) {
        super(context, "frames.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE frame (name TEXT, seq INTEGER, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The single array is stored as a one-entry list at seq 0.
     */
    public void insert(String key, byte[] bytes) {
        insert(key, Collections.singletonList(bytes));
    }

    public void insert(String key, List<byte[]> bytes) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting before inserting means a shorter list leaves no old rows behind, and an
            // empty list clears the key.
            db.delete("frame", "name = ?", new String[]{key});
            for (int i = 0; i < bytes.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("name", key);
                values.put("seq", i);
                values.put("data", bytes.get(i));
                db.insert("frame", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The first frame of the key, or null.
     */
    public byte[] queryByte(String key) {
        List<byte[]> bytes = queryByteList(key);
        return bytes.isEmpty() ? null : bytes.get(0);
    }

    public List<byte[]> queryByteList(String key) {
        List<byte[]> bytes = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("frame", new String[]{"data"}, "name = ?",
                new String[]{key}, null, null, "seq");
        while (cursor.moveToNext()) {
            bytes.add(cursor.getBlob(0));
        }
        cursor.close();
        return bytes;
    }
}
