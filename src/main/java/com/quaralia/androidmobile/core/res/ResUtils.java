/*
 * Looks up resource ids by name and type in the application's own package through the application
 * context. It uses one eagerly created instance.
 */
package com.quaralia.androidmobile.core.res;

import android.content.Context;

import com.quaralia.androidmobile.v5.application.ApplicationUtils;

/**
 * 根据资源名称取得资源ID
 */
public class ResUtils {

	private static ResUtils instance = new ResUtils();

	public static ResUtils getInstance() {
		return instance;
	}

	private int getResInt(String name, String type) {
		Context con = ApplicationUtils.getAppContext();
		// getIdentifier returns 0 when no resource with that name and type exists.
		return con.getResources().getIdentifier(name, type, con.getPackageName());
	}

	public int getDrawableInt(String name) {
		return getResInt(name, "drawable");
	}

	public int getLayoutInt(String name) {
		return getResInt(name, "layout");
	}

	public int getStringInt(String name) {
		return getResInt(name, "string");
	}
}
