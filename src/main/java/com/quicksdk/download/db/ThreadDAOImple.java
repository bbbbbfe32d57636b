package com.quicksdk.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quicksdk.download.entitis.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ThreadDAO on the DBHelper database; every value goes in as a parameter.
 */
public class ThreadDAOImple implements ThreadDAO {

    /**
     * The process-wide helper, so every DAO shares one database.
     */
    private DBHelper mHelper;

    public ThreadDAOImple(Context context) {
        mHelper = DBHelper.getInstance(context);
    }

    @Override
    public synchronized void insertThread(ThreadInfo threadInfo) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("url", threadInfo.getUrl());
        values.put("package_name", threadInfo.getPackageName());
        values.put("save_path", threadInfo.getSavePath());
        values.put("icon", threadInfo.getIcon());
        values.put("show_name", threadInfo.getShowName());
        values.put("start_pos", threadInfo.getStart());
        values.put("end_pos", threadInfo.getEnd());
        values.put("finished", threadInfo.getFinished());
        values.put("is_downloaded", threadInfo.getIsDownloaded());
        // insert returns -1 on failure, and that -1 becomes the task's id.
        long id = db.insert(DBHelper.TABLE, null, values);
        threadInfo.setId((int) id);
    }

    @Override
    public synchronized void deleteThreadById(String id) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The id is bound as text. An id that is not a number matches no row.
        db.delete(DBHelper.TABLE, "_id = ?", new String[]{id});
    }

    @Override
    public synchronized void deleteThread(String packageName) {
        // Removes every row of the package, not a single task.
        deleteThreadBypkName(packageName);
    }

    @Override
    public synchronized void deleteThreadBypkName(String packageName) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete(DBHelper.TABLE, "package_name = ?", new String[]{packageName});
    }

    @Override
    public synchronized void updateThread(String packageName, long finished, long end) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("finished", finished);
        values.put("end_pos", end);
        // Every row with this package name changes. Nothing happens if the package was never
        // inserted.
        db.update(DBHelper.TABLE, values, "package_name = ?", new String[]{packageName});
    }

    @Override
    public synchronized void setDownloaded(String packageName) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // 1 is the value the page reads as complete.
        values.put("is_downloaded", 1);
        db.update(DBHelper.TABLE, values, "package_name = ?", new String[]{packageName});
    }

    @Override
    public synchronized List<ThreadInfo> queryThreads(String packageName) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query(DBHelper.TABLE, null, "package_name = ?",
                new String[]{packageName}, null, null, "_id");
        return read(cursor);
    }

    @Override
    public synchronized List<ThreadInfo> getRuningDownTask() {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query(DBHelper.TABLE, null, null, null, null, null, "_id");
        return read(cursor);
    }

    private List<ThreadInfo> read(Cursor cursor) {
        List<ThreadInfo> list = new ArrayList<>();
        try {
            // The column names must match those in DBHelper's SQL_CREATE.
            while (cursor.moveToNext()) {
                ThreadInfo info = new ThreadInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                info.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                info.setSavePath(cursor.getString(cursor.getColumnIndex("save_path")));
                info.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                info.setShowName(cursor.getString(cursor.getColumnIndex("show_name")));
                info.setStart(cursor.getLong(cursor.getColumnIndex("start_pos")));
                info.setEnd(cursor.getLong(cursor.getColumnIndex("end_pos")));
                info.setFinished(cursor.getLong(cursor.getColumnIndex("finished")));
                info.setIsDownloaded(cursor.getInt(cursor.getColumnIndex("is_downloaded")));
                list.add(info);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return list;
    }
}
