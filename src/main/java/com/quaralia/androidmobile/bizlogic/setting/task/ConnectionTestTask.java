/*
 * Checks a web-service endpoint by calling its ValidateConnection method with the newURL,
 * namespace, ValidateData and context task parameters, then reports the outcome as a toast. The
 * reply's ReturnInfo section is read for its Status value to decide between the success and
 * failure toasts, and the task returns null in every branch that completes.
 */
package com.quaralia.androidmobile.bizlogic.setting.task;

import android.content.Context;
import android.os.Handler;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class ConnectionTestTask extends EpointTask {

	/**
	 * Built with the task, so each posted toast runs on the looper of the thread that constructed
	 * it.
	 */
	Handler mHandler = new Handler();

	public ConnectionTestTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {

		String url = getParams().get("newURL").toString();
		String namespace = getParams().get("namespace").toString();
		String ValidateData = getParams().get("ValidateData").toString();
		final Context con = (Context) getParams().get("context");

		String method = "ValidateConnection";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		webservice.addProperty("ValidateData", ValidateData);

		String bs = webservice.start();

		// A null reply from start() is treated the same as a failed validation.
		if (bs == null) {
			// 连接失败,显示警告
			mHandler.post(new Runnable() {
				public void run() {
					ToastUtil.toastWorning(con, "连接失败");
				}
			});
		} else {
			String ReturnInfoXml = StringHelp.getXMLAtt(bs,
					"ReturnInfo");
			String status = StringHelp.getXMLAtt(ReturnInfoXml, "Status");
			// Only a Status of True, in any letter case, counts as success; any other value shows
			// the failure toast.
			if (status.equalsIgnoreCase("True")) {
				mHandler.post(new Runnable() {
					public void run() {
						ToastUtil.toastLong(con, "连接成功");
					}
				});
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						ToastUtil.toastWorning(con, "连接失败");
					}
				});
			}
		}

		return null;
	}
}
