/*
 * Uploads push registration data to the mobile manager web service on a worker thread. It reads
 * channelid, userid and a Context from params, adds the stored user guid, and calls
 * registBDAndroidPushInfo. When the reply's Status attribute equals "true" in any letter case,
 * Utils.setBind marks the binding as done for that Context. A null reply or any other status
 * leaves the binding flag unchanged.
 */
package com.quaralia.mobileframe.service;

import android.content.Context;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.task.EpointTask5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;

import java.util.Map;

/**
 * 百度推送注册信息上传webservice
 */
public class Task_RegistBDPushInfo extends EpointTask5{

	public Task_RegistBDPushInfo(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId) {
		super(eab, params, TaskId);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		
		String userguid = DBFrameUtil.getUserGuid();
		String channelid = params.get("channelid").toString();
		String userid = params.get("userid").toString();
		Context context = (Context)params.get("context");
		
		String Epoint_MobileManager_URL = ApplicationUtils.getMPUrl();
		String manageNS = "http://server.service.axis2";

		WebServiceUtilDAL webservice = new WebServiceUtilDAL(
				Epoint_MobileManager_URL, "registBDAndroidPushInfo", manageNS);
		webservice.addProperty("userguid", userguid);
		webservice.addProperty("channelId", channelid);
		webservice.addProperty("userid", userid);		
		String bs = webservice.start();		
		if(bs!=null){			
			if("true".equals(StringHelp.getXMLAtt(bs, "Status").toLowerCase())){				
				Utils.setBind(context, true);
			}
		}
	}

}
