/*
 * Stand-in for the Baidu push SDK's PushManager (the SDK is served by no registry here):
 * only the members this app calls. Push registration is completed by the push issue.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	/** 开始推送服务（登录类型、api key） */
	public static void startWork(Context context, int loginType, String apiKey) {
	}

	/** 停止推送服务 */
	public static void stopWork(Context context) {
	}
}
