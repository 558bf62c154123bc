/*
 * Reads contact fields and an optional photo path from the parameter map, sends them in one
 * "uploadOAPhoto" web-service call, and passes the raw reply string to executeSuccess. When a path
 * is given, the photo is read whole and sent as Base64 text by encodeBase64File. An empty path or
 * a read failure sends an empty photoContent, so the other fields are still submitted.
 */
package com.quaralia.androidmobile.v5.contacts.task;

import android.util.Base64;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

/**
 * 编辑用户属性
 * 
 */
public class Task_Contacts_Edit extends EpointWSTask {

	public Task_Contacts_Edit(EpointActivityBase5 eab, Map<String, Object> params, int TaskId,
			boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	/**
	 * 子线程中执行
	 */
	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
		// 方法所需变量
		String UserGuid = (String) params.get("userguid");
		// Every key except userguid is read through toString(), so each of these keys must be
		// present in params; userguid is cast and may be null.
		String mobile = params.get("mobile").toString();
		String officetelt = params.get("officetelt").toString();
		String hometele = params.get("hometele").toString();
		String mail = params.get("mail").toString();
		String path = params.get("path").toString();
		String Epoint_MobileManager_URL = params.get("Epoint_MobileManager_URL").toString();

		String manageNS = "http://server.service.axis2";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(Epoint_MobileManager_URL, "uploadOAPhoto", manageNS);
		webservice.addProperty("userguid", UserGuid);
		webservice.addProperty("mobile", mobile);
		webservice.addProperty("officetelt", officetelt);
		webservice.addProperty("hometele", hometele);
		webservice.addProperty("mail", mail);

		if (path.equals(""))
			webservice.addProperty("photoContent", "");
		else {
			try {
				webservice.addProperty("photoContent", encodeBase64File(path));
			} catch (Exception e) {
				e.printStackTrace();
				toastInTaskShort("头像文件读取失败，未上传头像!");
				webservice.addProperty("photoContent", "");
			}

		}

		String bs = webservice.start();
		executeSuccess(bs);

	}

	/**
	 * Sizes the buffer from file.length(), and readFully either fills it completely or throws; the
	 * stream is closed in finally even when reading fails. Base64.DEFAULT wraps the encoded text
	 * into lines.
	 */
	public static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		try {
			new DataInputStream(inputFile).readFully(buffer);
		} finally {
			inputFile.close();
		}
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

}
