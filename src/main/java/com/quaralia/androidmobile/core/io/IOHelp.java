/*
 * Holds three file helpers. One reads a whole file and Base64-encodes it, one hands a file to
 * another app through a view intent whose type is chosen from the extension, and one renders a
 * throwable's stack trace as text.
 */
package com.quaralia.androidmobile.core.io;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.quaralia.androidmobile.core.control.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 文件及IO辅助类
 */
public class IOHelp {

	/**
	 * 文件转Base64字符串，失败返回""
	 * 
	 * @param file
	 * @return
	 */
	public static String File2Base64(File file) {
		try {
			FileInputStream inputFile = new FileInputStream(file);
			// The buffer is sized from file.length() cast to int, so the whole file is held in
			// memory at once.
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			inputFile.close();
			return Base64.encodeToString(buffer, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 调用系统中的程序打开文件（根据扩展名判断文件类型）
	 * 
	 * @param context
	 * @param path 文件路径
	 */
	public static void doOpenFile(Context context, String path) {
		File file = new File(path);
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
		String type;
		if (ext.equals("apk")) {
			// The apk extension is mapped by hand to the package-archive type so that the system
			// installer can take the file.
			type = "application/vnd.android.package-archive";
		} else {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (type == null) {
				type = "*/*";
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an activity start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.toastShort(context, "没有找到可以打开该文件的程序！");
		}
	}

	/**
	 * 异常堆栈转为字符串（以e.toString()开头）
	 * 
	 * @param e
	 * @return
	 */
	public static String throwException2String(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}
}
