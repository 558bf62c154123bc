/*
 * Sends a text-only reply to an information item through the WebInfo_AddFeedBack service method
 * and returns the raw response string. The request XML carries the user, the item and the reply
 * text, with an empty ATTACHList. When the inherited isOffLine flag is set, no request is made.
 * Instead, the answer stored earlier under the same request XML is returned, or OFFLINE_BS if none
 * is stored.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.task;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 功能说明：政务信息回复
 */

public class FeedBackInfoTask extends EpointTask {
    public FeedBackInfoTask(EpointActivityBase eab, Map<String, Object> params) {
        super(eab, params);
    }

    @Override
    public Object executeInSubThread() {
        String UserGuid = getParams().get("UserGuid").toString();
        String InfoGuid = getParams().get("InfoGuid").toString();
        String FeedBackContent = getParams().get("FeedBackContent").toString();
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String method = "WebInfo_AddFeedBack";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><InfoGuid>%s</InfoGuid><FeedBackContent>%s</FeedBackContent><ATTACHList></ATTACHList></paras>";
        // Only the reply text passes through filterXmlString; the two guids go into the XML as
        // given.
        ParasXml = String.format(ParasXml, UserGuid, InfoGuid, StringHelp.filterXmlString(FeedBackContent));
        webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());
        webservice.addProperty("ParasXml", ParasXml);
        String bs = "";
        //离线查询
        if (isOffLine) {
            bs = DBFrameUtil.getConfigValue(ParasXml);
            if (bs == null || "".equals(bs.trim())) {
                bs = OFFLINE_BS;
            }
        } else {
            bs = webservice.start();

            // The full ParasXml string is the cache key, so identical replies share one stored
            // response.
            DBFrameUtil.setConfigValue(ParasXml, bs);
        }
        return bs;
    }
}
