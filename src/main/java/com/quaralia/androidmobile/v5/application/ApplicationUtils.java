/*
 * Holds the application context in a static field that init sets once, and uses it to answer
 * app-wide questions: the device type from a string resource, the external attachment folder, the
 * platform URL and broadcast action names scoped to the package. Every method that reads
 * appContext throws a NullPointerException if it is called before init. getPassMap and
 * getRealDownloadUrl instead read stored config through DBFrameUtil or the caller's context.
 */
package com.quaralia.androidmobile.v5.application;

import android.app.Application;
import android.content.Context;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.mobileframe.R;

import java.util.HashMap;

/**
 * 
 * 应用程序公共方法：上下文、任务参数、存储路径、广播名称
 * 
 */
public class ApplicationUtils {

	private static Context appContext;

	/**
	 * 由Application启动时设置上下文
	 */
	public static void init(Application application) {
		appContext = application.getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * 是否手机，根据配置deviceType判断（1:手机 2:平板）
	 */
	public static boolean isPhone() {
		// Only the exact resource value "2" means tablet; any other configured value is treated as
		// a phone.
		return !"2".equals(appContext.getString(R.string.deviceType));
	}

	/**
	 * 附件存储路径，不带最后的/
	 */
	public static String getAttachStoragePath() {
		// getExternalFilesDir gives an app-specific "attach" directory on external storage, and
		// getAbsolutePath returns it without a trailing separator.
		return appContext.getExternalFilesDir("attach").getAbsolutePath();
	}

	/**
	 * 任务参数，每次返回新的集合
	 */
	public static HashMap<String, Object> getPassMap(Context context) {
		// A fresh map is built on each call, so a caller can change its copy without affecting
		// other callers. The user guid and service URL come from stored config, and the remaining
		// values come from the given context's string resources.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Context", context);
		map.put("userguid", DBFrameUtil.getConfigValue("userguid"));
		map.put("Epoint_MobileOAWebService_URL", DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL"));
		map.put("namespace", context.getString(R.string.Epoint_DNet_WS_NameSpace));
		map.put("validata", context.getString(R.string.Epoint_DNet_WS_ValidateData));
		map.put("Epoint_MobileManager_URL", context.getString(R.string.Epoint_MobileManager_URL));
		map.put("MobileManagerEnable", context.getString(R.string.MobileManagerEnable));
		return map;
	}

	/**
	 * 相对下载地址转换为完整地址：业务WebService地址目录 + 相对路径
	 */
	public static String getRealDownloadUrl(String downLoadUrl) {
		// Absolute http or https addresses are returned unchanged; anything else is treated as
		// relative.
		if (downLoadUrl.startsWith("http://") || downLoadUrl.startsWith("https://")) {
			return downLoadUrl;
		}
		String url = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL");
		return url.substring(0, url.lastIndexOf("/") + 1) + downLoadUrl;
	}

	/**
	 * 移动管理平台地址
	 */
	public static String getMPUrl() {
		return appContext.getString(R.string.Epoint_MobileManager_URL);
	}

	/**
	 * Each action name is prefixed with the package name so it is unique to this app; a sender and
	 * its receiver must both build the name through these getters for it to match.
	 */
	public static String getCloseAppBroadcastReceiverName() {
		return appContext.getPackageName() + ".closeapp";
	}

	public static String getMqttLostBroadcastReceiverName() {
		return appContext.getPackageName() + ".mqttlost";
	}

	public static String getStartMqttInitReceiverName() {
		return appContext.getPackageName() + ".startmqttinit";
	}

	public static String getStopMqttServiceReceiver() {
		return appContext.getPackageName() + ".stopmqttservice";
	}
}
