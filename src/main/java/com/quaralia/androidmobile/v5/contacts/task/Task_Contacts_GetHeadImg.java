/*
 * Downloads a user's photo in two steps and stores it on disk. A first HTTP request asks the
 * server for the photo, and only a reply of exactly "Success" leads to fetching the image from a
 * temporary URL. The image is then decoded into a Bitmap and written by saveDownImage.
 * executeSuccess receives the folder path only after a successful save; every other outcome
 * reports nothing.
 */
package com.quaralia.androidmobile.v5.contacts.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * 下载并保存人员头像
 * 
 */
public class Task_Contacts_GetHeadImg extends EpointWSTask {

	public Task_Contacts_GetHeadImg(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params) {
		// 方法所需变量
		String userguid = params.get("userguid").toString();
		String path = params.get("path").toString();
		String Epoint_MobileManager_URL = params.get("Epoint_MobileManager_URL").toString();

		Context con = (Context) params.get("Context");

		// Both URLs are built by replacing the service suffix of the configured address, so
		// "…/services/MobileOaManage?wsdl" becomes "…/interface.jspx?…&userguid=<guid>". An
		// address without that suffix is used unchanged.
		String getPhotoUrl = Epoint_MobileManager_URL.replace("services/MobileOaManage?wsdl",
				"interface.jspx?mbtype=com.quaralia.mobile.httpbiz.MobileCommonService;getUserPhoto&userguid=" + userguid);

		String bs = HttpUtil.getHttpBackOrigion(getPhotoUrl);
		if ("Success".equals(bs)) {

			String headurl = Epoint_MobileManager_URL.replace("services/MobileOaManage?wsdl", "mobiletmp/" + userguid
					+ ".jpg");

			byte[] imageBytes = HttpUtil.getHttpData(headurl);
			if (imageBytes != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

				if (saveDownImage(con, path, bitmap, userguid)) {
					executeSuccess(path);
				}
			}

		}

	}

	/**
	 * Returns true only when writing and closing finish without an exception. With mounted
	 * external storage it writes path/<name>.jpg, creating the folder first; otherwise it writes
	 * an app-private internal file of the same name. The quality value 50 has no effect for PNG.
	 */
	private boolean saveDownImage(Context con, String path, Bitmap bitmap, String imageName) {
		boolean saved = false;
		FileOutputStream outStream = null;
		try {
			String fileName = imageName + ".jpg";

			File file = new File(path, fileName);
			// 判断文件夹是否存在
			if (!file.exists()) {
				File tempf = new File(path + "/");
				tempf.mkdirs();
			}

			// 如果有sd卡
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				outStream = new FileOutputStream(file);
			} else {
				outStream = con.openFileOutput(fileName, Context.MODE_PRIVATE);
			}

			bitmap.compress(Bitmap.CompressFormat.PNG, 50, outStream);

			if (outStream != null) {
				outStream.close();
			}
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saved;
	}
}
