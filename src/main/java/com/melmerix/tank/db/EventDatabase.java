package com.melmerix.tank.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melmerix.tank.util.EventReporter;
import com.melmerix.tank.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the analytics records that EventReporter uploads in batches. Each row holds one
 * record as a JSON string; rows are read oldest first and deleted once the server has taken them.
 */
public class EventDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "event_log.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATA = "data";

    public EventDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_DATA + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void insert(String json) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA, json);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Returns at most limit records, oldest first. The id of the last row returned is written to
     * lastId, so the caller can delete exactly the rows it sent; it is left unchanged when there
     * are none.
     */
    public synchronized List<String> queryRecords(String limit, EventReporter.LastIdHolder lastId) {
        List<String> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + COLUMN_ID + ", " + COLUMN_DATA
                + " FROM " + TABLE + " ORDER BY " + COLUMN_ID + " ASC LIMIT CAST(? AS INTEGER)",
                new String[]{limit});
        try {
            while (cursor.moveToNext()) {
                lastId.rowId = cursor.getLong(0);
                records.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        Logger.logInfo("records:" + records.size() + " last id:" + lastId.rowId);
        return records;
    }

    /**
     * Deletes every row whose id is not above rowId.
     */
    public synchronized void deleteUpTo(String rowId) {
        int count = getWritableDatabase().delete(TABLE, COLUMN_ID + " <= ?", new String[]{rowId});
        Logger.logInfo("deleted:" + count);
    }
}
