/*
 * Loads the feedback list for one mail through Mail_GetFeedBackList and posts it to the caller.
 * The current user guid comes from DBFrameUtil, and the rest comes from params. validateXMLWS
 * judges the reply. On success the FeedBackList content is parsed into Model_MailFeedBack objects
 * and delivered through postRefresh. On failure the server message is shown as a long toast, and
 * executeSuccess and executeFailure are not used.
 */
package com.quaralia.androidmobile.v5.mail.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.mail.model.Model_MailFeedBack;

import java.util.List;
import java.util.Map;

/**
 * 获取邮件反馈列表
 * 
 *
 */
public class Task_GetMailFeedBack extends EpointWSTask
{

	public Task_GetMailFeedBack(EpointActivityBase5 eab,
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
		
		String method="Mail_GetFeedBackList";
		WebServiceUtilDAL webservice=new WebServiceUtilDAL(url, method, namespace);
		webservice.addProperty("ValidateData", validata);
		
		
		String ParasXml="<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
				+"<UserGuid>%s</UserGuid><MailGuid>%s</MailGuid>"
				+"</paras>";   
		ParasXml=String.format(ParasXml, UserGuid,MailGuid);
		webservice.addProperty("ParasXml", ParasXml);
		String bs=webservice.start();
		// Item 0 of this list is the Boolean outcome. Item 1 is the error text shown in the else
		// branch.
		List<Object> list=EpointBizTools.validateXMLWS(bs);
		boolean isSuccess=(Boolean)list.get(0);
		// The progress indicator is hidden before branching, so it closes on both success and
		// failure.
		hideProgress();
		
		if(isSuccess)
		{
			// Unlike the circulation-status task, this uses getAttOut rather than getXMLAttOut to
			// pull the FeedBackList section.
			String FeedBackValue=StringHelp.getAttOut(bs, "FeedBackList");
			List<Model_MailFeedBack> fblist=XMLUtil.DomAnalysis(FeedBackValue, Model_MailFeedBack.class);
			// The parsed list itself is the refresh payload, so the receiver must expect a
			// List<Model_MailFeedBack>.
			postRefresh(fblist);
		} else {
			toastInTaskLong(list.get(1).toString());
		}
	}

}
