/*
 * Replacement for the OA business web service: meeting room application (webservice.md §15).
 * Seed key "meeting": {"fwxm": [{CodeGuid, ItemValue}] (service items), "hys": [{CodeGuid, ItemValue}] (rooms)}.
 * The case itself is started by TodoMethods' Handle_StartProcess (process 75); Meeting_Update keeps the form
 * with that case (its title becomes the case title) and TodoMethods' form page shows it.
 */
package oastub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeetingMethods extends Module {

	/** the form elements of Meeting_Update kept, with their labels on the form page */
	static final String[] FIELDS = { "UserGuid", "申请人标识", "OUGuid", "部门标识", "txtTitle", "会议主题", "txtAddress", "会议地点",
			"txtDate", "开始日期", "jpdTime", "开始时间", "txtEndDate", "结束日期", "jpdEndTime", "结束时间", "ZhuChiRenGuid", "主持人标识",
			"txtZhuChiRen", "主持人", "txtYuHuiRY", "与会人员", "YuHuiRYGuidList", "与会人员标识", "NeedServersProject", "服务项目",
			"txtUserName", "申请人", "txtOUName", "申请部门", "chkUsingVideo", "视频会议", "txtContent", "会议内容" };

	/** ServerName (fwxm / hys) -> its items {CodeGuid, ItemValue} */
	public final Map<String, List<String[]>> codes = new LinkedHashMap<>();
	/** ProcessVersionInstanceGuid -> the saved form (element -> value) */
	public final Map<String, Map<String, String>> forms = new LinkedHashMap<>();

	public static MeetingMethods get() {
		return OaStubServer.module(MeetingMethods.class);
	}

	@Override
	protected String seedKey() {
		return "meeting";
	}

	@Override
	protected void load(JSONObject seed) {
		codes.clear();
		forms.clear();
		for (String name : seed.keySet()) {
			List<String[]> l = new ArrayList<>();
			for (JSONObject o : TodoMethods.objects(seed.optJSONArray(name)))
				l.add(new String[] { o.optString("CodeGuid"), o.optString("ItemValue") });
			codes.put(name, l);
		}
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.oa("Meeting_Server", c -> get().server(c));
		r.oa("Meeting_Update", c -> get().update(c));
	}

	/** 服务项目（fwxm）或会议室（hys） */
	String server(SoapCall c) {
		StringBuilder b = new StringBuilder("<MeetingList>");
		List<String[]> l = codes.get(c.p("ServerName"));
		for (String[] s : l == null ? new ArrayList<String[]>() : l)
			b.append(Xml.rec("Meeting", "CodeGuid", s[0], "ItemValue", s[1]));
		return Xml.ok(b.append("</MeetingList>").toString());
	}

	/** 保存会议室申请单到其办件 */
	String update(SoapCall c) {
		TodoMethods.Case cs = TodoMethods.get().cases.get(c.p("ProcessVersionInstanceGuid"));
		if (cs == null)
			return Xml.fail("办件不存在！");
		Map<String, String> f = new LinkedHashMap<>();
		for (int i = 0; i < FIELDS.length; i += 2)
			f.put(FIELDS[i], c.p(FIELDS[i]));
		forms.put(cs.Guid, f);
		if (!f.get("txtTitle").isEmpty())
			cs.Title = f.get("txtTitle");
		return Xml.ok("");
	}

	/** 办件表单页面中的会议室申请单，没有则为空 */
	String formHtml(String caseGuid) {
		Map<String, String> f = forms.get(caseGuid);
		StringBuilder b = new StringBuilder();
		for (int i = 0; f != null && i < FIELDS.length; i += 2)
			b.append("<p>").append(FIELDS[i + 1]).append("：").append(Xml.esc(f.get(FIELDS[i]))).append("</p>");
		return b.toString();
	}
}
