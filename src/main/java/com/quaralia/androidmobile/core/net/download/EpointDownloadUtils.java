/*
 * Records downloaded attachments in the frame_attach table of the DatabaseManager connection, one
 * row per file path. It also lists those records and deletes them together with their files on
 * disk. Every method opens and then closes the shared connection, so DatabaseManager must be
 * initialized first.
 */
package com.quaralia.androidmobile.core.net.download;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.androidmobile.core.db.DatabaseManager;

/**
 * 已下载附件记录（frame_attach表）
 */
public class EpointDownloadUtils {

	/**
	 * 保存附件下载记录，按文件路径覆盖
	 */
	public static void saveFileInfo(Map<String, Object> file) {
		String filePath = value(file, "FilePath");
		String fileName = value(file, "FileName");
		// The type is the text after the last dot. For example, report.v2.pdf gives pdf, and a
		// name with no dot gives an empty string.
		String fileType = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Deleting by path before inserting keeps one row per path, so a repeated download
		// replaces its record.
		db.execSQL("delete from frame_attach where filepath=?", new Object[] { filePath });
		db.execSQL("insert into frame_attach(filename,savetime,fromtype,fromtitle,filepath,filelength,filetype,url) values(?,?,?,?,?,?,?,?)",
				new Object[] { fileName, "" + System.currentTimeMillis(), value(file, "FromType"), value(file, "FromTitle"),
						filePath, "" + new File(filePath).length(), fileType, value(file, "FileUrl") });
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 附件列表（按下载时间倒序），keyWord不为空时按文件名过滤
	 */
	public static List<Map<String, Object>> getAttachList(String keyWord) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery("select filename,savetime,fromtype,fromtitle,filepath,filelength,filetype,url from frame_attach"
				+ " where filename like ? order by cast(savetime as integer) desc", new String[] { "%" + keyWord + "%" });
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("FileName", cursor.getString(0));
			map.put("SaveTime", cursor.getString(1));
			map.put("FromType", cursor.getString(2));
			map.put("FromTitle", cursor.getString(3));
			map.put("FilePath", cursor.getString(4));
			map.put("FileLength", cursor.getString(5));
			map.put("FileType", cursor.getString(6));
			map.put("FileUrl", cursor.getString(7));
			list.add(map);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	/**
	 * 删除附件文件及其记录
	 */
	public static void deleteAttach(String filePath) {
		new File(filePath).delete();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.execSQL("delete from frame_attach where filepath=?", new Object[] { filePath });
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 删除全部已下载附件及记录
	 */
	public static void deleteAllAttach() {
		// Deletes the files listed in the full list first, then clears every row.
		for (Map<String, Object> file : getAttachList("")) {
			new File(file.get("FilePath").toString()).delete();
		}
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.execSQL("delete from frame_attach");
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * A missing key or a null value reads as an empty string.
	 */
	private static String value(Map<String, Object> file, String key) {
		Object o = file.get(key);
		return o == null ? "" : o.toString();
	}
}
