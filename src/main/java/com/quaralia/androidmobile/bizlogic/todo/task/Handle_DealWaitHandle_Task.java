/*
 * Submits a handling decision for one message item through the Handle_DealWaitHandle service. It
 * reads the decision fields from the params map, attaches a PDF as Base64 when one is on disk,
 * builds the paras XML and returns the result of webservice.start() without parsing it.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import android.text.TextUtils;

import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.io.File;
import java.util.Map;

public class Handle_DealWaitHandle_Task extends EpointTask {

    public Handle_DealWaitHandle_Task(EpointActivityBase eab, Map<String, Object> params) {
        super(eab, params);
    }

    @Override
    public Object executeInSubThread() {

        // Apart from the two list entries, each key must be present, because toString() on a
        // missing entry throws NullPointerException.
        String UserGuid = getParams().get("UserGuid").toString();
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        String MessageItemGuid = getParams().get("MessageItemGuid").toString();
        String Opinion = getParams().get("Opinion").toString();
        String OperationGuid = getParams().get("OperationGuid").toString();
        String SendSms = getParams().get("SendSms").toString();
        String SendSms_JJCD = getParams().get("SendSms_JJCD").toString();
        String PDFPath = getParams().get("PDFPath").toString();
        // These two are kept as Object and formatted with %s, so their toString() text goes into
        // the XML. A missing entry becomes the text null rather than throwing.
        Object PiBanUserGuidLst = getParams().get("PiBanUserGuidLst");
        Object YueDuUserGuidLst = getParams().get("YueDuUserGuidLst");
        String base64Str = "";
        // PDFContent is filled only when the path names an existing, non-empty file. Otherwise
        // base64Str stays empty and the element is sent with no content.
        File file = new File(PDFPath);
        if (file.exists() && file.length() > 0) {
            base64Str = IOHelp.File2Base64(file);
        }

        // TargetActivityList fills the bare %s slot that has no surrounding tag, so the caller
        // must pass a ready-made XML fragment.
        String TargetActivityList = getParams().get("TargetActivityList")
                .toString();

        String method = "Handle_DealWaitHandle";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
                namespace);
        webservice.addProperty("ValidateData", ValidateData);

        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"
                + "<paras>"
                + "<UserGuid>%s</UserGuid>"
                + "<MessageItemGuid>%s</MessageItemGuid>"
                + "<Opinion>%s</Opinion>" + "<OperationGuid>%s</OperationGuid>"
                + "<SendSms>%s</SendSms>" + "<SendSms_JJCD>%s</SendSms_JJCD>"
                + "%s"  + "<PDFContent>%s</PDFContent>"
                + "<PiBanUserGuidLst>%s</PiBanUserGuidLst>"
                + "<YueDuUserGuidLst>%s</YueDuUserGuidLst>" + "</paras>";
        // 意见为用户输入的文本，需转义后再放入xml
        ParasXml = String.format(ParasXml, UserGuid, MessageItemGuid, TextUtils.htmlEncode(Opinion),
                OperationGuid, SendSms, SendSms_JJCD, TargetActivityList,
                base64Str,PiBanUserGuidLst,YueDuUserGuidLst);

        webservice.addProperty("ParasXml", ParasXml);

        // The reply is handed back as an Object, with no parsing here.
        Object bs = webservice.start();
        return bs;
    }
}
