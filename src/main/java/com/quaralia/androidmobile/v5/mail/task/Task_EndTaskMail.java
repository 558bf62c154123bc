/*
 * Ends a task mail through the Mail_TaskEnd web method. It is built the same way as the
 * convert-to-task request: the current user's guid comes from DBFrameUtil, and the mail guid, URL,
 * namespace and validation token come from params. Feedback and a refresh post appear only when
 * the reply's Status is "True".
 */
package com.quaralia.androidmobile.v5.mail.task;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.Map;

/**
 * 结束任务邮件
 * 
 *
 */
public class Task_EndTaskMail extends EpointWSTask
{

	public Task_EndTaskMail(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
		String MailGuid=params.get("MailGuid").toString();
		String url=params.get("Epoint_MobileOAWebService_URL").toString();
		String UserGuid=DBFrameUtil.getUserGuid();
		String namespace=params.get("namespace").toString();
		String validata=params.get("validata").toString();
		
		String method="Mail_TaskEnd";
		// The ValidateData property is added before ParasXml, matching the order used by the other
		// mail tasks.
		WebServiceUtilDAL webservice=new WebServiceUtilDAL(url, method, namespace);
		webservice.addProperty("ValidateData", validata);
		
		
		String ParasXml="<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
				+"<UserGuid>%s</UserGuid><MailGuid>%s</MailGuid>"
				+"</paras>";   
		ParasXml=String.format(ParasXml, UserGuid,MailGuid);
		webservice.addProperty("ParasXml", ParasXml);
		String bs=webservice.start();
		// No branch reports failure. A null reply or any Status besides "True" simply returns.
		if(bs!=null)
		{
			String Status=StringHelp.getXMLAtt(bs, "Status");
			if(Status.equals("True"))
			{
				toastInTaskShort("已经结束任务邮件！");
				// Posts "1" to trigger the caller's refresh, the same payload as the convert task.
				postRefresh("1");
			}
		}
	}
	

}
