/*
 * Creates a folder under a parent folder through the NetHardDisk_CreatFolder web service.
 * validateXMLWS checks the reply. Success is reported with an empty string, and failure with the
 * message returned by the validation.
 */
package com.quaralia.androidmobile.v5.netstore.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

/**
 * 新建文件夹操作
 */
public class NetStore_CreateFolder_Task extends EpointWSTask
{
	public NetStore_CreateFolder_Task(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		String url = params.get("Epoint_MobileOAWebService_URL").toString();
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String UserGuid = (String) params.get("userguid");
		String parentFolderGuid = (String) params.get("parentFolderGuid");
		// folderName must be present, since toString on null throws; parentFolderGuid is only
		// cast, and a null value becomes the text null in the request.
		String folderName = params.get("folderName").toString();
		final String method = "NetHardDisk_CreatFolder";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url,
				method, namespace);

		// The folder name is wrapped in CDATA so that characters such as & and < pass through as
		// text.
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"
				+ "<paras><UserGuid>%s</UserGuid><FolderName><![CDATA[%s]]></FolderName>"
				+ "<ParentFolderGuid>%s</ParentFolderGuid></paras>";

		ParasXml = String.format(ParasXml, UserGuid, folderName, parentFolderGuid);

		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);

		String bsDnet = webservice.start();

		List list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);

		if (isSuccess)
		{
			// No data comes back, so the receiver only learns that the folder was created.
			executeSuccess("");
		}
		else
		{
			executeFailure(list.get(1).toString());
		}
	}
}
