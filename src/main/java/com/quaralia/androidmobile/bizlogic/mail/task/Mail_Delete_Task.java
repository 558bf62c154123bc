/*
 * Deletes mails for a user by calling Mail_Delete. It sends ValidateData and a ParasXml carrying
 * the user guid and a mail guid list, and returns the raw reply string.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class Mail_Delete_Task extends EpointTask {

	public Mail_Delete_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		String UserGuid = getParams().get("UserGuid").toString();
		// MailGuidList is inserted as one string with no splitting or checking, so the caller must
		// supply it in its final form.
		String MailGuidList = getParams().get("MailGuidList").toString();
		String namespace = getParams().get("namespace").toString();
		String url = getParams().get("url").toString();

		String method = "Mail_Delete";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);

		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><MailGuidList>%s</MailGuidList></paras>";
		ParasXml = String.format(ParasXml, UserGuid, MailGuidList);

		webservice.addProperty("ValidateData", getParams()
				.get("ValidateData").toString());
		webservice.addProperty("ParasXml", ParasXml);
		String bs = webservice.start();
		return bs;
	}
}
