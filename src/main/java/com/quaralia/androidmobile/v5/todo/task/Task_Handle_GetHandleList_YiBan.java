/*
 * Fetches one page of items from the Handle_GetHandleList_YiBan web method and turns them into
 * Handle objects. The user GUID, HandleType, keyword and paging values in params are formatted
 * into a ParasXml document, and the endpoint URL comes from stored config. Once validateXMLWS
 * accepts the response, getXMLAttOut cuts out the HandleList part and DomAnalysisCommon maps it to
 * Handle objects, which go to executeSuccess. If validation fails, executeFailure gets the
 * validator's message at index 1.
 */
package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.todo.model.Handle;

import java.util.List;
import java.util.Map;

/**
 * 我的待办-已办列表
 */
public class Task_Handle_GetHandleList_YiBan extends EpointWSTask {

	public Task_Handle_GetHandleList_YiBan(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String url = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL");
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String UserGuid = (String) params.get("userguid");
		String HandleType = (String) params.get("HandleType");
		// Only KeyWord goes through filterXmlString before formatting; the other values are
		// inserted as given.
		String KeyWord = StringHelp.filterXmlString((String) params
				.get("KeyWord"));
		// toString accepts a number or a string for each paging value; if either key is missing,
		// this throws NullPointerException.
		String CurrentPageIndex = params.get("CurrentPageIndex").toString();
		String PageSize = params.get("PageSize").toString();
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><HandleType>%s</HandleType><KeyWord>%s</KeyWord><CurrentPageIndex>%s</CurrentPageIndex><PageSize>%s</PageSize></paras>";
		ParasXml = String.format(ParasXml, UserGuid, HandleType, KeyWord,
				CurrentPageIndex, PageSize);
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url,
				"Handle_GetHandleList_YiBan", namespace); // 远程调用WebService函数
		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);
		String bsDnet = webservice.start();
		List<?> list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);
		if (!isSuccess) {
			executeFailure(list.get(1).toString());
		} else {
			String HandleListXml = StringHelp
					.getXMLAttOut(bsDnet, "HandleList");
			@SuppressWarnings("unchecked")
			List<Handle> listtemp = XMLUtil.DomAnalysisCommon(HandleListXml,
					Handle.class);
			executeSuccess(listtemp);
		}
	}
}
