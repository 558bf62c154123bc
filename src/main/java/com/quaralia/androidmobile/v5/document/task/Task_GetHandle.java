/*
 * Fetches one page of items from Handle_GetUnHandleList and one page from
 * Handle_GetHandleList_YiBan, using the same validation data and parameter XML for both calls.
 * Each item is tagged with isUndo: "1" for items from the first call and "0" for items from the
 * second. The combined list, first-call items ahead, goes to executeSuccess. If either reply fails
 * validation, executeFailure gets the server message and no partial list is delivered.
 */
package com.quaralia.androidmobile.v5.document.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.todo.model.Handle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络请求获取待办列表最新数据
 * 
 */
public class Task_GetHandle extends EpointWSTask {

	public Task_GetHandle(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	/**
	 * 子线程中执行
	 */
	public void executeInSubThread(Map<String, Object> params) {

		// 拼接数据
		List<Handle> mData = new ArrayList<Handle>();

		/* 网络请求 */
		String url = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL");
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String UserGuid = (String) params.get("userguid");
		String HandleType = (String) params.get("HandleType");
		String KeyWord = (String) params.get("KeyWord");
		// The keyword is user text placed between XML tags, so it is filtered before formatting;
		// the other values are inserted as given.
		KeyWord = StringHelp.filterXmlString(KeyWord);
		String CurrentPageIndex = params.get("CurrentPageIndex").toString();
		String PageSize = params.get("PageSize").toString();
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
				+ "<UserGuid>%s</UserGuid><HandleType>%s</HandleType>" + "<KeyWord>%s</KeyWord>"
				+ "<CurrentPageIndex>%s</CurrentPageIndex>" + "<PageSize>%s</PageSize>" + "</paras>";
		// For example, UserGuid "u1", CurrentPageIndex 1 and PageSize 10 yield
		// "…<UserGuid>u1</UserGuid>…<CurrentPageIndex>1</CurrentPageIndex><PageSize>10</PageSize></paras>".
		ParasXml = String.format(ParasXml, UserGuid, HandleType, KeyWord, CurrentPageIndex, PageSize);

		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, "Handle_GetUnHandleList", namespace);
		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);
		String bsDnet = webservice.start();

		// validateXMLWS yields a list whose first element is the Boolean success flag and whose
		// second element is the message used on failure.
		List list = EpointBizTools.validateXMLWS(bsDnet);// 验证返回值
		if ((Boolean) list.get(0)) {

			String HandleListXml = StringHelp.getXMLAttOut(bsDnet, "HandleList");

			List<Handle> listtemp = XMLUtil.DomAnalysisCommon(HandleListXml, Handle.class);
			for (Handle h : listtemp)
				h.isUndo = "1";
			mData.addAll(listtemp);

		} else {
			executeFailure(list.get(1).toString());
			return;
		}

		// Reuses ParasXml so the second list uses the same keyword, page index and page size as
		// the first.
		WebServiceUtilDAL webservice1 = new WebServiceUtilDAL(url, "Handle_GetHandleList_YiBan", namespace);
		webservice1.addProperty("ValidateData", validata);
		webservice1.addProperty("ParasXml", ParasXml);
		bsDnet = webservice1.start();

		list = EpointBizTools.validateXMLWS(bsDnet);// 验证返回值

		if ((Boolean) list.get(0)) {
			String HandleListXml = StringHelp.getXMLAttOut(bsDnet, "HandleList");
			List<Handle> listtemp = XMLUtil.DomAnalysisCommon(HandleListXml, Handle.class);
			for (Handle h : listtemp)
				h.isUndo = "0";
			mData.addAll(listtemp);

		} else {
			// Failing here discards the first-call items already collected in mData.
			executeFailure(list.get(1).toString());
			return;
		}

		executeSuccess(mData);

	}

}
