/*
 * Fetches the categories under a parent category for an owner user from the configured web
 * service, on the task's worker thread. Two values are read from params and placed into a small
 * XML paras document, which is sent with the validation data as the
 * NetBusinessUser_GetCategoryList call. The reply is checked by validateXMLWS. On success its
 * CateGoryList section becomes a list of CateGoryInfoModel handed to executeSuccess; otherwise the
 * message at index 1 goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.publiccontacts.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.publiccontacts.model.CateGoryInfoModel;

import java.util.List;
import java.util.Map;

public class Task_NetBusinessUser_GetCategoryList extends EpointWSTask
{

    public Task_NetBusinessUser_GetCategoryList(EpointActivityBase5 eab,
            Map<String, Object> params, int TaskId, boolean showDialog)
    {
        super(eab, params, TaskId, showDialog);
    }

    /**
     * Parameter keys shared with the user-list task, which reads the same two entries from its own
     * params map.
     */
    public static final String CS_ParentGuid = "parentcategoryguid";
    public static final String CS_OwnUserGuid = "ownuserguid";

    @Override
    public void executeInSubThread(Map<String, Object> params)
    {
        super.executeInSubThread(params);
        String url = DBFrameUtil
                .getConfigValue("Epoint_MobileOAWebService_URL");
        String validata = (String) params.get("validata");
        String namespace = (String) params.get("namespace");
        // Both entries must be present, because toString on a missing one throws
        // NullPointerException before any request is sent.
        String OwnerUserGuid = params.get(CS_OwnUserGuid).toString();
        String ParentCategoryGuid = params.get(CS_ParentGuid).toString();

        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
                + "<ParentCategoryGuid>%s</ParentCategoryGuid>"
                + "<OwnerUserGuid>%s</OwnerUserGuid>"
                + "</paras>";

        // The values are inserted as given, in template order: parent first, then owner.
        ParasXml = String.format(ParasXml, ParentCategoryGuid, OwnerUserGuid);

        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url,
                "NetBusinessUser_GetCategoryList", namespace);
        webservice.addProperty("ValidateData", validata);
        webservice.addProperty("ParasXml", ParasXml);
        String bsDnet = webservice.start();
        // validateXMLWS returns a list with a Boolean success flag at index 0 and, on failure, the
        // message at index 1.
        List list = EpointBizTools.validateXMLWS(bsDnet);
        if ((Boolean) list.get(0))
        {
            // Only the CateGoryList section of the reply reaches the parser, which maps it onto
            // CateGoryInfoModel objects.
            String temp = StringHelp.getXMLAttOut(bsDnet, "CateGoryList");
            List<CateGoryInfoModel> mData = XMLUtil.DomAnalysisCommon(temp,
                    CateGoryInfoModel.class);
            executeSuccess(mData);
        }
        else
        {
            executeFailure(list.get(1).toString());
        }
    }
}
