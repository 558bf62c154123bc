/*
 * Fetches archive data for a message item from the Handle_GetArchive service. It also offers two
 * static helpers for the caller's data: one renders a list of flow records as an HTML table, and
 * the other turns next-step XML into models. The helpers keep no fields, and the parsing state
 * lives in local variables for one call only.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import com.quaralia.androidmobile.bizlogic.todo.model.FlowInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.NextStepInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.UserInfoModel;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.androidmobile.core.xml.XMLManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Handle_GetArchive_Task extends EpointTask {

    public Handle_GetArchive_Task(EpointActivityBase eab,
            Map<String, Object> params) {
        super(eab, params);
    }

    /**
     * Sends UserGuid, plus MessageItemGuid after it passes through StringHelp.XMLSwitched, and
     * returns the raw reply string. All four keys must be in params, or toString() throws.
     */
    @Override
    public Object executeInSubThread() {
        String UserGuid = getParams().get("UserGuid").toString();
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        String MessageItemGuid = StringHelp.XMLSwitched(getParams()
                .get("MessageItemGuid").toString());

        String method = "Handle_GetArchive";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
                namespace);
        webservice.addProperty("ValidateData", ValidateData);

        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"
                + "<paras>" + "<UserGuid>%s</UserGuid>"
                + "<MessageItemGuid>%s</MessageItemGuid>" + "</paras>";
        ParasXml = String.format(ParasXml, UserGuid, MessageItemGuid);
        webservice.addProperty("ParasXml", ParasXml);
        String bs = webservice.start();
        return bs;
    }

    /**
     * Builds the HTML by string concatenation. A header row of six titles comes first, then one
     * row per FlowInfoModel in list order, with ActivityName, HandleUserName, OperationName,
     * ReceiveDateTime, HandleDateTime and Opinion in the matching columns. Values go in unescaped,
     * and a null field prints as null. An empty list still yields the table with its header row
     * only.
     */
    public static String pingProcessXML_WS(List<FlowInfoModel> alist) {
        String logHtml = "";
        String center = "<div align=\"center\">";
        String fontcolor = "black";
        String titlecolor = "#9A32CD";

        logHtml += "<table width='100%'  border=\"0\" cellspacing=\"1\" style=\"background-color:#a0c6e5\">";

        logHtml += "<tr bgcolor=\"#CCCCCC\">";
        logHtml += "<td>" + center + "<font color=" + titlecolor
                + " size=1>步骤</font></td>";
        logHtml += "<td>" + center + "<font color=" + titlecolor
                + " size=1>办理人员</font></td>";
        logHtml += "<td>" + center + "<font color=" + titlecolor
                + " size=1>操作</font></td>";
        logHtml += "<td>" + center + "<font color=" + titlecolor
                + " size=1>收到时间</font></td>";
        logHtml += "<td>" + center + "<font color=" + titlecolor
                + " size=1>处理时间</font></td>";
        logHtml += "<td>" + center + "<font color=" + titlecolor
                + " size=1>办理意见</font></td>";
        logHtml += "</tr>";

        // Rows alternate by index: i = 0, 2, 4 get #FFF0F5 and i = 1, 3 get #F0F0F0, so the first
        // data row always uses #FFF0F5.
        for (int i = 0; i < alist.size(); i++) {
            String bgcolor = "#F0F0F0";
            if (i % 2 == 0) {
                bgcolor = "#FFF0F5";
            }
            logHtml += "<tr bgcolor=" + bgcolor + ">";
            logHtml += "<td  >" + center + "<font color=" + fontcolor
                    + " size=2>" + alist.get(i).ActivityName + "</font></td>";
            logHtml += "<td>" + center + "<font color=" + fontcolor + " size=1>"
                    + alist.get(i).HandleUserName + "</font></td>";
            logHtml += "<td>" + center + "<font color=" + fontcolor + " size=1>"
                    + alist.get(i).OperationName + "</font></td>";
            logHtml += "<td>" + center + "<font color=" + fontcolor + " size=1>"
                    + alist.get(i).ReceiveDateTime + "</font></td>";
            logHtml += "<td>" + center + "<font color=" + fontcolor + " size=1>"
                    + alist.get(i).HandleDateTime + "</font></td>";
            logHtml += "<td>" + center + "<font color=" + fontcolor + " size=1>"
                    + alist.get(i).Opinion + "</font></td>";
            logHtml += "</tr>";
        }
        logHtml += "</table>";

        logHtml += "<br>";
        logHtml += "<br>";
        return logHtml;
    }

    /**
     * Walks the XML with a pull parser as a small state machine. gm is the NextStepInfo being
     * filled, u is the UserInfo being filled, and flag names the list that finished users go to.
     * Example:
     * <NextStepInfo><StepName>A</StepName><DefaultHandleUser><UserInfo><UserGuid>g1</UserGuid></UserInfo></DefaultHandleUser></NextStepInfo>
     * yields one model named A whose defaultHandleUserList holds user g1.
     */
    public static List<NextStepInfoModel> getNextStepInfoList(String xml)
            throws XmlPullParserException, IOException {
        XmlPullParser xrp = XMLManager.getInstance();
        StringReader reader = new StringReader(xml);
        xrp.setInput(reader);

        List<NextStepInfoModel> list = new ArrayList<NextStepInfoModel>();
        UserInfoModel u = null;
        NextStepInfoModel gm = null;
        String flag = "";
        // After setInput the parser sits at START_DOCUMENT. Each pass handles the current event,
        // and the xrp.next() at the bottom advances until END_DOCUMENT.
        while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xrp.getEventType() == XmlPullParser.START_TAG) {
                String name = xrp.getName();
                if (name.equals("NextStepInfo")) {
                    gm = new NextStepInfoModel();
                }

                else if (name.equals("StepName")) {
                    // nextText() reads the element's text and leaves the parser on its END_TAG,
                    // which the next() call then skips. Field tags outside a NextStepInfo would
                    // find gm null and throw NullPointerException.
                    gm.StepName = xrp.nextText();
                }

                else if (name.equals("StepGuid")) {
                    gm.StepGuid = xrp.nextText();
                }
                else if (name.equals("CanEditUser")) {
                    gm.CanEditUser = xrp.nextText();
                } else if (name.equals("CanEditUser")) {
                    gm.CanEditUser = xrp.nextText();
                } else if (name.equals("FilterHandleUser")) {
                    // Opening FilterHandleUser or DefaultHandleUser gives the step a fresh list
                    // and points flag at it. flag is never reset, so later UserInfo elements go to
                    // whichever of the two was opened last.
                    gm.filterHandleUserList = new ArrayList<UserInfoModel>();
                    flag = "filterHandleUserList";

                } else if (name.equals("UserInfo")) {
                    u = new UserInfoModel();
                }

                else if (name.equals("UserGuid")) {
                    u.UserGuid = xrp.nextText();
                }

                else if (name.equals("UserName")) {
                    u.UserName = xrp.nextText();
                } else if (name.equals("DefaultHandleUser")) {
                    gm.defaultHandleUserList = new ArrayList<UserInfoModel>();
                    flag = "defaultHandleUserList";
                }
            } else if (xrp.getEventType() == XmlPullParser.END_TAG) {
                String name = xrp.getName();
                if (name.equals("UserInfo")) {
                    // A user is stored only when a UserGuid was read. u is cleared after storing,
                    // so stray UserGuid or UserName tags cannot change a user that is already in a
                    // list.
                    if (u != null && u.UserGuid != null
                            && u.UserGuid != null) {
                        if ("defaultHandleUserList".equals(flag)) {
                            gm.defaultHandleUserList.add(u);
                        } else if ("filterHandleUserList".equals(flag)) {
                            gm.filterHandleUserList.add(u);
                        }
                        u = null;
                    }
                }

                else

                if (name.equals("NextStepInfo")) {
                    // A step enters the result only at its closing tag, carrying whatever lists
                    // were attached to it.
                    list.add(gm);
                }

            }

            xrp.next();
        }

        return list;
    }

}
