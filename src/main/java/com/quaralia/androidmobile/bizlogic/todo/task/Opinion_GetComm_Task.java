/*
 * Requests the Opinion_GetComm web method for one user and returns the raw response string. The
 * request carries the user's id inside ParasXml, alongside the validation data.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class Opinion_GetComm_Task extends EpointTask
{

	public Opinion_GetComm_Task(EpointActivityBase eab,
			Map<String, Object> params)
	{
		super(eab, params);

	}

	@Override
	public Object executeInSubThread()
	{
		// 用户id
		String UserGuid = getParams().get("UserGuid").toString();
		// webservice地址
		String url = getParams().get("url").toString();
		// 名称空间
		String namespace = getParams().get("namespace").toString();
		// 安全验证数据
		String ValidateData = getParams().get("ValidateData").toString();
		// 需要访问的方法名称
		String method = "Opinion_GetComm";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		// The single %s takes UserGuid, so "u1" gives <paras><UserGuid>u1</UserGuid></paras>.
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid></paras>";
		ParasXml = String.format(ParasXml, UserGuid);
		webservice.addProperty("ParasXml", ParasXml);
		webservice.addProperty("ValidateData", ValidateData);
		// The response is passed back unparsed as the task result.
		String bs = webservice.start();
		return bs;
	}

}
