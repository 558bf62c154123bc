/*
 * Loads the user's address-book groups over HTTP on a worker thread and returns them as row maps
 * with the same keys as the member rows. executeInSubThread builds an interface.jspx query with
 * the user guid, swaps it in for the services/MobileOaManage?wsdl part of the manager URL, and
 * fetches it with HttpUtil.get. After EpointBizTools.validateXMLWS accepts the reply, the
 * GroupList element is parsed into MyAddressGroup objects, and each one becomes a map for
 * executeSuccess; otherwise the message at index 1 goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.personchoose.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.personchoose.model.MyAddressGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取通讯录中分组列表
 *
 */
public class Task_EpointGetAddressBookGroup extends EpointWSTask {


    public Task_EpointGetAddressBookGroup(EpointActivityBase5 eab,
                                          Map<String, Object> params, int TaskId, boolean showDialog) {
        super(eab, params, TaskId, showDialog);
    }

    @Override
    public void executeInSubThread(Map<String, Object> params) {
        String Epoint_MobileManager_URL = params
                .get("Epoint_MobileManager_URL").toString();
        // The userguid value is concatenated directly, without toString(), so a missing key puts
        // the text null into the query instead of throwing.
        String urlP = "interface.jspx?mbtype=com.quaralia.mobile.httpbiz.MobileCommonService;getMyAddressGroup&userguid="
                + params.get("userguid");
        // The suffix is replaced literally; if it is absent, the manager URL is requested as it
        // stands.
        String bsDnet = HttpUtil.get(
                Epoint_MobileManager_URL.replace("services/MobileOaManage?wsdl", urlP), true);
        List validateres = EpointBizTools.validateXMLWS(bsDnet);
        boolean isSuccess = (Boolean) validateres.get(0);
        if (isSuccess) {
            String GroupListXml = StringHelp.getXMLAttOut(bsDnet, "GroupList");
            List<MyAddressGroup> listtemp = XMLUtil.DomAnalysisCommon(
                    GroupListXml, MyAddressGroup.class);
            List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < listtemp.size(); i++) {
                MyAddressGroup group = listtemp.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                // guid is the group guid, name and username both take the group name, and info
                // carries the department label where member rows carry the person label.
                map.put("name", group.groupname);
                map.put("guid", group.groupguid);
                map.put("username", group.groupname);
                map.put("dp", "我的地址簿");
                map.put("info", "部门");
                data.add(map);
            }
            executeSuccess(data);
        } else {
            executeFailure(validateres.get(1).toString());
        }
    }
}
