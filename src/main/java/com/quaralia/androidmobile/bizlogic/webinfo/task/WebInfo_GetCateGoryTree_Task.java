/*
 * Loads the category tree for a user from the WebInfo_GetCateGoryTree service method, or from the
 * response cached under the same request XML when offline, and rewrites the local category table
 * from it. The CateGoryList element is cut out of the response, parsed into
 * WebInfo_GetCateGory_Model objects by XMLUtil, and handed to WebInfoDb.saveWebInfoCategoryList.
 * Callers get the fixed string "success" rather than the data, and read the categories back
 * through WebInfoDb.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.task;

import android.content.Context;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.bizlogic.webinfo.db.WebInfoDb;
import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfo_GetCateGory_Model;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.androidmobile.core.xml.XMLUtil;

import java.util.List;
import java.util.Map;

/**
 * 功能说明：获取政务信息分类列表
 */
public class WebInfo_GetCateGoryTree_Task extends EpointTask {

    public WebInfo_GetCateGoryTree_Task(EpointActivityBase eab, Map<String, Object> params) {
        super(eab, params);
    }

    @Override
    public Object executeInSubThread() {
        String UserGuid = getParams().get("UserGuid").toString();
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        String method = "WebInfo_GetCateGoryTree";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
        webservice.addProperty("ValidateData", ValidateData);
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid></paras>";
        ParasXml = String.format(ParasXml, UserGuid);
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

            DBFrameUtil.setConfigValue(ParasXml, bs);
        }
        // This also runs on the offline fallback, so whatever list parses from OFFLINE_BS replaces
        // the stored categories. If that list comes back empty, the table ends up empty, because
        // the save deletes first.
        String listxml = StringHelp.getXMLAttOut(bs, "CateGoryList");
        List<WebInfo_GetCateGory_Model> list = XMLUtil.DomAnalysisCommon(listxml, WebInfo_GetCateGory_Model.class);
        WebInfoDb.saveWebInfoCategoryList((Context) getParams().get("context"), list);
        return "success";
    }
}
