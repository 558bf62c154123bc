/*
 * Sends a mail through the Mail_Send method. The text fields fill a ParasXml template, and its
 * last slot takes an ATTACHList element built from the attachment list. Each entry in that list
 * carries its guid, its name and the file content in Base64. The reply of
 * WebServiceUtilDAL.start() is returned as a raw string.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.bizlogic.mail.model.SendAttachModel;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MailSendTask extends EpointTask {

	public MailSendTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		String Subject = StringHelp.XMLSwitched(getParams().get("Subject").toString());
		String ToUserGuidList = getParams().get("ToUserGuidList").toString();
		String SecretUserGuidList = getParams().get("SecretUserGuidList").toString();
		String ChaoSongUserGuidList = getParams().get("ChaoSongUserGuidList").toString();
		String MailContent = StringHelp.XMLSwitched(getParams().get("MailContent").toString());
		String url = getParams().get("url").toString();
		String UserGuid = getParams().get("UserGuid").toString();
		// Unchecked cast: the entry must be a List of SendAttachModel. A null list makes the loop
		// below throw NullPointerException, and an empty list yields an empty
		// <ATTACHList></ATTACHList>.
		List<SendAttachModel> attachList = (List<SendAttachModel>) getParams().get("ATTACHList");
		String namespace = getParams().get("namespace").toString();

		String method = "Mail_Send";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
		webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());

		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><Subject>%s</Subject><ToUserGuidList>%s</ToUserGuidList><SecretUserGuidList>%s</SecretUserGuidList><ChaoSongUserGuidList>%s</ChaoSongUserGuidList><MailContent>%s</MailContent>%s</paras>";

		StringBuilder attachXML = new StringBuilder();
		attachXML.append("<ATTACHList>");
		for (SendAttachModel s : attachList) {
			attachXML.append("<ATTACHInfo>");

			attachXML.append("<AttachGuid>");
			attachXML.append(s.fileguid);
			attachXML.append("</AttachGuid>");

			attachXML.append("<AttachName>");
			// A null filename is appended as the text null, because StringBuilder.append writes a
			// null String that way.
			attachXML.append(s.filename == null ? null : StringHelp.XMLSwitched(s.filename));
			attachXML.append("</AttachName>");

			attachXML.append("<FileContent>");

			// A null path throws NullPointerException here, while a missing or zero-length file
			// only leaves FileContent empty.
			File f = new File(s.path);
			String base64content = "";
			if (f.exists() && f.length() > 0) {
				base64content = IOHelp.File2Base64(f);
			}

			attachXML.append(base64content);
			attachXML.append("</FileContent>");

			attachXML.append("</ATTACHInfo>");
		}
		attachXML.append("</ATTACHList>");

		// Seven values fill the seven %s slots in order, so the attachment XML lands just before
		// </paras>.
		ParasXml = String.format(ParasXml, UserGuid, Subject, ToUserGuidList, SecretUserGuidList, ChaoSongUserGuidList,
				MailContent, attachXML.toString());

		webservice.addProperty("ParasXml", ParasXml);
		String bs = webservice.start();
		return bs;
	}
}
