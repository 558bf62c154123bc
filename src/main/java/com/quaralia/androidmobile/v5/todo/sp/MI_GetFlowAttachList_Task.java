/*
 * Calls the MI_GetFlowAttachList web method for one ProcessVersionInstanceGuid and reports the raw
 * response. Unlike the other tasks, this one takes the endpoint from params["spUrl"] rather than
 * from stored config. The response is logged and then checked with validateXMLWS. If the Boolean
 * at index 0 is true, the unparsed response goes to executeSuccess; otherwise the message at index
 * 1 goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.todo.sp;

import android.util.Log;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

public class MI_GetFlowAttachList_Task extends EpointWSTask {

	public MI_GetFlowAttachList_Task(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String url = (String) params.get("spUrl");
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String ProcessVersionInstanceGuid = (String) params
				.get("ProcessVersionInstanceGuid");
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url,
				"MI_GetFlowAttachList", namespace);
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><ProcessVersionInstanceGuid>%s</ProcessVersionInstanceGuid></paras>";
		ParasXml = String.format(ParasXml, ProcessVersionInstanceGuid);
		webservice.addProperty("ParasXml", ParasXml);
		webservice.addProperty("ValidateData", validata);
		String bsDnet = webservice.start();
		// The full response goes to the info log on every call, before validation.
		Log.i("kestrel", "Task_MI_GetFlowAttachList bsDnet=" + bsDnet);
		List<?> list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);
		if (isSuccess)
			executeSuccess(bsDnet);
		else
			executeFailure(list.get(1).toString());
	}

}
