/*
 * Removes the share on one file or folder through NetHardDisk_DeleteShare. When validateXMLWS
 * reports success, the ChildFilesList carried in the reply is returned as FileInfo objects. On
 * failure, the message from the validation result goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.netstore.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.netstore.model.FileInfo;

import java.util.List;
import java.util.Map;

/**
 * 文件共享-删除共享操作
 */
public class NetHardDisk_DeleteShare_Task extends EpointWSTask
{
	public NetHardDisk_DeleteShare_Task(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		// The URL key must be present, because toString on a missing value throws; the other
		// values are only cast and may be null.
		String url = params.get("Epoint_MobileOAWebService_URL").toString();
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String UserGuid = (String) params.get("userguid");
		String FileGuid = (String) params.get("FileGuid"); // 文件/文件夹Guid
		String method = "NetHardDisk_DeleteShare";

		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid>" + "<FileGuid>%s</FileGuid></paras>";
		// A null FileGuid is formatted as the text null and sent that way.
		ParasXml = String.format(ParasXml, UserGuid, FileGuid);

		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);

		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);

		String bsDnet = webservice.start();

		List list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);

		if (isSuccess)
		{
			// Only the ChildFilesList part of the reply is parsed into FileInfo entries for the
			// screen.
			String FilesValue = StringHelp.getXMLAttOut(bsDnet, "ChildFilesList");
			List<FileInfo> files = XMLUtil.DomAnalysisCommon(FilesValue, FileInfo.class);

			executeSuccess(files);
		}
		else
		{
			executeFailure(list.get(1).toString());
		}
	}
}
