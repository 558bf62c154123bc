/*
 * Loads a user's schedule entries between two dates, filtered by keyword, from the
 * Schedule_GetList web-service method, and then indexes them by day. The request values are
 * escaped into an XML paras document, and a successful reply's ScheduleList section is parsed into
 * ServerRcModel objects. Entries whose start and end fall in one month are spread over their own
 * days. Entries crossing a month boundary are clipped to the month of the request's FromDateTime.
 * Each keyed day gets a count and a list in the two field maps. These maps and the full parsed
 * list go back together as one map through executeSuccess.
 */
package com.quaralia.androidmobile.v5.schedule;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.schedule.model.ServerRcModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Task_Schedule_GetList extends EpointWSTask
{

    /**
     * Day key in yyyy-MM-dd form mapped to the number of entries indexed on that day; cleared and
     * refilled on every successful run.
     */
    private HashMap<String, Integer> dateKeyAndCountValue = new HashMap<String, Integer>();

    /**
     * Day key mapped to an ArrayList of the ServerRcModel entries on that day. Values are typed as
     * Object, so readers must cast. updateKeyValueData keeps each list's size equal to the
     * matching count.
     */
    private HashMap<String, Object> dateKeyAndObjectValue = new HashMap<String, Object>();

    public Task_Schedule_GetList(EpointActivityBase5 eab,
            Map<String, Object> params, int TaskId, boolean showDialog)
    {
        super(eab, params, TaskId, showDialog);
    }

    /**
     * Copies the value while turning &, <, >, " and ' into entities, so the keyword or dates
     * cannot alter the paras structure; for example a<b becomes a&lt;b. Null input throws
     * NullPointerException.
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
        // All four keys must be present. FromDateTime is also parsed later with the yyyy-MM-dd
        // pattern to find the searched month for entries that span months.
        String FromDateTime = params.get("FromDateTime").toString();
        String ToDateTime = params.get("ToDateTime").toString();
        String KeyWord = params.get("KeyWord").toString();
        String UserGuid = params.get("userguid").toString();

        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>"
                + "<UserGuid>%s</UserGuid>" + "<KeyWord>%s</KeyWord>"
                + "<FromDateTime>%s</FromDateTime>"
                + "<ToDateTime>%s</ToDateTime>" + "</paras>";
        ParasXml = String.format(ParasXml, escapeXml(UserGuid),
                escapeXml(KeyWord), escapeXml(FromDateTime),
                escapeXml(ToDateTime));

        String methodName = "Schedule_GetList";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, methodName,
                namespace);

        webservice.addProperty("ValidateData", validata);
        webservice.addProperty("ParasXml", ParasXml);

        String bsDnet = webservice.start();
        List list = EpointBizTools.validateXMLWS(bsDnet);
        if ((Boolean) list.get(0))
        {
            // Only the ScheduleList section of the reply is handed to the parser.
            String ScheduleListXml = StringHelp.getXMLAttOut(bsDnet,
                    "ScheduleList");
            List<ServerRcModel> listtemp = XMLUtil.DomAnalysisCommon(
                    ScheduleListXml, ServerRcModel.class);

            // The maps are emptied first, so a second run of the same task does not add to counts
            // left from an earlier one.
            if (dateKeyAndCountValue != null)
            {
                dateKeyAndCountValue.clear();
            }
            else
            {
                dateKeyAndCountValue = new HashMap<String, Integer>();
            }
            if (dateKeyAndObjectValue != null)
            {
                dateKeyAndObjectValue.clear();
            }
            else
            {
                dateKeyAndObjectValue = new HashMap<String, Object>();
            }

            for (int i = 0; i < listtemp.size(); i++)
            {
                // Each entry needs non-null FromDateTime and ToDateTime strings. The same-day key
                // is their first ten characters, so a shorter value throws
                // StringIndexOutOfBoundsException.
                ServerRcModel rc = listtemp.get(i);

                // 开始与结束字符串相等即为同一天的日程
                if (rc.FromDateTime.equals(rc.ToDateTime))
                {
                    // Only an exact string match takes this path. An entry whose start and end
                    // differ only in time of day goes to the else branch, where fromDate equals
                    // toDate and still only one day is indexed.
                    updateKeyValueData(rc.FromDateTime.substring(0, 10), rc);
                }
                // 不是同一天的日程
                else
                {
                    // The request's FromDateTime is parsed here to get the searched month and year
                    // that anchor the month numbers below.
                    Date searchDate = DateUtil.convertString2Date(
                            FromDateTime, "yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(searchDate);

                    int searchMonth = calendar.get(Calendar.MONTH) + 1;
                    int searchYear = calendar.get(Calendar.YEAR);

                    // 从开始日期获得月份（跨年时按与查询年份相差的年数折算）以及当月日期
                    Date checkFromDate = DateUtil.convertString2Date(
                            rc.FromDateTime, "yyyy-MM-dd");
                    calendar.setTime(checkFromDate);
                    // Month numbers count from the start of the search year, so months of other
                    // years still compare correctly. With the search in year Y, a December Y-1
                    // start gives (-1)*12 + 12 = 0, and a January Y+1 end gives 1*12 + 1 = 13.
                    int fromMonth = (calendar.get(Calendar.YEAR) - searchYear) * 12 + calendar.get(Calendar.MONTH) + 1;
                    int fromDate = calendar.get(Calendar.DAY_OF_MONTH);

                    // 从结束日期获得月份（同上折算）以及当月日期
                    Date checkToDate = DateUtil.convertString2Date(
                            rc.ToDateTime, "yyyy-MM-dd");
                    calendar.setTime(checkToDate);
                    int toMonth = (calendar.get(Calendar.YEAR) - searchYear) * 12 + calendar.get(Calendar.MONTH) + 1;
                    int toDate = calendar.get(Calendar.DAY_OF_MONTH);

                    // 开始月份与结束月份相等 用fromDate到toDate循环
                    if (fromMonth == toMonth)
                    {
                        String monthStr = DateUtil.convertDate(checkFromDate,
                                "yyyy-MM");

                        // Example: an entry from day 3 to day 5 of one month adds itself to the
                        // keys monthStr-03, monthStr-04 and monthStr-05.
                        for (int j = fromDate; j <= toDate; j++)
                        {
                            // Days below 10 are zero-padded, so keys match the yyyy-MM-dd form
                            // used by the same-day branch.
                            String dateString = monthStr
                                    + "-"
                                    + (j < 10 ? "0" + j : j);
                            updateKeyValueData(dateString, rc);
                        }

                    }
                    // 开始月份与结束月份不相等 按查询月份确定循环范围
                    else
                    {

                        // Keys in this branch carry the searched month rather than the entry's own
                        // month.
                        String monthStr = DateUtil.convertDate(searchDate,
                                "yyyy-MM");

                        // Example: search in month 3, entry from day 28 of month 2 to day 5 of
                        // month 4. fromMonth 2 < 3 gives start 1, and toMonth 4 > 3 gives end
                        // equal to what getDaysOfYM returns for month 3, so every keyed day of
                        // month 3 gets the entry.
                        int start = 0;
                        int end = 0;

                        // 如果开始月份小于查询月份 则从第一天开始
                        if (fromMonth < searchMonth)
                        {
                            start = 1;
                        }// 开始月份等于查询月份 则为fromDate
                        else if (fromMonth == searchMonth)
                        {
                            start = fromDate;
                        }

                        // 结束月份大于查询月份 则为查询月份最后一天
                        if (toMonth > searchMonth)
                        {
                            end = DateUtil.getDaysOfYM(searchYear, searchMonth);
                        }// 结束月份等于查询月份则为toDate
                        else if (toMonth == searchMonth)
                        {
                            end = toDate;
                        }
                        // Example: search in month 3, entry from day 20 of month 3 to day 2 of
                        // month 4. This gives start 20 and end from getDaysOfYM, so only day 20
                        // onward of month 3 is keyed.
                        for (int j = start; j <= end; j++)
                        {
                            String dateString = monthStr
                                    + "-"
                                    + (j < 10 ? "0" + j : j);
                            updateKeyValueData(dateString, rc);
                        }

                    }

                }

            }
            // The result map holds the two field maps themselves, not copies. A later successful
            // run of this task clears those same objects.
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("DateCount", dateKeyAndCountValue);
            m.put("DateObject", dateKeyAndObjectValue);
            // DateList is the whole parsed list, unchanged by the indexing above.
            m.put("DateList", listtemp);
            executeSuccess(m);
        }
        else
        {
            executeFailure(list.get(1).toString());
        }

    }

    /**
     * Adds one entry to one day. The count for dateStr goes up by one, with a missing key counting
     * as 0, and the entry is appended to that day's list, which is created on first use. A
     * multi-day entry therefore appears as the same object in several lists.
     */
    private void updateKeyValueData(String dateStr, ServerRcModel rc)
    {
        int i = dateKeyAndCountValue.get(dateStr) == null ? 0
                : dateKeyAndCountValue.get(dateStr);
        dateKeyAndCountValue.put(dateStr, ++i);
        // The cast holds because only this method stores values in dateKeyAndObjectValue, and it
        // stores only ArrayList<ServerRcModel>.
        @SuppressWarnings("unchecked")
        ArrayList<ServerRcModel> dateList = (ArrayList<ServerRcModel>) dateKeyAndObjectValue
                .get(dateStr);
        if (dateList == null)
        {
            dateList = new ArrayList<ServerRcModel>();
            dateKeyAndObjectValue.put(dateStr, dateList);
        }
        dateList.add(rc);
    }

}
