/*
 * Fetches the folders under one parent folder from the OA web service on a worker thread.
 * executeInSubThread reads the service URL, validation data, namespace, user guid and parent
 * folder guid from params. It wraps the two guids in a paras XML that declares gb2312, and sends
 * it as ParasXml, with ValidateData, to the NetHardDisk_GetFolersView method.
 * EpointBizTools.validateXMLWS checks the reply. On success the FolderList element is parsed into
 * FolderInfo objects for executeSuccess; otherwise the message at index 1 of the validation list
 * goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.netstore.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.netstore.model.FolderInfo;

import java.util.List;
import java.util.Map;

public class NetStore_GetFloers_Task extends EpointWSTask {


    public NetStore_GetFloers_Task(EpointActivityBase5 eab,
                                   Map<String, Object> params, int TaskId, boolean showDialog) {
        super(eab, params, TaskId, showDialog);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void executeInSubThread(Map<String, Object> params) {
        super.executeInSubThread(params);

        // Only the URL is read with toString(), so a missing URL key throws NullPointerException;
        // the other values are cast, and a missing one becomes null.
        String url = params.get("Epoint_MobileOAWebService_URL").toString();
        String validata = (String) params.get("validata");
        String namespace = (String) params.get("namespace");
        String UserGuid = (String) params.get("userguid");
        String parentFolderGuid = (String) params.get("parentFolderGuid");

        String method = "NetHardDisk_GetFolersView";
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><ParentFolderGuid>%s</ParentFolderGuid></paras>";
        // The guids are inserted unescaped, UserGuid first and then ParentFolderGuid; a null guid
        // is formatted as the literal text null.
        ParasXml = String.format(ParasXml, UserGuid, parentFolderGuid);
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
        webservice.addProperty("ValidateData", validata);
        webservice.addProperty("ParasXml", ParasXml);
        String bsDnet = webservice.start();

        List validateres = EpointBizTools.validateXMLWS(bsDnet);
        // The first item of the validation list is the success flag; unboxing it would throw if it
        // were null.
        boolean isSuccess = (Boolean) validateres.get(0);
        if(isSuccess) {
            String folderinfos = StringHelp.getXMLAttOut(bsDnet, "FolderList");
            List<FolderInfo> temp = XMLUtil.DomAnalysisCommon(folderinfos, FolderInfo.class);

            executeSuccess(temp);
        }else {
            executeFailure(validateres.get(1).toString());
        }

    }
}
