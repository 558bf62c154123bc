/*
 * Deletes one schedule entry by sending UserGuid and ActivityID in ParasXml, along with
 * ValidateData, to the Schedule_Delete web service method, and returns the raw response string
 * unparsed.
 */
package com.quaralia.androidmobile.bizlogic.schedule.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class Schedule_DeleteTask extends EpointTask{
	
	public Schedule_DeleteTask(EpointActivityBase eab, Map<String, Object> map) {
		super(eab, map);
	}

	@Override
	public Object executeInSubThread() {
		// ActivityID and the other four keys must be present and non-null, because each is read
		// with toString.
		String ActivityID = getParams().get("ActivityID").toString();
		String UserGuid = getParams().get("UserGuid").toString();
		String url = getParams().get("url").toString();
		String namespace = getParams().get("namespace").toString();
		String method = "Schedule_Delete";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,namespace);
		webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"
				+ "<paras><UserGuid>%s</UserGuid><ActivityID>%s</ActivityID>"
				+ "</paras>";
		// UserGuid fills the first placeholder and ActivityID the second.
		ParasXml = String.format(ParasXml, UserGuid, ActivityID);
		webservice.addProperty("ParasXml",ParasXml);
		String bs =  webservice.start();
		return bs;
	}
}
