/*
 * Asks the mobile OA web service to change the user's password. The user guid and the old, new and
 * repeated passwords go into a gb2312 XML block sent to User_ChangePassWord, and
 * EpointBizTools.validateXMLWS checks the reply.
 */
package com.quaralia.androidmobile.v5.syn;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

public class Task_User_ChangePassWord extends EpointWSTask {

	public Task_User_ChangePassWord(EpointActivityBase5 eab, Map<String, Object> params,
			int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
		String url = params.get("Epoint_MobileOAWebService_URL").toString();
		// These are cast, not converted, so a missing key gives null, which String.format writes
		// as the text "null" in the XML.
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String UserGuid = (String) params.get("userguid");
		String Oldpw = (String) params.get("Oldpw");
		String Newpw = (String) params.get("Newpw");
		String Repeatpw = (String) params.get("Repeatpw");
		String method = "User_ChangePassWord";
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><Oldpw>%s</Oldpw><Newpw>%s</Newpw><Repeatpw>%s</Repeatpw></paras>";
		ParasXml = String.format(ParasXml, UserGuid, Oldpw, Newpw, Repeatpw);
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);
		String bsDnet = webservice.start();

		// Element 0 of the returned list is the success flag and element 1 the failure text;
		// success passes the raw reply on, and failure passes only that text.
		List list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);
		if (isSuccess) {
			executeSuccess(bsDnet);
		} else {
			executeFailure(list.get(1).toString());
		}
	}
}
