/*
 * Fetches the info category tree for a user from the WebInfo_GetCateGoryTree web method. The
 * CateGoryList section of a validated reply is parsed into WebInfo_GetCateGory_Model objects.
 * Those objects are saved to the local database through WebInfoDb, using a Context passed in
 * params, and the same list is then handed to executeSuccess. A rejected reply sends the server's
 * message to executeFailure.
 */
package com.quaralia.androidmobile.v5.webinfo;

import android.content.Context;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.webinfo.db.WebInfoDb;
import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfo_GetCateGory_Model;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

public class Task_WebInfo_GetCateGoryTree extends EpointWSTask {
    public Task_WebInfo_GetCateGoryTree(EpointActivityBase5 eab, Map<String, Object> params, int TaskId,
            boolean showDialog) {
        super(eab, params, TaskId, showDialog);

    }

    @Override
    public void executeInSubThread(Map<String, Object> params) {
        super.executeInSubThread(params);
        // The caller must put a Context into params under the key Context, and here it is used
        // only for the database write.
        Context con = (Context) params.get("Context");
        String UserGuid = params.get("userguid").toString();
        String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
        String namespace = params.get("namespace").toString();
        String validata = params.get("validata").toString();
        String method = "WebInfo_GetCateGoryTree";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method, namespace);
        // For user u1 the body is <paras><UserGuid>u1</UserGuid></paras> after the declaration.
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid></paras>";
        ParasXml = String.format(ParasXml, UserGuid);
        webservice.addProperty("ValidateData", validata);
        webservice.addProperty("ParasXml", ParasXml);

        final String bs = webservice.start();
        List<Object> list = EpointBizTools.validateXMLWS(bs);
        boolean isSuccess = (Boolean) list.get(0);
        if (isSuccess) {
            // Only the CateGoryList section is parsed, so other parts of the reply are ignored.
            String listxml = StringHelp.getXMLAttOut(bs, "CateGoryList");

            List<WebInfo_GetCateGory_Model> mdata = XMLUtil.DomAnalysisCommon(listxml,WebInfo_GetCateGory_Model.class);
            // Saving happens before executeSuccess, so an exception from the database write
            // propagates and success is never reported.
            WebInfoDb.saveWebInfoCategoryList(con, mdata);
            executeSuccess(mdata);
        } else {
            Object errormsg = list.get(1);
            executeFailure(errormsg.toString());

        }
    }
}
