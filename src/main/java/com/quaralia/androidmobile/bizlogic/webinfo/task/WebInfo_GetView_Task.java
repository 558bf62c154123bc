/*
 * Fetches one page of the information list from the WebInfo_GetView service method, filtered by
 * keyword and category, and returns the raw response. The request XML is also the offline cache
 * key, so each combination of user, keyword, page index, page size and category is stored
 * separately. Offline, only pages fetched online with exactly the same values can be shown; any
 * other request yields OFFLINE_BS.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.task;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 功能说明：政务信息列表获取
 */

public class WebInfo_GetView_Task extends EpointTask {


    public WebInfo_GetView_Task(EpointActivityBase eab, Map<String, Object> params) {
        super(eab, params);
    }

    @Override
    public Object executeInSubThread() {
        String UserGuid = getParams().get("UserGuid").toString();
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        // Page index and size are sent as text exactly as passed, with no range check here.
        String CurrentPageIndex = getParams().get("CurrentPageIndex").toString();
        String PageSize = getParams().get("PageSize").toString();

        // Only the keyword goes through XMLSwitched before insertion; the other values are
        // inserted as given.
        String KeyWord = StringHelp.XMLSwitched(getParams().get("KeyWord").toString());
        String CategoryGuid = getParams().get("CategoryGuid").toString();

        String method = "WebInfo_GetView";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
        webservice.addProperty("ValidateData", ValidateData);
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><KeyWord>%s</KeyWord><CurrentPageIndex>%s</CurrentPageIndex><PageSize>%s</PageSize><CategoryGuid>%s</CategoryGuid></paras>";
        ParasXml = String.format(ParasXml, UserGuid, KeyWord,CurrentPageIndex,PageSize,CategoryGuid);
        webservice.addProperty("ParasXml", ParasXml);
        String bs = "";
        //离线查询
        if (isOffLine) {
            bs = DBFrameUtil.getConfigValue(ParasXml);
            if (bs == null || "".equals(bs.trim())) {
                bs = OFFLINE_BS;
            }
        } else {
            bs = webservice.start();
            //离线保存数据
            DBFrameUtil.setConfigValue(ParasXml, bs);
        }
        return bs;
    }
}
