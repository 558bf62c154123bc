/*
 * Registers one or more local files with the NetHardDisk_CreatFile web service, making one request
 * per file and sending each file's name and byte length. It collects the AttachGuid and ClientGuid
 * returned for every file, in input order. After all requests, it reports success with that list,
 * or a single upload-failed message if any reply had Status False.
 */
package com.quaralia.androidmobile.v5.netstore.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建文件操作
 */
public class NetStore_CreateFile_Task extends EpointWSTask
{

	public NetStore_CreateFile_Task(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog)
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
		// 父文件夹的id
		String parentFolderGuid = (String) params.get("parentFolderGuid");
		// 每个文件返回的附件标识
		List<HashMap<String, Object>> attachguids = new ArrayList<HashMap<String, Object>>();
		// files must be a non-null list of maps with name and path keys. An empty list sends no
		// requests and reports success with an empty list.
		List<HashMap<String, Object>> files = (List<HashMap<String, Object>>) params.get("files");
		final String method = "NetHardDisk_CreatFile";
		String state = "True";
		for (HashMap<String, Object> map : files)
		{
			WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
			HashMap<String, Object> hashitem = new HashMap<String, Object>();
			// The file name is wrapped in CDATA so that characters such as & or < stay literal;
			// the GUIDs and the length are inserted as they stand.
			String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"
					+ "<paras><UserGuid>%s</UserGuid><FileName><![CDATA[%s]]></FileName>"
					+ "<ParentFolderGuid>%s</ParentFolderGuid>"
					+ "<FileContentLength>%s</FileContentLength></paras>";
			String fileName = map.get("name").toString();
			String filepath = map.get("path").toString();
			File f = new File(filepath);
			// File.length returns 0 for a path that does not exist, so such a file is sent with
			// length 0.
			long fileLength = f.length();
			ParasXml = String.format(ParasXml, UserGuid, fileName, parentFolderGuid, fileLength + "");

			webservice.addProperty("ValidateData", validata);
			webservice.addProperty("ParasXml", ParasXml);

			String bsDnet = webservice.start();
			String AttachGuid = StringHelp.getXMLAtt(bsDnet, "AttachGuid");
			String ClientGuid = StringHelp.getXMLAtt(bsDnet, "ClientGuid");
			hashitem.put("AttachGuid", AttachGuid);
			hashitem.put("ClientGuid", ClientGuid);
			String Status = StringHelp.getXMLAtt(bsDnet, "Status");
			// Only an exact False marks a failure; a missing or different Status counts as
			// success. The loop keeps going, so with three files where the second fails, all three
			// requests are still sent and one failure is reported.
			if ("False".equals(Status))
			{
				state = "False";
			}
			// Every file adds an entry, including a failed one, so positions in attachguids match
			// the input list.
			attachguids.add(hashitem);
		}
		if (state.equals("True"))
		{
			executeSuccess(attachguids);
		}
		else
		{
			executeFailure("文件上传失败!");
		}
	}
}
