/*
 * Sends a ParasXml built by the caller to the Meeting_Update web service and reports the outcome.
 * Success passes on the raw reply text, and failure passes on the message from validateXMLWS.
 */
package com.quaralia.androidmobile.v5.meeting.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

/**
 * 更新会议的状态请求
 */
public class Task_Meeting_Update extends EpointWSTask
{

	public Task_Meeting_Update(EpointActivityBase5 eab, Map<String, Object> params,
			int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		String url = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL");
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");

		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, "Meeting_Update", namespace);

		// This task does not build the request body itself; the caller must put the complete
		// ParasXml into params.
		String ParasXml = (String) params.get("ParasXml");

		webservice.addProperty("ParasXml", ParasXml);
		webservice.addProperty("ValidateData", validata);

		String bsDnet = webservice.start();

		List list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);

		if (isSuccess)
		{
			// On success the whole reply string is passed on, so any parsing is left to the
			// receiver.
			executeSuccess(bsDnet);
		}
		else
		{
			executeFailure(list.get(1).toString());
		}

	}
}
