/*
 * Background login in two web-service steps. First it calls checkLoginInfo on the management
 * platform with the device id. If Status is true, it stores the business service URL, the push
 * settings and a derived config URL. Then it calls UserLogin2 on that business URL with an XML
 * payload. On success it saves the user identity and the remember-password state before reporting
 * success; rejections are reported through executeFailure with a message.
 */
package com.quaralia.mobileframe.view.login;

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

/**
 * 
 * 用户登录异步
 * 
 * 
 */
public class LoginCheckTask extends EpointWSTask {

    /**
     * params must hold non-null MobileManagerEnable, LoginId, Psw and rempsw, since each is read
     * with toString().
     */
    public LoginCheckTask(EpointActivityBase5 activity, Map<String, Object> params, int TaskId, boolean showDialog) {
        super(activity, params, TaskId, showDialog);
    }

    @Override
    public void executeInSubThread(Map<String, Object> params) {
        String MobileManagerEnable = params.get("MobileManagerEnable").toString();
        String LoginId = params.get("LoginId").toString();
        String psw = params.get("Psw").toString();
        if (MobileManagerEnable.equals("1")) {
            Context con = (Context) params.get("Context");
            String Epoint_MobileManager_URL = params.get("Epoint_MobileManager_URL").toString();
            String manageNS = "http://server.service.axis2";
            // The same device id is sent as both IMEI and DeviceId.
            String idfv = PhoneHelp.getDeviceId(con);
            WebserviceCaller webservice = new WebserviceCaller(Epoint_MobileManager_URL, "checkLoginInfo", manageNS);
            webservice.addProperty("IMEI", idfv);
            webservice.addProperty("LoginId", LoginId);
            // MobileVersion and InterfaceFlag come from string resources looked up by name.
            webservice.addProperty("MobileVersion", ApplicationUtils
                    .getAppContext().getString(ResUtils.getInstance().getStringInt("deviceType")));
            webservice.addProperty("DeviceId", idfv);
            webservice.addProperty("InterfaceFlag", ApplicationUtils
                    .getAppContext().getString(ResUtils.getInstance().getStringInt("InterfaceFlag")));
            String bs = webservice.start();
            // The raw response, or a failure note when it is null, is logged to storage before
            // parsing.
            if (bs == null) {
                LogUtils.Log2Storage("中间平台登陆接口调用失败！");
            } else {
                LogUtils.Log2Storage(bs);
            }
            // Status is lower-cased first, so "True" and "TRUE" are both accepted.
            if ("true".equals(StringHelp.getXMLAtt(bs, "Status").toLowerCase())) {
                String UserArea = StringHelp.getXMLAtt(bs, "UserArea");

                String wsUrl = StringHelp.getXMLAtt(UserArea, "BusinessWebServiceUrl");
                DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", wsUrl);

                DBFrameUtil.setConfigValue("needHandwrite", StringHelp.getXMLAtt(UserArea, "needHandwrite"));

                DBFrameUtil.setConfigValue("messagePushMQTTServerIp", StringHelp.getXMLAtt(UserArea, "mqttServer"));

                String mobileConfig = Epoint_MobileManager_URL.replace("services/MobileOaManage?wsdl",
                        "mobileconfig/android.xml");
                DBFrameUtil.setConfigValue("Epoint_User_MainConfig_URL", mobileConfig);

                DBFrameUtil.setConfigValue("bdapikey", StringHelp.getXMLAtt(UserArea, "bdapikey"));

                DBFrameUtil.setConfigValue("AndroidPushType", StringHelp.getXMLAtt(UserArea, "AndroidPushType"));

                // The second step uses the business URL returned by this response, not one stored
                // earlier.
                checkMobileOA(params, LoginId, psw, wsUrl);
            } else {
                String Msg = StringHelp.getXMLAtt(bs, "Description");
                // An empty Description is replaced with a network-timeout message.
                if ("".equals(Msg)) {
                    Msg = "网络连接超时，请检查网络配置";
                }
                this.executeFailure(Msg);
            }
        }
    }

    private void checkMobileOA(Map<String, Object> params, String Loginid, String psw, String url) {
        String rempsw = params.get("rempsw").toString();
        String validata = (String) params.get("validata");
        String namespace = (String) params.get("namespace");
        // 对放入ParasXml的数据进行转义
        Loginid = StringHelp.filterXmlString(Loginid);
        psw = StringHelp.filterXmlString(psw);
        // Wrapped in CDATA so the inner XML travels as plain text inside the ParasXml property.
        String parasXml = "<![CDATA[<?xml version=\"1.0\" encoding=\"gb2312\"?>"
                + "<paras><LoginID>%s</LoginID>" + "<Password>%s</Password></paras>]]>";

        parasXml = String.format(parasXml, Loginid, psw);
        // Trimmed because the URL comes straight from the server's response text.
        WebserviceCaller webservice = new WebserviceCaller(url.trim(), "UserLogin2", namespace);
        webservice.addProperty("ValidateData", validata);
        webservice.addProperty("ParasXml", parasXml);
        String bsDnet = webservice.start();
        if (bsDnet == null) {
            LogUtils.Log2Storage("移动OA登陆接口调用失败！");
        } else {
            LogUtils.Log2Storage(bsDnet);
        }
        // Index 0 holds a Boolean validity flag and index 1 the error message, as read below.
        List list = EpointBizTools.validateXMLWS(bsDnet);
        if ((Boolean)list.get(0)) {
            String UserArea = StringHelp.getXMLAtt(bsDnet, "UserArea");
            String UserLogin = StringHelp.getXMLAtt(UserArea, "UserLogin");
            // Matched case-sensitively against "True" and "False", unlike Status in the first
            // step.
            if ("True".equals(UserLogin)) {
                String UserGuid = StringHelp.getXMLAtt(UserArea, "UserGuid");
                String UserDisplayName = StringHelp.getXMLAtt(UserArea, "UserDisplayName");
                String BaseOuGuid = StringHelp.getXMLAtt(UserArea, "BaseOuGuid");
                String OUName = StringHelp.getXMLAtt(UserArea, "OUName");
                String IsAdmin = StringHelp.getXMLAtt(UserArea, "IsAdmin");
                String OAVersion = StringHelp.getXMLAtt(UserArea, "OAVesion");
                DBFrameUtil.setConfigValue("loginid", Loginid);
                DBFrameUtil.setConfigValue("userguid", UserGuid);
                DBFrameUtil.setConfigValue("BaseOuGuid", BaseOuGuid);
                DBFrameUtil.setConfigValue("OuName", OUName);
                DBFrameUtil.setConfigValue("rempass", IsAdmin);
                DBFrameUtil.setConfigValue("BaseOuGuid", BaseOuGuid);
                DBFrameUtil.setConfigValue("displayname", UserDisplayName);
                DBFrameUtil.setConfigValue("oaversion", OAVersion);

                // Overwrites the IsAdmin value written above, so the stored "rempass" ends up as
                // the checkbox state.
                DBFrameUtil.setConfigValue("rempass", rempsw);
                // Remember off ("0") stores an empty string, which makes getUserInfo skip
                // auto-login. Otherwise the escaped hash is kept.
                DBFrameUtil.setConfigValue("psw_md5", rempsw.equals("0") ? "" : psw);

                this.executeSuccess("");
            } else if ("False".equals(UserLogin)) {

                this.executeFailure("用户名或密码错误！");
            }
        } else {
            // Reports the message that validateXMLWS produced for an invalid response.
            this.executeFailure(list.get(1).toString());
        }

    }

}
