/*
 * Logs a user in, with an optional device check first. When that check fails, a locally built
 * ReturnInfo with Status False is returned and no login is sent. When it passes, the signing flag
 * and a redirect URL are written to config. The UserLogin call then reads webserviceurl from
 * config, so it uses any URL just written, and its raw reply is returned.
 */
package com.quaralia.androidmobile.bizlogic.login.task;

import android.content.Context;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 登录检测任务
 */
public class LoginCheckTask extends EpointTask {

	private Context context;
	//错误信息
	private String msg;
	//登录后的用户信息
	private String LoginInfo = "";

	public LoginCheckTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
		// The activity must also be a Context, or this cast throws ClassCastException; the context
		// is needed later to read the device id.
		this.context = (Context) eab;
	}

	@Override
	public Object executeInSubThread() {
		String loginid = StringHelp.XMLSwitched(getParams().get("loginid").toString());
		// This is compared as an Object below: only the String "1" turns the device check on,
		// while an Integer 1 or null skips it.
		Object needMobileManager = getParams().get("needMobileManager");
		String bs;
		//如果存在移动管控，先判断移动管控
		if ("1".equals(needMobileManager)) {
			boolean result = validateData(loginid);
			if (!result) {
				// The failure reply keeps the ReturnInfo/Status/Description shape, with the
				// Description taken from msg as set by validateData.
				bs = "<ReturnInfo><Status>False</Status><Description>" + msg + "</Description></ReturnInfo>";
				return bs;
			}
		}
		String password = StringHelp.XMLSwitched(getParams().get("password").toString());

		// This is read only after validateData, which may have overwritten webserviceurl with the
		// server's redirect URL.
		String url = DBFrameUtil.getConfigValue("webserviceurl");

		String namespace = getParams().get("namespace").toString();

		String method = "UserLogin";

		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><LoginID>%s</LoginID><Password>%s</Password></paras>";
		ParasXml = String.format(ParasXml, loginid, password);

		webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());

		webservice.addProperty("ParasXml", ParasXml);
		bs = webservice.start();

		return bs;
	}

	/**
	 * 移动管控验证数据
	 * 
	 * @param loginId
	 *            验证比对的登录Id
	 * @return 是否验证通过
	 */
	private boolean validateData(String loginId) {
		boolean result = false;
		String url = getParams().get("mobileServerUrl").toString(); // 服务地址
		String deviceid = PhoneHelp.getDeviceId(context);
		String apkType = getParams().get("apkType").toString();
		String namespace = getParams().get("namespace2").toString();
		String interfaceflog = getParams().get("interfaceflog").toString();

		String method = "getUserMessage";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);

		webservice.addProperty("IMEI", deviceid);
		webservice.addProperty("LoginId", loginId);
		webservice.addProperty("MobileVersion", apkType);
		webservice.addProperty("DeviceId", deviceid);
		webservice.addProperty("InterfaceFlag", interfaceflog);
		String bs = webservice.start();

		// A null reply, or one without ReturnInfo, leaves result false and sets msg to a timeout
		// message.
		if (bs != null && bs.indexOf("ReturnInfo") != -1) {
			String status = StringHelp.getXMLAtt(bs, "Status");
			String needHandwrite = StringHelp.getXMLAtt(bs, "needHandwrite");

			// Only the exact lowercase "false" counts as a failure; any other Status, such as
			// "False", is treated as success.
			if ("false".equals(status)) {
				msg = StringHelp.getXMLAtt(bs, "Msg");
				result = false;
			} else {
				// 本地保存签章状态
				if (!"false".equals(needHandwrite)) {
					DBFrameUtil.setConfigValue("isWrite", "1");
				} else {
					DBFrameUtil.setConfigValue("isWrite", "0");
				}

				// 获取重定向的url
				String newUrl = StringHelp.getXMLAtt(bs, "Url");
				DBFrameUtil.setConfigValue("webserviceurl", newUrl);

				LoginInfo = StringHelp.getAttOut(bs, "LoginInfo");

				result = true;
			}
		} else {
			msg = "连接服务器超时";
		}

		return result;
	}
}
