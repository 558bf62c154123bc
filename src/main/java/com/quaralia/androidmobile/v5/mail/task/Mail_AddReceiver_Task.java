/*
 * Asks the business service to add userList as receivers of one mail: executeInSubThread calls the
 * base implementation, builds a gb2312-declared paras document from params, calls Mail_AddReceiver
 * and passes the raw reply to executeSuccess, or the validator's message to executeFailure.
 */
package com.quaralia.androidmobile.v5.mail.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

public class Mail_AddReceiver_Task extends EpointWSTask {

	public Mail_AddReceiver_Task(EpointActivityBase5 eAB, Map<String, Object> params, int operationType, boolean isShowDialog) {
		super(eAB, params, operationType, isShowDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
		// Only the URL key must be present; the other values are cast, so a missing one becomes
		// null and String.format writes the text "null" into the XML.
		String url = params.get("Epoint_MobileOAWebService_URL").toString();
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String UserGuid = (String) params.get("userguid");
		String MailGuid = (String) params.get("MailGuid");
		String userList = (String) params.get("userList");

		String method = "Mail_AddReceiver";
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><userList>%s</userList><MailGuid>%s</MailGuid></paras>";
		ParasXml = String.format(ParasXml, UserGuid, userList, MailGuid);
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);
		String bsDnet = webservice.start();
		List list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);
		if (isSuccess) {
			executeSuccess(bsDnet);
		} else {
			executeFailure(list.get(1).toString());
		}
	}
}
