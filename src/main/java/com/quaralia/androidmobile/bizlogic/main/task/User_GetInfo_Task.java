/*
 * Requests user information through the User_GetInfo web service method. UserGuid is formatted
 * into ParasXml and sent with ValidateData, and the raw response string is returned unparsed.
 */
package com.quaralia.androidmobile.bizlogic.main.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class User_GetInfo_Task extends EpointTask {
	public User_GetInfo_Task(EpointActivityBase eab, Map<String, Object> map) {
		super(eab, map);
	}

	@Override
	public Object executeInSubThread() {
		String UserGuid = getParams().get("UserGuid").toString();
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
				+ "<UserGuid>%s</UserGuid></paras>";
		String url = getParams().get("url").toString();
		String namespace = getParams().get("namespace").toString();
		// ValidateData is read into a local before the call. As with every read here, a missing
		// key makes toString throw a NullPointerException.
		String ValidateData = getParams().get("ValidateData").toString();
		ParasXml = String.format(ParasXml, UserGuid);
		String method = "User_GetInfo";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		webservice.addProperty("ValidateData", ValidateData);
		webservice.addProperty("ParasXml", ParasXml);
		String bs = webservice.start();
		return bs;
	}
}
