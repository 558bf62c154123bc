/*
 * Stand-in for the Baidu push SDK's PushManager (a push service served by no registry here): only the members
 * this app calls. Like the SDK it hands the app its result by the broadcast
 * com.baidu.android.pushservice.action.RECEIVE (extras method, error_msg, content = JSON response_params)
 * to the app's push receiver; the channel and user ids are derived from the package and the api key.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	/** 开始推送服务（登录类型、api key）：回传绑定结果 */
	public static void startWork(Context context, int loginType, String apiKey) {
		// This stub makes the ids from a hash of package and api key, without contacting a server,
		// unlike Baidu's SDK, which gets them from its push service.
		String id = String.valueOf(Math.abs((context.getPackageName() + apiKey).hashCode()));
		sendResult(context, "method_bind", "{\"response_params\":{\"appid\":\"" + apiKey + "\",\"channel_id\":\""
				+ id + "\",\"user_id\":\"" + id + "\"}}");
	}

	/** 停止推送服务：回传解绑结果 */
	public static void stopWork(Context context) {
		sendResult(context, "method_unbind", "{}");
	}

	private static void sendResult(Context context, String method, String content) {
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", method);
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}
}
