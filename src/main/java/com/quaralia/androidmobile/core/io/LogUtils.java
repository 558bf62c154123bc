/*
 * Echoes each message to logcat and appends it, prefixed with a local timestamp, to log/log.txt
 * under the app's files directory. The method is synchronized so concurrent callers do not
 * interleave lines, and write failures are only printed.
 */
package com.quaralia.androidmobile.core.io;

import android.util.Log;

import com.quaralia.androidmobile.v5.application.ApplicationUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志写入存储（files/log/log.txt）
 */
public class LogUtils {

	public static synchronized void Log2Storage(String message) {
		Log.i("EpointLog", "" + message);
		try {
			File dir = new File(ApplicationUtils.getAppContext().getFilesDir(), "log");
			dir.mkdirs();
			// The true flag opens the file in append mode, so earlier entries are kept.
			FileWriter fw = new FileWriter(new File(dir, "log.txt"), true);
			fw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + message + "\n");
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
