/*
 * Uploads the cached frame error log in one "uploadMobileLog" call, together with user, device and
 * app details, but only when the cached log is not the empty string. The reply is ignored, and no
 * success or failure callback is made. Unlike most tasks here, it does not call
 * super.executeInSubThread first.
 */
package com.quaralia.androidmobile.v5.frame;

import android.os.Build;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.res.ResUtils;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.Map;

/**
 * 上传本地缓存的错误日志
 * 
 */
public class Task_UploadErrLog extends EpointWSTask {

	public Task_UploadErrLog(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params) {
		String log = DBFrameUtil.getFrameCacheErrorLog();
		if (!"".equals(log)) {
			String Epoint_MobileManager_URL = params.get("Epoint_MobileManager_URL").toString();
			String manageNS = "http://server.service.axis2";
			String idfv = PhoneHelp.getDeviceId(ApplicationUtils.getAppContext());
			WebServiceUtilDAL webservice = new WebServiceUtilDAL(Epoint_MobileManager_URL, "uploadMobileLog",
					manageNS);
			webservice.addProperty("userguid", DBFrameUtil.getConfigValue("userguid"));// 用户guid
			webservice.addProperty("DeviceModel", Build.MODEL);
			webservice.addProperty("manufacturer", Build.MANUFACTURER);
			// The device class sent here follows the same isPhone check that the app uses
			// elsewhere.
			webservice.addProperty("systemname",
					ApplicationUtils.isPhone() ? "Android Phone" : "Android Pad");
			// Sends the numeric API level as text, for example "29".
			webservice.addProperty("systemversion", "" + Build.VERSION.SDK_INT);
			// Resolves the app name through the resource named "app_name" via ResUtils, not
			// through a compiled resource constant.
			webservice.addProperty("appname", ApplicationUtils.getAppContext().getString(
					ResUtils.getInstance().getStringInt("app_name")));
			webservice.addProperty("appversion", PhoneHelp.getVersionName(ApplicationUtils.getAppContext()));
			webservice.addProperty("errorlog", log);
			webservice.addProperty("deviceid", idfv);
			webservice.addProperty("displayname", DBFrameUtil.getConfigValue("displayname"));
			webservice.start();
		}

	}

}
