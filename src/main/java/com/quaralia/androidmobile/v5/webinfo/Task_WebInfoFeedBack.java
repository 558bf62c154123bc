/*
 * Submits a feedback text for an info item. It wraps the user GUID, info GUID and escaped content
 * in ParasXml and calls the WebInfo_AddFeedBack web method. It reports plain success or the
 * server's message, and no data is read from a successful reply.
 */
package com.quaralia.androidmobile.v5.webinfo;

import android.text.TextUtils;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

public class Task_WebInfoFeedBack extends EpointWSTask {
    public Task_WebInfoFeedBack(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
        super(eab, params, TaskId, showDialog);
    }

    @Override
    public void executeInSubThread(Map<String, Object> params) {
        super.executeInSubThread(params);
        // Every value is read with toString, so a missing key in params throws
        // NullPointerException before the request is sent.
        String UserGuid = params.get("userguid").toString();
        String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
        String namespace = params.get("namespace").toString();
        String validata = params.get("validata").toString();
        String InfoGuid = params.get("InfoGuid").toString();
        String FeedBackContent = params.get("FeedBackContent").toString();
        String method = "WebInfo_AddFeedBack";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method, namespace);
        webservice.addProperty("ValidateData", validata);
        // ATTACHList is always sent empty, so this request never carries attachments.
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><InfoGuid>%s</InfoGuid><FeedBackContent>%s</FeedBackContent><ATTACHList></ATTACHList></paras>";
        // the user's text is escaped so it cannot break the request XML
        ParasXml = String.format(ParasXml, UserGuid, InfoGuid, TextUtils.htmlEncode(FeedBackContent));
        // For example, the text a<b & c is sent as a&lt;b &amp; c, which an XML parser reads back
        // as the original text.
        webservice.addProperty("ParasXml", ParasXml);
        String bs = webservice.start();
        List<Object> list = EpointBizTools.validateXMLWS(bs);
        boolean isSuccess = (Boolean) list.get(0);
        if (isSuccess) {
            // Success is signalled with an empty string, so listeners get no data from the reply.
            executeSuccess("");
        } else {
            Object errormsg = list.get(1);
            executeFailure(errormsg.toString());
        }
    }
}
