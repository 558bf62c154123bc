/*
 * Sends this device's id, the stored login id and an apk type flag to the insertMobileDevice web
 * method and returns the raw response. The device id comes from the activity context kept by the
 * constructor.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import android.content.Context;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 向服务器上报设备信息
 */
public class UpDeviceInfoForWriteSign extends EpointTask
{
	private String msg;
	/**
	 * Holds the same object as eab. The cast requires eab to be a Context, or a ClassCastException
	 * is thrown.
	 */
	private Context context;

	public UpDeviceInfoForWriteSign(EpointActivityBase eab,
			Map<String, Object> params)
	{
		super(eab, params);
		this.context = (Context) eab;
	}

	@Override
	public Object executeInSubThread()
	{
		// The login id is read from stored configuration rather than from the task parameters.
		String loginid = DBFrameUtil.getConfigValue("loginid");
		String deviceid = PhoneHelp.getDeviceId(context);
		String versionflag = this.getParams().get("apkType").toString();
		String mobileServerUrl = this.getParams().get("mobileServerUrl")
				.toString();
		// The namespace is read from the "namespace2" key, not "namespace".
		String namespace = this.getParams().get("namespace2").toString();
		String method = "insertMobileDevice";

		WebServiceUtilDAL webservice = new WebServiceUtilDAL(mobileServerUrl,
				method, namespace);
		// 参数1、要调用的wsdl方法中带的参数名；参数2、参数值
		webservice.addProperty("deviceid", deviceid);
		// The web method receives three properties: deviceid, loginid and versionflag.
		webservice.addProperty("loginid", loginid);
		webservice.addProperty("versionflag", versionflag);

		String bs = webservice.start();
		return bs;
	}

}
