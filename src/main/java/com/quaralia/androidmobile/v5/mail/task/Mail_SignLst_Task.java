/*
 * Fetches the circulation status of one mail from the Mail_SignLst web method and hands the caller
 * a parsed list. The request is built like the other mail tasks: a gb2312 paras XML with the user
 * and mail guids plus the ValidateData token. The reply is checked by validateXMLWS before any
 * parsing is tried.
 */
package com.quaralia.androidmobile.v5.mail.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.mail.model.MailSignModel;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

/**
 * 传阅状态
 * 
 *
 */
public class Mail_SignLst_Task extends EpointWSTask
{

	public Mail_SignLst_Task(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}
	
	@Override
	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		
		//URL
		String url=params.get("Epoint_MobileOAWebService_URL").toString();
		String validata=(String) params.get("validata");
		String namespace=(String) params.get("namespace");
		String UserGuid=(String) params.get("userguid");
		String MailGuid=(String) params.get("MailGuid");
		
		
		String method="Mail_SignLst";
		String ParasXml="<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
				+"<UserGuid>%s</UserGuid><MailGuid>%s</MailGuid>"
				+"</paras>";
		// Only two placeholders here, UserGuid then MailGuid; the order must match the template.
		ParasXml=String.format(ParasXml, UserGuid,MailGuid);
		
		WebServiceUtilDAL webservice=new WebServiceUtilDAL(url, method, namespace);
		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);
		String bsDnet=webservice.start();
		List<Object> list=EpointBizTools.validateXMLWS(bsDnet);
		// Item 0 is the Boolean result. Item 1 carries the error message used in the failure
		// branch.
		boolean isSuccess=(Boolean)list.get(0);
		
		if(isSuccess)
		{
			// The SignList part is taken out of the reply, and DomAnalysis maps it onto
			// MailSignModel objects. So executeSuccess receives a List<MailSignModel> here rather
			// than the raw string.
			String SignListValue=StringHelp.getXMLAttOut(bsDnet, "SignList");
			List<MailSignModel> temp=XMLUtil.DomAnalysis(SignListValue, MailSignModel.class);
			executeSuccess(temp);
			
		}else
		{
			// The server's message goes straight to executeFailure, and nothing is parsed.
			executeFailure(list.get(1).toString());
		}
		
	}

}
