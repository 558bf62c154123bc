/*
 * Updates an existing schedule entry through the Schedule_Update web service method. It builds the
 * same kind of ParasXml as the add task, plus an ActivityID that picks the entry. Subject,
 * Location and ActivityDescription pass through StringHelp.XMLSwitched. The raw response string is
 * returned unparsed.
 */
package com.quaralia.androidmobile.bizlogic.schedule.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class EditScheduleTask  extends EpointTask{
	
	public EditScheduleTask(EpointActivityBase eab, Map<String, Object> map) {
		super(eab, map);
	}

	@Override
	public Object executeInSubThread() {
		// ActivityID names the entry to change and is inserted as given; a missing key throws a
		// NullPointerException.
		String ActivityID = getParams().get("ActivityID").toString();
		String Subject = StringHelp.XMLSwitched(getParams().get("Subject").toString());
		String Location = StringHelp.XMLSwitched(getParams().get("Location").toString());
		String Importance = getParams().get("Importance").toString();
		String ActivityDescription = StringHelp.XMLSwitched(getParams().get("ActivityDescription").toString());
		String FromDateTime = getParams().get("FromDateTime").toString();
		String ToDateTime = getParams().get("ToDateTime").toString();
		String url = getParams().get("url").toString();
		String UserGuid = getParams().get("UserGuid").toString();
		String namespace = getParams().get("namespace").toString();
		String method = "Schedule_Update";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,namespace);
		webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());
		// ReceivePhone is sent empty, SendTime as a fixed literal and IFNotice as 0, whatever the
		// map holds.
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>" +
				"<UserGuid>%s</UserGuid><ActivityID>%s</ActivityID><Subject>%s</Subject>" +
				"<Location>%s</Location><Importance>%s</Importance>" +
				"<ActivityDescription>%s</ActivityDescription>" +
				"<FromDateTime>%s</FromDateTime><ToDateTime>%s</ToDateTime>" +
				"<ReceivePhone></ReceivePhone><SendTime>2013-01-01 12:00:00</SendTime>" +
				"<IFNotice>0</IFNotice></paras>";
		// Eight arguments fill eight placeholders in order, and ActivityID must come second to
		// land in its own element.
		ParasXml = String.format(ParasXml, UserGuid,ActivityID, Subject,Location,Importance,ActivityDescription,FromDateTime,ToDateTime);
		webservice.addProperty("ParasXml", ParasXml);
		String bs = webservice.start();
		return bs;
	}
}
