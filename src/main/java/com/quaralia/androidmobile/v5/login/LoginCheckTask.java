/*
 * Runs a two-stage login: when the flag is "1", executeInSubThread asks the management service to
 * check device and user, stores the settings it returns, then checkMobileOA calls UserLogin2 at
 * the URL taken from that reply. A successful login writes the user's identity into the config
 * store before executeSuccess runs, and failures the replies report go to executeFailure with a
 * message.
 */
package com.quaralia.androidmobile.v5.login;

import android.content.Context;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.io.LogUtils;
import com.quaralia.androidmobile.core.net.WebserviceCaller;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.res.ResUtils;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

public class LoginCheckTask extends EpointWSTask {

	public LoginCheckTask(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	/**
	 * 启用移动管理平台验证
	 */
	@Override
	public void executeInSubThread(Map<String, Object> params) {
		// These keys must be present, because toString on a missing entry throws
		// NullPointerException; only the flag value "1" starts the checks below.
		String MobileManagerEnable = params.get("MobileManagerEnable").toString();
		String LoginId = params.get("LoginId").toString();
		String psw = params.get("Psw").toString();

		// 请求移动管理平台
		if (MobileManagerEnable.equals("1")) {
			Context con = (Context) params.get("Context");
			String Epoint_MobileManager_URL = params.get("Epoint_MobileManager_URL").toString();
			String manageNS = "http://server.service.axis2";
			String idfv = PhoneHelp.getDeviceId(con);
			// This call uses a fixed namespace and the method checkLoginInfo, while the later
			// business call takes its namespace from params; the device id is sent as both IMEI
			// and DeviceId.
			WebserviceCaller webservice = new WebserviceCaller(Epoint_MobileManager_URL, "checkLoginInfo", manageNS);
			webservice.addProperty("IMEI", idfv);
			webservice.addProperty("LoginId", LoginId);
			webservice.addProperty("MobileVersion", ApplicationUtils.getAppContext().getString(ResUtils.getInstance().getStringInt("deviceType")));
			webservice.addProperty("DeviceId", idfv);
			webservice.addProperty("InterfaceFlag", ApplicationUtils.getAppContext().getString(ResUtils.getInstance().getStringInt("InterfaceFlag")));
			// A null reply is logged with a fixed failure note; otherwise the raw reply is logged
			// before it is parsed.
			String bs = webservice.start();
			if (bs == null) {
				LogUtils.Log2Storage("中间平台登陆接口调用失败！");
			} else {LogUtils.Log2Storage(bs);}
			// 调用返回
			if ("true".equals(StringHelp.getXMLAtt(bs, "Status").toLowerCase())) {//调用成功，开始请求移动OA
				// Status is lowercased before the compare, so "True" passes too; the settings come
				// from inside UserArea and are saved before the business login runs, so they stay
				// even if that login fails.
				String UserArea = StringHelp.getXMLAtt(bs, "UserArea");
				String wsUrl = StringHelp.getXMLAtt(UserArea, "BusinessWebServiceUrl");
				// 动态配置移动OA webservice服务地址
				DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", wsUrl);
				/** 手写开关 */
				DBFrameUtil.setConfigValue("needHandwrite", StringHelp.getXMLAtt(UserArea, "needHandwrite"));
				/** MQTT服务器IP */
				DBFrameUtil.setConfigValue("messagePushMQTTServerIp", StringHelp.getXMLAtt(UserArea, "mqttServer"));

				/** 主配置地址（动态路径） */
				String mobileConfig = Epoint_MobileManager_URL.replace("services/MobileOaManage?wsdl", "mobileconfig/android.xml");
				// The main config address comes from the manager URL by swapping the suffix, e.g.
				// ".../app/services/MobileOaManage?wsdl" becomes
				// ".../app/mobileconfig/android.xml"; a URL without that suffix is stored
				// unchanged.
				DBFrameUtil.setConfigValue("Epoint_User_MainConfig_URL", mobileConfig);
				/** 百度推送api_key */
				DBFrameUtil.setConfigValue("bdapikey", StringHelp.getXMLAtt(UserArea, "bdapikey"));
				/** 安卓推送类型 */
				DBFrameUtil.setConfigValue("AndroidPushType", StringHelp.getXMLAtt(UserArea, "AndroidPushType"));
				// 调用移动OA验证
				checkMobileOA(params, LoginId, psw, wsUrl);
			} else {
				// An empty Description falls back to a network-timeout message, so the failure
				// always carries text.
				String Msg = StringHelp.getXMLAtt(bs, "Description");
				if ("".equals(Msg)) {Msg = "网络连接超时，请检查网络配置";}
				executeFailure(Msg);// 服务调用失败
			}
		}
	}

	/**
	 * 移动OA登录验证
	 * 
	 * @param Loginid
	 * @param psw
	 * @param url
	 *            服务地址
	 */
	private void checkMobileOA(Map<String, Object> params, String Loginid, String psw, String url) {
		String rempsw = params.get("rempsw").toString();
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		// Both credentials are filtered for XML before insertion; the filtered login id, not the
		// raw one, is what gets stored on success.
		String loginIdFiltered = StringHelp.filterXmlString(Loginid);
		String pswFiltered = StringHelp.filterXmlString(psw);
		// The whole paras document is wrapped in CDATA, so it travels as literal text inside
		// ParasXml; the mail tasks send theirs without this wrapper.
		String parasXml = "<![CDATA[<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><LoginID>%s</LoginID><Password>%s</Password></paras>]]>";
		parasXml = String.format(parasXml, loginIdFiltered, pswFiltered);
		WebserviceCaller webservice = new WebserviceCaller(url.trim(), "UserLogin2", namespace);
		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", parasXml);
		String bsDnet = webservice.start();
		if (bsDnet == null) {
			LogUtils.Log2Storage("移动OA登陆接口调用失败！");
		} else {LogUtils.Log2Storage(bsDnet);}
		// The validator's list holds the success Boolean at index 0 and, on failure, the message
		// at index 1.
		List list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);
		if (isSuccess) {
			String UserArea = StringHelp.getXMLAtt(bsDnet, "UserArea");
			String UserLogin = StringHelp.getXMLAtt(UserArea, "UserLogin");
			if ("True".equals(UserLogin)) {
				String UserGuid = StringHelp.getXMLAtt(UserArea, "UserGuid");
				String UserDisplayName = StringHelp.getXMLAtt(UserArea, "UserDisplayName");
				String BaseOuGuid = StringHelp.getXMLAtt(UserArea, "BaseOuGuid");
				String OUName = StringHelp.getXMLAtt(UserArea, "OUName");
				String IsAdmin = StringHelp.getXMLAtt(UserArea, "IsAdmin");
				String OAVersion = StringHelp.getXMLAtt(UserArea, "OAVesion");

				DBFrameUtil.setConfigValue("loginid", loginIdFiltered);
				DBFrameUtil.setConfigValue("userguid", UserGuid);
				DBFrameUtil.setConfigValue("BaseOuGuid", BaseOuGuid);
				DBFrameUtil.setConfigValue("OuName", OUName);
				DBFrameUtil.setConfigValue("rempass", IsAdmin);
				DBFrameUtil.setConfigValue("BaseOuGuid", BaseOuGuid);
				DBFrameUtil.setConfigValue("displayname", UserDisplayName);
				DBFrameUtil.setConfigValue("oaversion", OAVersion);
				// This second write to rempass replaces the IsAdmin value written above, so
				// rempass ends up holding rempsw.
				DBFrameUtil.setConfigValue("rempass", rempsw);
				// With rempsw "0" an empty string is stored; any other value stores the filtered
				// password.
				DBFrameUtil.setConfigValue("psw_md5", rempsw.equals("0") ? "" : pswFiltered);
				// Success carries an empty string; the login result lives in the config store.
				executeSuccess("");

			} else if ("False".equals(UserLogin)) {
				executeFailure("用户名或密码错误！");
			}
		} else {
			executeFailure(list.get(1).toString());
		}
	}
}
