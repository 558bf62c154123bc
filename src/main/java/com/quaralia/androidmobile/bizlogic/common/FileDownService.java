/*
 * Starts a DownloadThread that saves to attachdownMainPath/saveguid/fileName, unless isBigFile is
 * "1", in which case it only shows a warning toast.
 */
package com.quaralia.androidmobile.bizlogic.common;

import android.content.Context;
import android.util.Log;

import com.quaralia.androidmobile.bizlogic.dbservice.ConfigKey;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.tools.DownloadThread;

/**
 * 文件下载
 */
public class FileDownService {

	/**
	 * @param DownloadUrl:下载路径
	 * @param saveguid:存放文件夹folder
	 * @param isBigFile:是否为大文件
	 * @param fileName：存放文件名称
	 * @param downtype 1:直接使用DownloadUrl下载，其他:拼接WebService地址下载
	 */
	public static void download(Context con,String downtype,String DownloadUrl,String isBigFile,String saveguid,
			String fileName,String attachdownMainPath) {


		// 大文件APP端无法下载
		if (!isBigFile.equals("1")) {		
			String downurl="";
			String[] ss = DBFrameUtil.getConfigValue(
					ConfigKey.webserviceurl).split("/");
			for (int i = 0; i < ss.length - 1; i++) {
				downurl += ss[i] + "/";

			}
			downurl += DownloadUrl;
			if(downtype.equals("1")) downurl=DownloadUrl;
			Log.i("AttchDownloadUrl", downurl);
			DownloadThread downloadThread = new DownloadThread(con,
					downurl, attachdownMainPath + "/" + saveguid
							+ "/" + fileName);
			downloadThread.start();
		} else {
			ToastUtil.toastWorning(con, "大附件无法下载！");
		}
	}
}
