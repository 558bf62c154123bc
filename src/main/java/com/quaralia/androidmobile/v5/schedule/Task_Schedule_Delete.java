/*
 * Removes one schedule entry of a user by calling the Schedule_Delete web-service method on the
 * task's worker thread. ActivityID and userguid from params go into an XML paras document, which
 * is sent after the validation data. A successful reply is passed unparsed to executeSuccess, and
 * a failed one's message goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.schedule;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

/**
 * 删除日程
 */
public class Task_Schedule_Delete extends EpointWSTask
{

    public Task_Schedule_Delete(EpointActivityBase5 eab,
            Map<String, Object> params, int TaskId, boolean showDialog)
    {
        super(eab, params, TaskId, showDialog);
    }

    @Override
    public void executeInSubThread(Map<String, Object> params)
    {

        String url = DBFrameUtil
                .getConfigValue("Epoint_MobileOAWebService_URL");
        String validata = (String) params.get("validata");
        String namespace = (String) params.get("namespace");

        // Both keys must exist in params; toString on a missing one throws NullPointerException.
        String ActivityID = params.get("ActivityID").toString();
        String UserGuid = params.get("userguid").toString();

        String methodName = "Schedule_Delete";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, methodName,
                namespace);

        webservice.addProperty("ValidateData", validata);

        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
                + "<UserGuid>%s</UserGuid>" + "<ActivityID>%s</ActivityID>"
                + "</paras>";
        // Values are inserted without escaping, user first and activity second, matching the
        // template.
        ParasXml = String.format(ParasXml, UserGuid, ActivityID);

        webservice.addProperty("ParasXml", ParasXml);

        String bsDnet = webservice.start();
        List list = EpointBizTools.validateXMLWS(bsDnet);
        // Index 0 of the validateXMLWS result is the success flag; index 1 carries the failure
        // text.
        boolean isSuccess = (Boolean) list.get(0);
        if (isSuccess)
        {
            executeSuccess(bsDnet);
        }
        else
        {
            executeFailure(list.get(1).toString());
        }
    }
}
