/*
 * Calls the User_GetInfo web service for one user and reads six mail and to-do counters from the
 * reply. When the new-mail count is present, it posts the counters to the screen as a list of
 * strings in a fixed order; otherwise nothing is posted.
 */
package com.quaralia.androidmobile.v5.main;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取首页用户信息
 */
public class Task_GetUserInfo extends EpointWSTask
{

	public Task_GetUserInfo(EpointActivityBase5 eab, Map<String, Object> params,
			int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);

	}

	@Override
	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		// userguid, Epoint_MobileOAWebService_URL, namespace and validata must all be in params,
		// since calling toString on a missing one throws.
		String UserGuid = params.get("userguid").toString();
		String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
		final String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();
		final String method = "User_GetInfo";

		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method,
				namespace);

		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"
				+ "<paras><UserGuid>%s</UserGuid></paras>";

		// UserGuid is inserted as it stands between the tags; for example, an id G1 gives
		// <paras><UserGuid>G1</UserGuid></paras> after the XML header.
		ParasXml = String.format(ParasXml, UserGuid);

		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);

		String bs = webservice.start();
		if (bs != null)
		{
			String NewMailsCount = StringHelp.getXMLAtt(bs, "NewMailsCount");
			String NewWaitHandleCount = StringHelp.getXMLAtt(bs,
					"NewWaitHandleCount");
			String MailReceiveCount = StringHelp.getXMLAtt(bs,
					"MailReceiveCount");
			String MailSendCount = StringHelp.getXMLAtt(bs, "MailSendCount");
			String DraftMailCount = StringHelp.getXMLAtt(bs, "DraftMailCount");
			String TaskMailCount = StringHelp.getXMLAtt(bs, "TaskMailCount");

			// A blank NewMailsCount means no refresh is sent, even if other counters were found in
			// the reply.
			if (!"".equals(NewMailsCount))
			{
				// Receivers read the counters by position: 0 new mails, 1 waiting items, 2
				// received, 3 sent, 4 drafts, 5 task mail.
				List<String> list = new ArrayList<String>();
				list.add(NewMailsCount);
				list.add(NewWaitHandleCount);
				list.add(MailReceiveCount);
				list.add(MailSendCount);
				list.add(DraftMailCount);
				list.add(TaskMailCount);

				postRefresh(list);
			}

		}
	}

}
