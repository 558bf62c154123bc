/*
 * Fetches one page of portal information list entries from the web service on a worker thread.
 * executeInSubThread reads the user, service address, paging, keyword and optional category values
 * from params. It puts them into a ParasXml request string and calls the WebInfo_GetView method
 * with it and the validation data. EpointBizTools.validateXMLWS checks the reply. On success the
 * InfoList element is parsed into InfoListModel objects and passed to executeSuccess; otherwise
 * the message from the check goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.webinfo;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.webinfo.model.InfoListModel;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

/**
 * 获取门户信息列表的逻辑
 */

public class WebInfo_GetView_Task extends EpointWSTask{

	public WebInfo_GetView_Task(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
		// Every key read this way must be present in params, because a missing one makes toString
		// throw; only CategoryGuid is allowed to be absent.
		String UserGuid = params.get("userguid").toString();
		String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
		String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();
		String CurrentPageIndex = params.get("CurrentPageIndex").toString();
		String PageSize = params.get("PageSize").toString();
		// The keyword is passed through StringHelp.filterXmlString because it is placed inside the
		// ParasXml text below.
		String KeyWord = StringHelp.filterXmlString(params.get("KeyWord").toString());

		String CategoryGuid;
		// A missing CategoryGuid becomes an empty CategoryGuid element in the request instead of
		// an error.
		if(params.get("CategoryGuid")==null){
			CategoryGuid ="";
		}else{
			CategoryGuid = params.get("CategoryGuid").toString();
		}
		String method = "WebInfo_GetView";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method, namespace);
		webservice.addProperty("ValidateData", validata);
		//参数
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><KeyWord>%s</KeyWord><CurrentPageIndex>%s</CurrentPageIndex><PageSize>%s</PageSize><CategoryGuid>%s</CategoryGuid></paras>";
		ParasXml = String.format(ParasXml, UserGuid,KeyWord,CurrentPageIndex,PageSize,CategoryGuid);
		webservice.addProperty("ParasXml", ParasXml);

		String bs = webservice.start();

		// The returned list holds the Boolean success flag at index 0 and the failure message at
		// index 1, as read below.
		List list = EpointBizTools.validateXMLWS(bs);
		//校验成功
		if((Boolean)list.get(0)){

			String InfoListXml = StringHelp.getXMLAttOut(bs, "InfoList");

			List<InfoListModel> listtemp =  XMLUtil.DomAnalysisCommon(InfoListXml, InfoListModel.class);
			executeSuccess(listtemp);
		}else{
			executeFailure(list.get(1).toString());
		}
	}

}
