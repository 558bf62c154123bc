/*
 * Uploads a local PDF as an attachment for a work item. It derives the upload page address from
 * the web service URL and adds the item GUID, file name, validation data, type PDF and user GUID
 * as query values. It then posts the file at filepath to that address and reports success or
 * failure from the validated reply.
 */
package com.quaralia.androidmobile.v5.todo.task;

import android.util.Log;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class Task_UploadPDF extends EpointWSTask {
    public Task_UploadPDF(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
        super(eab, params, TaskId, showDialog);
    }

    @Override
    public void executeInSubThread(Map<String, Object> params) {
        super.executeInSubThread(params);
        String MessageItemGuid = params.get("MessageItemGuid").toString();// 办件msgguid
        String UserGuid = params.get("userguid").toString();
        // The validation data is percent-encoded because it travels in the query string, and a
        // null value throws NullPointerException here.
        String validata = URLEncoder.encode((String) params.get("validata"));
        String FilePath = params.get("filepath").toString();
        // replaceAll treats its first argument as a regex in which the dot matches any character.
        // A URL ending in OAWebService.asmx ends in UpdateAttachFile.aspx afterwards, and a URL
        // without that name is used unchanged.
        String seamurl = params.get("Epoint_MobileOAWebService_URL").toString().replaceAll("OAWebService.asmx",
                "UpdateAttachFile.aspx");
        seamurl += "?AttachGuid=%s&AttachName=%s&ClientGuid=%s&ValidateData=%s&type=%s&userguid=%s";
        // PDF.pdf has only unreserved characters, so encoding leaves it as it is, and ClientGuid
        // is sent empty.
        seamurl = String.format(seamurl, MessageItemGuid, URLEncoder.encode("PDF.pdf"), "", validata, "PDF", UserGuid);
        // the query carries the validation data, so only the address is logged
        Log.i("url", seamurl.substring(0, seamurl.indexOf('?')));
        String bs = HttpUtil.PostFileToService(FilePath, seamurl);
        List<Object> list = EpointBizTools.validateXMLWS(bs);
        boolean isSuccess = (Boolean) list.get(0);
        if (isSuccess) {
            executeSuccess(bs);
        } else {
            // On failure the whole reply, not an extracted message, is passed on.
            executeFailure(bs);
        }
    }
}
