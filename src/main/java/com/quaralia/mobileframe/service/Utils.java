/*
 * Persists whether push binding succeeded as one boolean, bind_flag, in the private "pushservice"
 * preferences file. hasBind defaults to false, so an app that never called setBind reports
 * unbound.
 */
package com.quaralia.mobileframe.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 百度推送绑定状态
 * 
 */
public class Utils {

	public static boolean hasBind(Context context) {
		SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		return sp.getBoolean("bind_flag", false);
	}

	public static void setBind(Context context, boolean bound) {
		SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		// commit writes synchronously and returns only after the value is stored.
		sp.edit().putBoolean("bind_flag", bound).commit();
	}
}
