/*
 * Calls the Handle_GetWaitHandleDetail_Done web method for one user and one MessageItemGuid, with
 * the endpoint URL read from stored config. validata and namespace come from params, and the two
 * GUIDs are formatted into the ParasXml sent alongside ValidateData. The response is checked with
 * validateXMLWS. If the Boolean at index 0 is true, the raw response goes unparsed to
 * executeSuccess; otherwise the message at index 1 goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

public class Task_Handle_GetWaitHandleDetail_Done extends EpointWSTask {
	public Task_Handle_GetWaitHandleDetail_Done(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String url = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL");
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String UserGuid = (String) params.get("userguid");
		String MessageItemGuid = (String) params.get("MessageItemGuid");
		String method = "Handle_GetWaitHandleDetail_Done";

		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		webservice.addProperty("ValidateData", validata);
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><MessageItemGuid>%s</MessageItemGuid></paras>";
		ParasXml = String.format(ParasXml, UserGuid, MessageItemGuid);
		webservice.addProperty("ParasXml", ParasXml);
		String bsDnet = webservice.start();
		List<?> list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);
		if (isSuccess)
			executeSuccess(bsDnet);
		else
			executeFailure(list.get(1).toString());
	}
}
