/*
 * Keeps a second instance, separate from the one that DatabaseManager.getInstance returns, so a
 * different helper's database gets its own reference-counted connection. The open and close
 * methods are inherited unchanged.
 */
package com.quaralia.androidmobile.core.db;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理（framecachedb，框架缓存），多线程共用一个连接，引用计数为0时关闭
 */
public class EpointFrameCacheDatabaseManager extends DatabaseManager {

	/**
	 * Hides the parent's static field, so initializing one manager never replaces the other.
	 */
	private static EpointFrameCacheDatabaseManager instance;

	private EpointFrameCacheDatabaseManager(SQLiteOpenHelper helper) {
		super(helper);
	}

	/**
	 * 在Application中初始化，如 new DBFrameCacheOpenHelp(context)
	 * 
	 * @param helper
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		instance = new EpointFrameCacheDatabaseManager(helper);
	}

	public static synchronized EpointFrameCacheDatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(EpointFrameCacheDatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}
}
