/*
 * Shares one writable SQLite connection through a process-wide instance. initializeInstance must
 * run before getInstance, and each openDatabase call must be paired with a closeDatabase call so
 * that the count returns to zero and the connection closes.
 */
package com.quaralia.androidmobile.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理（mobileoadb），多线程共用一个连接，引用计数为0时关闭
 */
public class DatabaseManager {

	/**
	 * Counts openDatabase calls not yet matched by closeDatabase. Only the first open fetches the
	 * connection from the helper, and only the last close closes it.
	 */
	private int mOpenCounter;

	private static DatabaseManager instance;
	private SQLiteOpenHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;

	protected DatabaseManager(SQLiteOpenHelper helper) {
		mDatabaseHelper = helper;
	}

	/**
	 * 在Application中初始化，如 new DBOpenHelp(context)
	 * 
	 * @param helper
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		instance = new DatabaseManager(helper);
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		if (mOpenCounter == 1) {
			// 打开新的连接
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		mOpenCounter--;
		if (mOpenCounter == 0) {
			// 关闭连接
			mDatabase.close();
		}
	}
}
