/*
 * SQLite helper for the adMonitor.db file, which holds one eventList table of event rows keyed by
 * an auto-increment id.
 */
package com.dc.angry.inner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 2; // 数据库版本
    private static final String DB_NAME = "adMonitor.db"; // 数据库名称
    public EventDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps this statement harmless when the table is already there.
        String sql = "create table if not exists eventList (id integer primary key autoincrement, eventId varchar(10), eventName varchar(100), jsonStr varchar(200), timeStamp varchar(20))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising VERSION drops the table with all stored events and recreates it empty, so no
        // rows survive an upgrade.
        String sql="DROP TABLE IF EXISTS eventList";
        db.execSQL(sql);
        onCreate(db);
    }
}
