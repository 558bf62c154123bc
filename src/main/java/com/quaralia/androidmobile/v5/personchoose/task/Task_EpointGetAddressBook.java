/*
 * Loads the people in one address-book group over HTTP on a worker thread and turns them into row
 * maps. executeInSubThread builds an interface.jspx query with the group guid and swaps it in for
 * the services/MobileOaManage?wsdl part of the manager URL. It fetches that URL with HttpUtil.get.
 * After EpointBizTools.validateXMLWS accepts the reply, the booklist element is parsed into
 * MyAddressBook objects, and each one becomes a map for executeSuccess; otherwise the message at
 * index 1 goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.personchoose.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.personchoose.model.MyAddressBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取通讯录分组中的人员列表
 *
 *
 */
public class Task_EpointGetAddressBook extends EpointWSTask {


    public Task_EpointGetAddressBook(EpointActivityBase5 eab,
                                     Map<String, Object> params, int TaskId, boolean showDialog) {
        super(eab, params, TaskId, showDialog);
    }

    @Override
    public void executeInSubThread(Map<String, Object> params) {
        String Epoint_MobileManager_URL = params
                .get("Epoint_MobileManager_URL").toString();
        String groupGuid = params.get("groupGuid").toString();
        // groupGuid is appended without URL encoding; a missing groupGuid key already threw
        // NullPointerException at toString() above.
        String urlP = "interface.jspx?mbtype=com.quaralia.mobile.httpbiz.MobileCommonService;getMyAddressBook&groupguid="
                + groupGuid;
        // replace swaps a literal substring. A URL ending in services/MobileOaManage?wsdl has only
        // that suffix replaced by the query, and a URL without it is fetched unchanged.
        String bsDnet = HttpUtil.get(
                Epoint_MobileManager_URL.replace("services/MobileOaManage?wsdl", urlP), true);
        List validateres = EpointBizTools.validateXMLWS(bsDnet);
        boolean isSuccess = (Boolean) validateres.get(0);
        if (isSuccess) {
            String BookListXml = StringHelp.getXMLAttOut(bsDnet, "booklist");
            List<MyAddressBook> listtemp = XMLUtil.DomAnalysisCommon(
                    BookListXml, MyAddressBook.class);
            List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < listtemp.size(); i++) {
                MyAddressBook book = listtemp.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                // name and username both take objectname and guid takes objectguid; dp and info
                // are fixed labels that mark the row as a person from the personal address book.
                map.put("name", book.objectname);
                map.put("guid", book.objectguid);
                map.put("username", book.objectname);
                map.put("dp", "我的地址簿");
                map.put("info", "人员");
                data.add(map);
            }
            executeSuccess(data);
        } else {
            executeFailure(validateres.get(1).toString());
        }
    }
}
