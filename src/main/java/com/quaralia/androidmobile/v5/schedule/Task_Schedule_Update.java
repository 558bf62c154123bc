/*
 * Changes an existing schedule entry by calling the Schedule_Update web-service method on the
 * task's worker thread. It takes the same fields as adding an entry, plus ActivityID, which
 * identifies the entry to change. Each value is escaped into an XML paras document and sent with
 * the validation data. If the validateXMLWS check succeeds, the unparsed reply goes to
 * executeSuccess; otherwise the message at index 1 goes to executeFailure.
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
 * 修改日程
 */
public class Task_Schedule_Update extends EpointWSTask
{

    public Task_Schedule_Update(EpointActivityBase5 eab,
            Map<String, Object> params, int TaskId, boolean showDialog)
    {
        super(eab, params, TaskId, showDialog);
    }

    /**
     * Copies the value while turning &, <, >, " and ' into &amp;, &lt;, &gt;, &quot; and &apos;,
     * so text fields cannot alter the paras structure. For example x<y becomes x&lt;y. Null input
     * throws NullPointerException.
     */
    private static String escapeXml(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void executeInSubThread(Map<String, Object> params)
    {
        String url = DBFrameUtil
                .getConfigValue("Epoint_MobileOAWebService_URL");
        String validata = (String) params.get("validata");
        String namespace = (String) params.get("namespace");

        // ActivityID selects the entry to change. It and every key below must be in params, or
        // toString throws NullPointerException.
        String ActivityID = params.get("ActivityID").toString();
        String Subject = params.get("Subject").toString();
        String Location = params.get("Location").toString();
        String Importance = params.get("Importance").toString();
        String ActivityDescription = params.get("ActivityDescription")
                .toString();
        String FromDateTime = params.get("FromDateTime").toString();
        String ToDateTime = params.get("ToDateTime").toString();
        String SendTime = params.get("SendTime").toString();
        String IFNotice = params.get("IFNotice").toString();
        String ReceivePhone = params.get("ReceivePhone").toString();
        // Read from the lower-case key userguid and sent as the UserGuid element.
        String UserGuid = params.get("userguid").toString();

        String methodName = "Schedule_Update";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, methodName,
                namespace);

        // Placeholders run UserGuid, ActivityID, then the same fields as adding an entry, with
        // ReceivePhone before SendTime. The format arguments must follow exactly this order.
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
                + "<UserGuid>%s</UserGuid>" + "<ActivityID>%s</ActivityID>"
                + "<Subject>%s</Subject>" + "<Location>%s</Location>"
                + "<Importance>%s</Importance>"
                + "<ActivityDescription>%s</ActivityDescription>"
                + "<FromDateTime>%s</FromDateTime>"
                + "<ToDateTime>%s</ToDateTime>"
                + "<ReceivePhone>%s</ReceivePhone>"
                + "<SendTime>%s</SendTime>" + "<IFNotice>%s</IFNotice>"
                + "</paras>";

        // A misplaced argument would land in the wrong element without any error, since every
        // placeholder is a plain %s.
        ParasXml = String.format(ParasXml, escapeXml(UserGuid),
                escapeXml(ActivityID), escapeXml(Subject),
                escapeXml(Location), escapeXml(Importance),
                escapeXml(ActivityDescription), escapeXml(FromDateTime),
                escapeXml(ToDateTime), escapeXml(ReceivePhone),
                escapeXml(SendTime), escapeXml(IFNotice));

        webservice.addProperty("ValidateData", validata);
        webservice.addProperty("ParasXml", ParasXml);

        String bsDnet = webservice.start();
        List list = EpointBizTools.validateXMLWS(bsDnet);
        // validateXMLWS returns the Boolean outcome at index 0 and, on failure, the message at
        // index 1.
        if ((Boolean) list.get(0))
        {
            // The raw reply string is passed on without parsing.
            executeSuccess(bsDnet);
        }
        else
        {
            executeFailure(list.get(1).toString());
        }
    }

}
