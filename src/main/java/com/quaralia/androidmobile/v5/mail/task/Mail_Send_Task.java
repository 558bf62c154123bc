/*
 * Sends a mail through Mail_Send: after the base executeInSubThread it reads subject, recipients,
 * body, notice flag, outbox id and attachments from params, builds an ATTACHList fragment and
 * inserts everything into one paras document. The raw reply goes to executeSuccess, or the
 * validator's message to executeFailure.
 */
package com.quaralia.androidmobile.v5.mail.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.mail.model.SendAttachModel;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

public class Mail_Send_Task extends EpointWSTask {

	public Mail_Send_Task(EpointActivityBase5 eAB, Map<String, Object> params, int operationType, boolean isShowDialog) {
		super(eAB, params, operationType, isShowDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
		String url = params.get("Epoint_MobileOAWebService_URL").toString();
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String UserGuid = (String) params.get("userguid");
		@SuppressWarnings("unchecked")
		List<SendAttachModel> attachList = (List<SendAttachModel>) params.get("ATTACHList");
		String Subject = params.get("Subject").toString();
		// Subject and MailContent pass through XMLSwitched before insertion; the recipient lists,
		// OutboxGuid and IFNotice are inserted as given.
		Subject = StringHelp.XMLSwitched(Subject);
		String ToUserGuidList = params.get("ToUserGuidList").toString();
		String ChaoSongUserGuidList = params.get("ChaoSongUserGuidList")
				.toString();
		String MailContent = StringHelp.XMLSwitched(params.get("MailContent")
				.toString());
		String OutboxGuid = params.get("OutboxGuid").toString();
		String IFNotice = params.get("IFNotice").toString();
		String method = "Mail_Send";
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><Subject>%s</Subject><ToUserGuidList>%s</ToUserGuidList><SecretUserGuidList>%s</SecretUserGuidList><ChaoSongUserGuidList>%s</ChaoSongUserGuidList><MailContent>%s</MailContent><IFNotice>%s</IFNotice><OutboxGuid>%s</OutboxGuid>%s</paras>";
		StringBuilder attachXML = new StringBuilder();
		attachXML.append("<ATTACHList>");
		// Each attachment gives one ATTACHInfo with its guid, its name passed through XMLSwitched
		// and an empty FileContent, so only references are sent, not file bytes.
		for (SendAttachModel attach : attachList) {
			attachXML.append("<ATTACHInfo>");
			attachXML.append("<AttachGuid>");
			attachXML.append(attach.fileguid);
			attachXML.append("</AttachGuid>");
			attachXML.append("<AttachName>");
			attachXML.append(StringHelp.XMLSwitched(attach.filename));
			attachXML.append("</AttachName>");
			attachXML.append("<FileContent>");
			attachXML.append("</FileContent>");
			attachXML.append("</ATTACHInfo>");	
		}
		attachXML.append("</ATTACHList>");
		// The nine values follow the placeholders in order; SecretUserGuidList always gets an
		// empty string, and the attachment fragment fills the last slot right after OutboxGuid.
		ParasXml = String
				.format(ParasXml, UserGuid, Subject, ToUserGuidList, "",
						ChaoSongUserGuidList, MailContent, IFNotice, OutboxGuid,
						attachXML.toString());
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);
		String bsDnet = webservice.start();
		List list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);
		if (isSuccess) {
			executeSuccess(bsDnet);
		} else {executeFailure(list.get(1).toString());}
	}
}
