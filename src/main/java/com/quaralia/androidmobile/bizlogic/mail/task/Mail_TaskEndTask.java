/*
 * Sends a Mail_TaskEnd web service call for one mail, with UserGuid and MailGuid formatted into
 * ParasXml and ValidateData attached, and returns the raw response string.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class Mail_TaskEndTask extends EpointTask {
	public Mail_TaskEndTask(EpointActivityBase eab, Map<String, Object> map) {
		super(eab, map);
	}
	@Override
	public Object executeInSubThread() {
		// MailGuid is read first here, but the XML still puts UserGuid before it.
		String MailGuid = getParams().get("MailGuid").toString();
		String url = getParams().get("url").toString();
		String UserGuid = getParams().get("UserGuid").toString();
		String namespace = getParams().get("namespace").toString();
		String method = "Mail_TaskEnd";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,namespace);
		// ValidateData is added before ParasXml is built, so the properties go in the same order
		// as in the other tasks in this package.
		webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" +
				"<paras><UserGuid>%s</UserGuid><MailGuid>%s</MailGuid></paras>";
		ParasXml = String.format(ParasXml, UserGuid, MailGuid);
		webservice.addProperty("ParasXml",ParasXml);
		String bs = webservice.start();
		return bs;
	}
}
