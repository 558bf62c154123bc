/*
 * Uploads each attachment listed in params to the server, one at a time, and reports one combined
 * result. For each map in Attaches it derives the upload page URL from the web service URL. It
 * appends the attachment guid, encoded name, client guid, encoded validation data, type and user
 * guid as query parameters, then posts the file at path through HttpUtil.PostFileToService. A
 * reply without the text True marks the batch as failed, but later files are still sent.
 * executeSuccess or executeFailure runs once, after the loop.
 */
package com.quaralia.androidmobile.v5.netstore.task;

import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附件上传
 *
 *
 */
@SuppressWarnings("unchecked")
public class NetStore_UploadFile_Task extends EpointWSTask {

    public NetStore_UploadFile_Task(EpointActivityBase5 eab,
                                    Map<String, Object> params, int TaskId, boolean showDialog) {
        super(eab, params, TaskId, showDialog);
    }

    @Override
    public void executeInSubThread(Map<String, Object> params) {
        super.executeInSubThread(params);
        String type = (String) params.get("type");

        String state = "True";
        // validata is URL-encoded once here and reused for every attachment.
        String validata = URLEncoder.encode((String) params.get("validata"));
        List<HashMap<String, Object>> attches = (List<HashMap<String, Object>>) params.get("Attaches");

        String UserGuid = params.get("userguid").toString();
        for (HashMap<String, Object> map : attches) {
            // Rebuilt on each pass because the query is appended to seamurl below; for example, a
            // URL ending in OAWebService.asmx becomes one ending in UpdateAttachFile.aspx.
            String seamurl = params.get("Epoint_MobileOAWebService_URL").toString().replaceAll("OAWebService.asmx", "UpdateAttachFile.aspx");
            String FilePath = map.get("path").toString();
            String FileName = map.get("name").toString();
            String ClientGuid = map.get("ClientGuid").toString();
            String AttachGuid = map.get("AttachGuid").toString();
            seamurl += "?AttachGuid=%s&AttachName=%s&ClientGuid=%s&ValidateData=%s&type=%s&userguid=%s";
            seamurl = String.format(seamurl, AttachGuid, URLEncoder.encode(FileName), ClientGuid, validata, type,UserGuid);

            String responseFromServer = HttpUtil.PostFileToService(FilePath,
                    seamurl);

            // 服务器返回上传状态
            if (responseFromServer.contains("True")) {
            } else {
                // state only moves from True to False, so one failed upload fails the whole batch,
                // while an empty Attaches list leaves it True and reports success.
                state = "False";
            }
        }
        if (state.equals("True")) {
            executeSuccess("附件全部上传完成!");
        } else {
            executeFailure("附件上传失败!");
        }
    }
}
