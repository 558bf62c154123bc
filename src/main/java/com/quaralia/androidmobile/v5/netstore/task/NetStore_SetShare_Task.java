/*
 * Changes the sharing of one file through the OA web service on a worker thread and returns the
 * resulting child file list. executeInSubThread builds a paras XML from params: the user guid,
 * file guid, file type, ouGuidList and roleGuidList. It posts that XML with ValidateData to
 * NetHardDisk_SettingShare and checks the reply with EpointBizTools.validateXMLWS. On success the
 * ChildFilesList element is parsed into FileInfo objects for executeSuccess; otherwise the message
 * at index 1 goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.netstore.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.netstore.model.FileInfo;

import java.util.List;
import java.util.Map;

public class NetStore_SetShare_Task extends EpointWSTask {


    public NetStore_SetShare_Task(EpointActivityBase5 eab,
                                  Map<String, Object> params, int TaskId, boolean showDialog) {
        super(eab, params, TaskId, showDialog);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void executeInSubThread(Map<String, Object> params) {
        super.executeInSubThread(params);

        String url = params.get("Epoint_MobileOAWebService_URL").toString();
        String validata = (String) params.get("validata");
        String namespace = (String) params.get("namespace");
        String UserGuid = (String) params.get("userguid");
        String FileGuid = (String) params.get("FileGuid");
        // FileType, ouGuidList and roleGuidList are read with toString(), so each must be present
        // in params or a NullPointerException is thrown. Non-String values, such as a numeric
        // FileType, are accepted.
        String FileType = params.get("FileType").toString();

        String ouGuidList = params.get("ouGuidList").toString();
        String roleGuidList = params.get("roleGuidList").toString();

        String method = "NetHardDisk_SettingShare";
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><FileGuid>%s</FileGuid><FileType>%s</FileType><FromDateTime>%s</FromDateTime><ToDateTime>%s</ToDateTime><UserGuidList>%s</UserGuidList><OuGuidList>%s</OuGuidList><RoleGuidList>%s</RoleGuidList></paras>";
        // The eight placeholders are filled in template order. FromDateTime, ToDateTime and
        // UserGuidList are always sent empty, so only the ou and role lists carry values, and
        // those are inserted verbatim without XML escaping.
        ParasXml = String.format(ParasXml, UserGuid, FileGuid, FileType, "", "", "", ouGuidList, roleGuidList);

        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
        webservice.addProperty("ValidateData", validata);
        webservice.addProperty("ParasXml", ParasXml);
        String bsDnet = webservice.start();

        List validateres = EpointBizTools.validateXMLWS(bsDnet);
        boolean isSuccess = (Boolean) validateres.get(0);
        if(isSuccess) {
            // The success payload is read from ChildFilesList, so callers receive a List of
            // FileInfo rather than a status flag.
            String FilesValue = StringHelp.getXMLAttOut(bsDnet, "ChildFilesList");
            List<FileInfo> files = XMLUtil.DomAnalysisCommon(FilesValue, FileInfo.class);

            executeSuccess(files);
        }else {
            executeFailure(validateres.get(1).toString());
        }

    }
}
