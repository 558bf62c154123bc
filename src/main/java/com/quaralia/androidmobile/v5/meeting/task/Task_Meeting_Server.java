/*
 * Asks the Meeting_Server web service for a user's meetings on a named server and hands them to
 * the screen as MeetingServerRoomModel objects. EpointBizTools.validateXMLWS checks the reply
 * first. On success the MeetingList part is parsed; on failure the returned message is passed to
 * executeFailure.
 */
package com.quaralia.androidmobile.v5.meeting.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.meeting.model.MeetingServerRoomModel;

import java.util.List;
import java.util.Map;

/**
 * 获取会议服务器
 */
public class Task_Meeting_Server extends EpointWSTask
{

	public Task_Meeting_Server(EpointActivityBase5 eab, Map<String, Object> params,
			int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		// The service URL is read from the config store rather than from params.
		String url = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL");
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String UserGuid = (String) params.get("userguid");
		String ServerName = (String) params.get("ServerName");

		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid>" +
				"<ServerName>%s</ServerName></paras>";
		// A missing userguid or ServerName is formatted as the text null, because %s prints a null
		// value that way.
		ParasXml = String.format(ParasXml, UserGuid, ServerName);

		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, "Meeting_Server", namespace);

		webservice.addProperty("ParasXml", ParasXml);
		webservice.addProperty("ValidateData", validata);

		String bsDnet = webservice.start();

		// validateXMLWS returns a list whose element 0 is unboxed as the success flag, so it must
		// be a non-null Boolean; on failure, element 1 is used as the message.
		List list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);

		if (isSuccess)
		{
			String tem = StringHelp.getXMLAttOut(bsDnet, "MeetingList");

			// DomAnalysisCommon turns the MeetingList part of the reply into a list of
			// MeetingServerRoomModel objects for the receiver.
			List<MeetingServerRoomModel> mData = XMLUtil.DomAnalysisCommon(tem, MeetingServerRoomModel.class);

			executeSuccess(mData);
		}
		else
		{
			executeFailure(list.get(1).toString());
		}
	}
}
