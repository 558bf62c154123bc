/*
 * Requests the Opinion_GetUserOpinion web method for one user and returns the raw response string.
 * The user's id travels in ParasXml, and ValidateData is sent alongside it.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class Opinion_GetUserOpinion_Task extends EpointTask
{

	public Opinion_GetUserOpinion_Task(EpointActivityBase eab,
			Map<String, Object> params)
	{
		super(eab, params);

	}

	@Override
	public Object executeInSubThread()
	{
		// All four keys must be present and non-null, since toString() is called on each value.
		String UserGuid = getParams().get("UserGuid").toString();
		String url = getParams().get("url").toString();
		String namespace = getParams().get("namespace").toString();
		String ValidateData = getParams().get("ValidateData").toString();
		// 需要访问的方法名称
		String method = "Opinion_GetUserOpinion";
		// webservice访问类，里面的start()方法是发送请求数据并获取响应数据的方法
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		// The single slot takes UserGuid as given, so "u1" becomes
		// <paras><UserGuid>u1</UserGuid></paras>.
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid></paras>";
		ParasXml = String.format(ParasXml, UserGuid);

		// 参数1、要调用的wsdl方法中带的参数名；参数2、参数值
		webservice.addProperty("ParasXml", ParasXml);
		webservice.addProperty("ValidateData", ValidateData);
		// The response string is returned as the task result without parsing.
		String bs = webservice.start();
		return bs;
	}

}
