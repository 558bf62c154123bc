/*
 * Reacts to the device boot broadcast by scheduling the MQTT push service. It does so only when
 * the AndroidPushType config is "1" and a loginid is stored. Other broadcasts are only printed.
 */
package com.quaralia.mobileframe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;

/**
 * 开机启动广播
 */
public class EAD_Boot_Broadcast extends BroadcastReceiver {

	public EAD_Boot_Broadcast() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println("======收到广播======");
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			String ischeck = DBFrameUtil.getConfigValue("AndroidPushType");
			if(ischeck.equals("1")){
				if(!DBFrameUtil.getConfigValue("loginid").equals("")){
					EAD_Main_Service.startMqttService(context);
				}else{
					Log.i(getClass().getName(), "没有登录用户，监控线程停止启动！");
				}					
			}
		}
	}
}
