/*
 * Submits an audit opinion through the Handle_PostAuditOpinion web method, naming the next person
 * and step for one message item, and returns the raw response.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import android.text.TextUtils;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class Handle_PostAuditOpinion_Task extends EpointTask
{

	public Handle_PostAuditOpinion_Task(EpointActivityBase eab,
			Map<String, Object> params)
	{
		super(eab, params);
	}

	@Override
	public Object executeInSubThread()
	{
		String UserGuid = getParams().get("UserGuid").toString();
		String url = getParams().get("url").toString();
		String namespace = getParams().get("namespace").toString();
		String ValidateData = getParams().get("ValidateData").toString();
		String MessageItemGuid = getParams().get("MessageItemGuid").toString();
		String NextPersonGuid = getParams().get("NextPersonGuid").toString();
		String NextStepGuid = getParams().get("NextStepGuid").toString();
		// toString() is called on this value, so the PDFContentPath key must be present and
		// non-null.
		getParams().get("PDFContentPath").toString();
		String Opinion = getParams().get("Opinion").toString();
		String method = "Handle_PostAuditOpinion";
		// webservice访问类，里面的start()方法是发送请求数据并获取响应数据的方法
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		// The six slots take UserGuid, MessageItemGuid, NextPersonGuid, NextStepGuid, an empty
		// PDFContent and the encoded Opinion. An opinion of A<B is sent as A&lt;B.
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><MessageItemGuid>%s</MessageItemGuid><NextPersonGuid>%s</NextPersonGuid><NextStepGuid>%s</NextStepGuid><PDFContent>%s</PDFContent><Opinion>%s</Opinion></paras>";
		// 意见为用户输入的文本，需转义后再放入xml
		ParasXml = String.format(ParasXml, UserGuid, MessageItemGuid,
				NextPersonGuid, NextStepGuid, "", TextUtils.htmlEncode(Opinion));
		// ValidateData and ParasXml are the two properties passed to the web method.
		webservice.addProperty("ValidateData", ValidateData);
		webservice.addProperty("ParasXml", ParasXml);
		String bs = webservice.start();
		return bs;
	}

}
