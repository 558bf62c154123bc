/*
 * Searches the contacts under a parent category for an owner user, filtered by a keyword, through
 * the configured web service on the task's worker thread. The parent and owner keys come from the
 * category-list task's constants. All three values are escaped and placed into an XML paras
 * document, and the request is sent as NetBusinessUser_GetUserList with the validation data. A
 * successful reply's UserList section is parsed into UserInfoModel objects for executeSuccess; a
 * failed one sends its message to executeFailure.
 */
package com.quaralia.androidmobile.v5.publiccontacts.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.publiccontacts.model.UserInfoModel;

import java.util.List;
import java.util.Map;

public class Task_NetBusinessUser_GetUserList extends EpointWSTask
{

    public Task_NetBusinessUser_GetUserList(EpointActivityBase5 eab,
            Map<String, Object> params, int TaskId, boolean showDialog)
    {
        super(eab, params, TaskId, showDialog);
    }

    /**
     * Replaces the five XML-special characters with their entity forms and passes every other
     * character through, so a value cannot break or add elements in the paras document. Example:
     * a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. A null value throws NullPointerException at
     * value.length().
     */
    private static String escapeXml(String value)
    {
        // The starting capacity is only a hint; the builder grows when entities make the text
        // longer.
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
        super.executeInSubThread(params);
        String url = DBFrameUtil
                .getConfigValue("Epoint_MobileOAWebService_URL");
        String validata = (String) params.get("validata");
        String namespace = (String) params.get("namespace");
        // Uses the category-list task's key constants, so both tasks read the parent and owner
        // under identical keys.
        String OwnerUserGuid = params.get(Task_NetBusinessUser_GetCategoryList.CS_OwnUserGuid).toString();
        String ParentCategoryGuid = params.get(Task_NetBusinessUser_GetCategoryList.CS_ParentGuid).toString();
        // KeyWord is required too; if the key is missing, toString throws NullPointerException
        // here.
        String KeyWord = params.get("KeyWord").toString();

        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
                + "<ParentCategoryGuid>%s</ParentCategoryGuid>"
                + "<OwnerUserGuid>%s</OwnerUserGuid>" + "<KeyWord>%s</KeyWord>"
                + "</paras>";

        // Arguments follow the template's placeholder order: parent, owner, keyword.
        ParasXml = String.format(ParasXml, escapeXml(ParentCategoryGuid),
                escapeXml(OwnerUserGuid), escapeXml(KeyWord));

        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url,
                "NetBusinessUser_GetUserList", namespace);
        webservice.addProperty("ValidateData", validata);
        webservice.addProperty("ParasXml", ParasXml);
        String bsDnet = webservice.start();
        List list = EpointBizTools.validateXMLWS(bsDnet);
        // Index 0 of the validateXMLWS list is the Boolean outcome; index 1 holds the failure
        // message.
        if ((Boolean) list.get(0))
        {
            // Only the UserList section is parsed, and the resulting list of UserInfoModel is what
            // executeSuccess receives.
            String temp = StringHelp.getXMLAttOut(bsDnet, "UserList");
            List<UserInfoModel> mData = XMLUtil.DomAnalysisCommon(temp,
                    UserInfoModel.class);
            executeSuccess(mData);
        }
        else
        {
            executeFailure(list.get(1).toString());
        }
    }

}
