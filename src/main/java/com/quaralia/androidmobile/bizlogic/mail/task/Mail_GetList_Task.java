/*
 * Fetches one page of a user's mail list from a web service. Values from the task's map are
 * formatted into a ParasXml document and sent with ValidateData. Box types "1" and "2" switch the
 * call to Mail_TaskGetList, which adds a NeedTaskMonitor element. The raw response string is
 * returned unparsed.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class Mail_GetList_Task extends EpointTask {
	/**
	 * These folder codes never equal "1" or "2", so a boxType holding any of them is sent to
	 * Mail_GetList.
	 */
	public static final String INBOX_TYPE="100000";
	public static final String OUTBOX_TYPE="100001";
	public static final String DRAFTS_TYPE="100002";
	public static final String RECYCLE_TYPE="100003";
	
	/**
	 * "1" and "2" are the values executeInSubThread tests for, so a boxType holding any of these
	 * routes to Mail_TaskGetList.
	 */
	public static final String TASK_TODO_TYPE="1";
	public static final String TASK_INBOX_TYPE="1";
	public static final String TASK_DONE_TYPE="2";
	public static final String TASK_OUTBOX_TYPE="2";
	
	public Mail_GetList_Task (EpointActivityBase eab, Map<String, Object> map) {
		super(eab, map);
	}

	@Override
	public Object executeInSubThread() {
		// Every key read here must be present and non-null, or toString throws a
		// NullPointerException.
		String boxType = getParams().get("boxType").toString();
		// Only KeyWord passes through StringHelp.XMLSwitched; the other values go into the XML as
		// given.
		String KeyWord = StringHelp.XMLSwitched(getParams().get("KeyWord").toString());
		String CurrentPageIndex = getParams().get("CurrentPageIndex").toString();
		String PageSize = getParams().get("PageSize").toString();
		String UserGuid = getParams().get("UserGuid").toString();
		String url = getParams().get("url").toString();
		String namespace = getParams().get("namespace").toString();
		String method = "Mail_GetList";
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>" +
				"<UserGuid>%s</UserGuid><boxType>%s</boxType>" +
				"<KeyWord>%s</KeyWord><CurrentPageIndex>%s</CurrentPageIndex><PageSize>%s</PageSize>" +
				"</paras>";
		ParasXml = String.format(ParasXml, UserGuid, boxType, KeyWord, CurrentPageIndex, PageSize);
		// This branch rebuilds the whole payload and discards the first one; NeedTaskMonitor is
		// read, and therefore required, only here.
		if ("1".equals(boxType) || "2".equals(boxType)){
			String NeedTaskMonitor =getParams().get("NeedTaskMonitor").toString();
			method = "Mail_TaskGetList";
			ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>" +
					"<UserGuid>%s</UserGuid><boxType>%s</boxType><NeedTaskMonitor>%s</NeedTaskMonitor>" +
					"<KeyWord>%s</KeyWord><CurrentPageIndex>%s</CurrentPageIndex><PageSize>%s</PageSize>" +
					"</paras>";
			ParasXml = String.format(ParasXml, UserGuid, boxType, NeedTaskMonitor, KeyWord, CurrentPageIndex, PageSize);
		}
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
		webservice.addProperty("ValidateData", getParams().get("ValidateData")
				.toString());
		webservice.addProperty("ParasXml", ParasXml);
		String bs = webservice.start();
		return bs;
	}

}
