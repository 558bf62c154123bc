/*
 * Requests the detail of one archived document. The caller's parameters are sent to the
 * Archive_GetDetail web-service method as a ValidateData property plus a ParasXml string. The raw
 * reply of WebServiceUtilDAL.start() is returned unparsed.
 */
package com.quaralia.androidmobile.bizlogic.document.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class Archive_GetDetail_Task extends EpointTask {

	public Archive_GetDetail_Task(EpointActivityBase eab,
			Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		// Every key read here must be present and non-null in the params map, or toString() throws
		// NullPointerException before any request is made.
		String UserGuid = getParams().get("UserGuid").toString();
		String url = getParams().get("url").toString();
		String namespace = getParams().get("namespace").toString();
		String ValidateData = getParams().get("ValidateData").toString();
		String FileGuid = getParams().get("FileGuid").toString();

		String method = "Archive_GetDetail";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		webservice.addProperty("ValidateData", ValidateData);

		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><FileGuid>%s</FileGuid></paras>";
		// UserGuid fills the first %s slot and FileGuid the second.
		ParasXml = String.format(ParasXml, UserGuid, FileGuid);

		webservice.addProperty("ParasXml", ParasXml);
		String bs = webservice.start();
		return bs;
	}
}
