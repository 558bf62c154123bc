/*
 * Fetches one user's schedule entries between FromDateTime and ToDateTime through the
 * Schedule_GetList web service method, with a KeyWord element, and returns the raw response string
 * unparsed.
 */
package com.quaralia.androidmobile.bizlogic.schedule.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class GetScheduleListTask  extends EpointTask{
	
	public GetScheduleListTask(EpointActivityBase eab, Map<String, Object> map) {
		super(eab, map);
	}
	@Override
	public Object executeInSubThread() {
		String FromDateTime = getParams().get("FromDateTime").toString();
		String ToDateTime = getParams().get("ToDateTime").toString();
		// Only KeyWord passes through StringHelp.XMLSwitched; the two times go in unchanged, so
		// the caller sets their format.
		String KeyWord = StringHelp.XMLSwitched(getParams().get("KeyWord").toString());
		String UserGuid = getParams().get("UserGuid").toString();
		String url = getParams().get("url").toString();
		String namespace = getParams().get("namespace").toString();
		String method = "Schedule_GetList";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,namespace);
		webservice.addProperty("ValidateData", getParams().get("ValidateData")
				.toString());
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>" +
				"<UserGuid>%s</UserGuid><KeyWord>%s</KeyWord>" +
				"<FromDateTime>%s</FromDateTime><ToDateTime>%s</ToDateTime></paras>";
		// The arguments follow placeholder order (UserGuid, KeyWord, FromDateTime, ToDateTime),
		// not the order in which they were read.
		ParasXml = String.format(ParasXml, UserGuid, KeyWord,FromDateTime,ToDateTime);
		webservice.addProperty("ParasXml",ParasXml);
		String bs =  webservice.start();
		return bs;
	}
}
