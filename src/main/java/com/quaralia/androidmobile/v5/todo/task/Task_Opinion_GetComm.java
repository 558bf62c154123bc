/*
 * Fetches an opinion list for a user by calling the Opinion_GetComm web method with the userguid
 * parameter wrapped in ParasXml. It checks the reply with validateXMLWS and, on success, parses
 * the OpinionList section into OpinionInfoModel objects that go to executeSuccess. On failure the
 * server's message goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.todo.model.OpinionInfoModel;

import java.util.List;
import java.util.Map;

public class Task_Opinion_GetComm extends EpointWSTask {
    public Task_Opinion_GetComm(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
        super(eab, params, TaskId, showDialog);
    }

    @Override
    public void executeInSubThread(Map<String, Object> params) {
        // Only the service URL comes from stored config. The caller must supply validata,
        // namespace and userguid in params, and a missing userguid is formatted as the text null.
        String url = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL");
        String validata = (String) params.get("validata");
        String namespace = (String) params.get("namespace");
        String UserGuid = (String) params.get("userguid");
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, "Opinion_GetComm", namespace);
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid></paras>";
        ParasXml = String.format(ParasXml, UserGuid);
        webservice.addProperty("ParasXml", ParasXml);
        webservice.addProperty("ValidateData", validata);
        String bsDnet = webservice.start();
        List<Object> list = EpointBizTools.validateXMLWS(bsDnet);
        // validateXMLWS returns a list whose first entry is the Boolean outcome, and only on
        // failure is the second entry read as the message.
        boolean isSuccess = (Boolean) list.get(0);
        if (isSuccess) {
            String OpinionListXml = StringHelp.getXMLAttOut(bsDnet, "OpinionList");
            // Only the OpinionList section of the reply is handed to the generic parser, which
            // builds the OpinionInfoModel list passed on as the result.
            List<OpinionInfoModel> listtemp = XMLUtil.DomAnalysisCommon(OpinionListXml, OpinionInfoModel.class);
            executeSuccess(listtemp);
        } else {
            Object errormsg = list.get(1);
            executeFailure(errormsg.toString());

        }
    }
}
