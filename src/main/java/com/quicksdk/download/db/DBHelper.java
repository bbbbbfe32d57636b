package com.quicksdk.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database: one table, thread_info, with a row per package being or having been
 * downloaded. One helper per process, so every DAO and the service share the same connection.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "download.db";
    /**
     * Raising VERSION runs onUpgrade, which drops the table and every recorded download with it.
     */
    private static final int VERSION = 1;

    static final String TABLE = "thread_info";
    private static final String SQL_CREATE = "create table " + TABLE + "("
            + "_id integer primary key autoincrement, "
            + "url text, package_name text, save_path text, icon text, show_name text, "
            + "start_pos integer, end_pos integer, finished integer, is_downloaded integer)";
    private static final String SQL_DROP = "drop table if exists " + TABLE;

    private static DBHelper sHelper;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * synchronized so that concurrent first calls share one helper.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (sHelper == null) {
            // The application context, so the singleton holds no activity.
            sHelper = new DBHelper(context.getApplicationContext());
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }
}
