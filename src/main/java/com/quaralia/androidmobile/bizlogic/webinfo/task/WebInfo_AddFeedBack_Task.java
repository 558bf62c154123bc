/*
 * Posts a reply with attachments to the WebInfo_AddFeedBack service method and returns its raw
 * response. Each SendAttachModel in the ATTACHList parameter becomes an ATTACHInfo element holding
 * its guid, its escaped file name and the file at its path as Base64 text. Unlike the other reply
 * tasks it has no offline branch and stores nothing, so it always calls the service.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.task;

import com.quaralia.androidmobile.bizlogic.mail.model.SendAttachModel;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：回复
 */
public class WebInfo_AddFeedBack_Task extends EpointTask {
    public WebInfo_AddFeedBack_Task(EpointActivityBase eab, Map<String, Object> params) {
        super(eab, params);
    }

    @Override
    public Object executeInSubThread() {
        String UserGuid = getParams().get("UserGuid").toString();
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        String InfoGuid = getParams().get("InfoGuid").toString();
        String FeedBackContent = getParams().get("FeedBackContent").toString();
        // A missing ATTACHList entry makes the loop below throw a NullPointerException; an empty
        // list yields just the empty ATTACHList element.
        List<SendAttachModel> attachList = (List<SendAttachModel>) getParams().get("ATTACHList");
        //处理附件xml
        StringBuilder attachXML = new StringBuilder();
        attachXML.append("<ATTACHList>");
        for (SendAttachModel s : attachList) {
            attachXML.append("<ATTACHInfo>");
            attachXML.append("<AttachGuid>").append(s.fileguid).append("</AttachGuid>");
            attachXML.append("<AttachName>").append(StringHelp.filterXmlString(s.filename)).append("</AttachName>");
            attachXML.append("<FileContent>");
            File f = new File(s.path);
            String base64content = "";
            // A missing or zero-length file still produces an ATTACHInfo, with empty FileContent,
            // so every listed attachment appears in the request.
            if (f.exists() && f.length() > 0) {
                // Base64 grows content by about a third, so a 3 MB file adds roughly 4 MB of text
                // to the request string.
                base64content = IOHelp.File2Base64(f);
            }
            attachXML.append(base64content);
            attachXML.append("</FileContent>");
            attachXML.append("</ATTACHInfo>");
        }
        attachXML.append("</ATTACHList>");
        String method = "WebInfo_AddFeedBack";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
        webservice.addProperty("ValidateData", ValidateData);
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><InfoGuid>%s</InfoGuid><FeedBackContent>%s</FeedBackContent>%s</paras>";
        ParasXml = String.format(ParasXml, UserGuid, InfoGuid, StringHelp.filterXmlString(FeedBackContent), attachXML);
        webservice.addProperty("ParasXml", ParasXml);

        String bs = webservice.start();
        return bs;
    }
}
