/*
 * Opens the framecachedb SQLite database, version 1, holding a single framecache table of text key
 * and value pairs.
 */
package com.quaralia.androidmobile.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBFrameCacheOpenHelp extends SQLiteOpenHelper
{

    final static public int VERSION = 1;

    public DBFrameCacheOpenHelp(Context context)
    {
        super(context, "framecachedb", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs only when the database file is first created. No key is unique, so the same key can
        // be stored more than once.
        String sql = "create table framecache(key text,value text)";
        db.execSQL(sql);
    }

    /**
     * Called when VERSION exceeds the stored version, and leaves the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
