/*
 * Requests one page of a list from the Handle_GetHandleList_YiBan service and returns the reply
 * string unparsed. Its parameters and XML layout match Get_Handle_GetUnHandleList_Task; only the
 * service method name differs.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class Handle_GetHandleList_YiBan_Task extends EpointTask {

    public Handle_GetHandleList_YiBan_Task(EpointActivityBase eab,
            Map<String, Object> params) {
        super(eab, params);
    }

    /**
     * Every key read below must be present in params, because toString() on a missing entry throws
     * NullPointerException before the request is built.
     */
    @Override
    public Object executeInSubThread() {
        String UserGuid = getParams().get("UserGuid").toString();
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        // Only KeyWord passes through StringHelp.XMLSwitched; UserGuid, HandleType and the paging
        // values enter the XML unchanged.
        String KeyWord = StringHelp.XMLSwitched(getParams().get("KeyWord")
                .toString());
        String HandleType = getParams().get("HandleType").toString();// 待办实办接口一致
        String CurrentPageIndex = getParams().get("CurrentPageIndex")
                .toString();
        String PageSize = getParams().get("PageSize").toString();

        String method = "Handle_GetHandleList_YiBan";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
                namespace);
        webservice.addProperty("ValidateData", ValidateData);

        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"
                + "<paras>" + "<UserGuid>%s</UserGuid>"
                + "<KeyWord>%s</KeyWord>" + "<HandleType>%s</HandleType>"
                + "<CurrentPageIndex>%s</CurrentPageIndex>"
                + "<PageSize>%s</PageSize>" + "</paras>";
        // The arguments fill the %s slots in template order: UserGuid, KeyWord, HandleType,
        // CurrentPageIndex, PageSize.
        ParasXml = String.format(ParasXml, UserGuid, KeyWord, HandleType,
                CurrentPageIndex, PageSize);
        webservice.addProperty("ParasXml", ParasXml);
        String bs = webservice.start();
        return bs;
    }

}
