/*
 * Runs once at process start, before any activity, to set up shared state. It hands
 * ApplicationUtils its context, creates the main and frame-cache database managers, and installs a
 * crash handler. The crash handler stores each stack trace in the frame cache, then passes the
 * exception on to the handler that was installed before it.
 */
package com.quaralia.mobileframe.view.application;

import android.app.Application;
import android.app.Fragment;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.db.DBFrameCacheOpenHelp;
import com.quaralia.androidmobile.core.db.DBOpenHelp;
import com.quaralia.androidmobile.core.db.DatabaseManager;
import com.quaralia.androidmobile.core.db.EpointFrameCacheDatabaseManager;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 应用程序入口：初始化上下文、数据库，记录未捕获的异常
 * 
 */
public class EpointAndroidApplication extends Application {

	/** 主页面Fragment集合 */
	public static List<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	public void onCreate() {
		super.onCreate();
		// ApplicationUtils must be initialised first, because its static getters fail until
		// appContext is set.
		ApplicationUtils.init(this);
		DatabaseManager.initializeInstance(new DBOpenHelp(this));
		EpointFrameCacheDatabaseManager.initializeInstance(new DBFrameCacheOpenHelp(this));

		// 未捕获的异常保存到framecache，下次登录界面上传
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Each crash is stored under its own key, built from the current millisecond time,
				// so an earlier report is not overwritten by a later one.
				DBFrameUtil.setFrameCache("ERROR" + System.currentTimeMillis(), IOHelp.throwException2String(ex));
				// Passing the exception on to the earlier handler keeps the platform's normal
				// crash behaviour, such as ending the process.
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		});
	}
}
