/*
 * Uploads every attachment in the attchs list as an HTTP file post to UpdateAttachFile.aspx, which
 * sits beside the configured web-service URL. Each post is tagged with the outbox guid, type and
 * user. All results fold into one flag, so the caller gets a single message for the whole batch.
 */
package com.quaralia.androidmobile.v5.mail.task;

import android.util.Log;

import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传附件
 * 
 * 
 */
public class Mail_UploadAttach_Task extends EpointWSTask
{

	public Mail_UploadAttach_Task(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog)
	{
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params)
	{
		super.executeInSubThread(params);
		String UserGuid = params.get("userguid").toString();
		String validata = URLEncoder.encode((String) params.get("validata"));
		String strOutboxGuid = params.get("strOutboxGuid").toString();
		List<HashMap<String, Object>> attches = (List<HashMap<String, Object>>) params
				.get("attchs");
		String type = (String) params.get("type");
		String state = "True";
		for (HashMap<String, Object> map : attches)
		{
			String url = params.get("Epoint_MobileOAWebService_URL").toString()
					.replaceAll("OAWebService.asmx", "UpdateAttachFile.aspx");
			String FilePath = map.get("path").toString();
			String FileName = map.get("name").toString();

			url = url
					+ "?AttachGuid=%s&AttachName=%s&ClientGuid=%s&ValidateData=%s&type=%s&userguid=%s";
			// AttachGuid is sent empty. The file name and validation token are URL-encoded so
			// spaces or non-ASCII names survive in the query string.
			url = String.format(url, "", URLEncoder.encode(FileName),
					strOutboxGuid, validata, type, UserGuid);

			Log.i("url", url);
			String bs = HttpUtil.PostFileToService(FilePath, url);
			// Any reply without "True" marks the batch as failed, but later files are still
			// uploaded. An empty list leaves the flag at True and reports success.
			if (!bs.contains("True"))
				state = "False";
		}

		if (state.equals("True"))
			executeSuccess("附件全部上传完成!");
		else
			executeFailure("附件上传失败!");

	}

}
