/*
 * Wraps phone features in static calls. The dialer and SMS composer are opened through intents
 * with NEW_TASK, so any context works. Device id, version name and installed-package checks read
 * from TelephonyManager, Settings.Secure and PackageManager.
 */
package com.quaralia.androidmobile.core.phoneutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 手机相关辅助类
 */
public class PhoneHelp {

	/**
	 * 拨打电话（进入拨号界面）
	 * 
	 * @param context
	 * @param number
	 */
	public static void Call(Context context, String number) {
		// ACTION_DIAL only fills the number into the dialer, and the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 调用手机自带的短信程序发送短信
	 * 
	 * @param context
	 * @param number
	 * @param body
	 */
	public static void sendMsgUsePhoneSelf(Context context, String number, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		// The sms_body extra prefills the message text in the messaging app.
		intent.putExtra("sms_body", body);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 设备号（取不到IMEI时用ANDROID_ID）
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId may throw, for example without the phone-state permission, or return
			// null or empty. In either case the code falls through to ANDROID_ID.
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The method never returns null. With neither source available, the result is an empty
		// string.
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}

	/**
	 * 当前程序版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// An empty string stands in for the version when the package lookup fails.
			return "";
		}
	}

	/**
	 * 当前程序包名
	 * 
	 * @param context
	 * @return
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 系统中是否安装了某程序
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean ExistAppInSystem(Context context, String packageName) {
		try {
			// Only whether the lookup succeeds matters. NameNotFoundException means the package is
			// not installed.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}
