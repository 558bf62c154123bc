/*
 * Starts a workflow process through the OA web service. It builds a ParasXml request from the user
 * GUID held in stored config and the processguid parameter, then calls the Handle_StartProcess
 * method with the caller's validation data. On success the raw reply string goes to
 * executeSuccess; otherwise the server's message goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

public class Task_Handle_StartProcess extends EpointWSTask {
    public Task_Handle_StartProcess(EpointActivityBase5 eab,
            Map<String, Object> params, int TaskId, boolean showDialog) {
        super(eab, params, TaskId, showDialog);
    }

    @Override
    public void executeInSubThread(Map<String, Object> params) {

        super.executeInSubThread(params);
        String url = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL");
        String validata = (String) params.get("validata");
        String namespace = (String) params.get("namespace");
        // Unlike the other tasks, this one takes the user GUID from stored config rather than from
        // params, so any userguid entry in params is ignored.
        String UserGuid = DBFrameUtil.getConfigValue("userguid");
        String ProcessGuid = (String) params.get("processguid");
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><ProcessGuid>%s</ProcessGuid></paras>";
        // For user u1 and process p1 the request becomes
        // <paras><UserGuid>u1</UserGuid><ProcessGuid>p1</ProcessGuid></paras> after the
        // declaration, and a null value is written as the text null.
        ParasXml = String.format(ParasXml, UserGuid, ProcessGuid);
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, "Handle_StartProcess", namespace);
        webservice.addProperty("ParasXml", ParasXml);
        webservice.addProperty("ValidateData", validata);
        String bsDnet = webservice.start();
        List<Object> list = EpointBizTools.validateXMLWS(bsDnet);
        boolean isSuccess = (Boolean) list.get(0);
        if (isSuccess) {
            executeSuccess(bsDnet);
        } else {
            Object errormsg = list.get(1);
            executeFailure(errormsg.toString());

        }
    }
}
