/*
 * Fetches one page of a mail or task box and passes the parsed MailInfoModel list to
 * executeSuccess. The paras document is built for Mail_GetList, then rebuilt with a
 * NeedTaskMonitor element for Mail_TaskGetList when the box is the task one; the MailList part of
 * the reply is parsed either way.
 */
package com.quaralia.androidmobile.v5.mail.task;

import android.util.Log;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.mail.model.MailInfoModel;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.mail.model.MailBoxType;

import java.util.List;
import java.util.Map;

public class Mail_GetList_Task extends EpointWSTask {

	public Mail_GetList_Task(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String url = params.get("Epoint_MobileOAWebService_URL").toString();
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String UserGuid = (String) params.get("userguid");
		String boxType = (String) params.get("boxType");
		// KeyWord is filtered for XML; the paging values must be present, because toString is
		// called on them.
		String KeyWord = StringHelp.filterXmlString((String) params.get("KeyWord"));
		String CurrentPageIndex = params.get("CurrentPageIndex").toString();
		String PageSize = params.get("PageSize").toString();

		// 注意：xml 节点的名字（如<boxType></boxType>）不能随意命名，必须和接收服务端的节点名字对应
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><boxType>%s</boxType><KeyWord>%s</KeyWord><CurrentPageIndex>%s</CurrentPageIndex><PageSize>%s</PageSize></paras>";
		ParasXml = String.format(ParasXml, UserGuid, boxType, KeyWord, CurrentPageIndex, PageSize);

		// 默认是邮件箱调用方式
		String method = "Mail_GetList";
		// 任务中心调用方式，任务邮件类型为：任务箱
		if (MailBoxType.TASK_INBOX_TYPE.equals(boxType)) {
			// TASK_INBOX_TYPE and TASK_TODO_TYPE are both "1", so either routes here: boxType "1"
			// calls Mail_TaskGetList, while "100000" keeps Mail_GetList. NeedTaskMonitor is
			// required only on this path.
			String NeedTaskMonitor = params.get("NeedTaskMonitor").toString();
			method = "Mail_TaskGetList";
			ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><boxType>%s</boxType><NeedTaskMonitor>%s</NeedTaskMonitor><KeyWord>%s</KeyWord><CurrentPageIndex>%s</CurrentPageIndex><PageSize>%s</PageSize></paras>";
			ParasXml = String.format(ParasXml, UserGuid, boxType, NeedTaskMonitor, KeyWord, CurrentPageIndex, PageSize);
		}
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);
		Log.i("ParasXml", ParasXml);
		String bsDnet = webservice.start();
		List list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);
		if (isSuccess) {
			// 解析返回业务XML
			String MailListXml = StringHelp.getXMLAttOut(bsDnet, "MailList");
			List<MailInfoModel> listtemp = XMLUtil.DomAnalysisCommon(MailListXml, MailInfoModel.class);
			try {
				// A last entry without MAILGUID is removed, e.g. three entries ending in a null id
				// become two; only that one trailing entry is checked. An empty list makes get(-1)
				// throw, and so does a null list; both are caught and the list goes on unchanged.
				if (listtemp.get(listtemp.size() - 1).MAILGUID == null) {
					listtemp.remove(listtemp.size() - 1);
				}
			} catch (Exception e) {// 列表为空或为null时忽略
			}
			executeSuccess(listtemp);
		} else {
			executeFailure(list.get(1).toString());
		}
	}
}
