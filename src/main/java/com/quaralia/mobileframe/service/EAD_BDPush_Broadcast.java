/*
 * Handles two kinds of intents from the push service. Message deliveries go to
 * EAD_Main_Service.dealMOAPush. A successful bind result has its channel id and user id cut out of
 * the JSON content text and sent on through Task_RegistBDPushInfo.
 */
package com.quaralia.mobileframe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaralia.androidmobile.core.string.StringHelp;

import java.util.HashMap;
import java.util.Map;

/**
 * 百度推送广播：绑定成功后上传注册信息，收到推送消息时提醒
 */
public class EAD_BDPush_Broadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The message action is checked first, so the bind branch runs only for intents with other
		// actions.
		if ("com.baidu.android.pushservice.action.MESSAGE".equals(intent.getAction())) {
			EAD_Main_Service.dealMOAPush(context, intent.getStringExtra("message_string"));
		} else if ("method_bind".equals(intent.getStringExtra("method")) && intent.getIntExtra("error_msg", 0) == 0) {
			String content = new String(intent.getByteArrayExtra("content"));
			Map<String, Object> params = new HashMap<String, Object>();
			// Each id is extracted by passing the quoted key prefix and the closing quote as
			// delimiters, not by parsing the JSON.
			params.put("channelid", StringHelp.get2AttMid(content, "\"channel_id\":\"", "\""));
			params.put("userid", StringHelp.get2AttMid(content, "\"user_id\":\"", "\""));
			// The application context is passed, not the receiver's, so the task does not hold the
			// short-lived receiver context.
			params.put("context", context.getApplicationContext());
			new Task_RegistBDPushInfo(null, params, 0);
		}
	}
}
