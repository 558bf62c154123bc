/*
 * Replacement for the OA business web service: schedules (webservice.md §11), per user, keyed by ActivityID;
 * loaded from seed.json key "schedule" ({"entries": [{UserGuid, ActivityID, Subject, ...}]}).
 */
package oastub;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleMethods extends Module {

	/** the fields of ServerRcModel, in answer order */
	static final String[] FIELDS = { "ActivityID", "Subject", "Location", "Importance", "ActivityDescription",
			"FromDateTime", "ToDateTime", "IsRecurrence", "IFNotice", "TXMobile", "SendTime" };

	/** ActivityID -> the entry's fields plus its owner UserGuid */
	public final Map<String, Map<String, String>> entries = new LinkedHashMap<>();

	@Override
	protected String seedKey() {
		return "schedule";
	}

	@Override
	protected void load(JSONObject seed) {
		entries.clear();
		JSONArray a = seed.optJSONArray("entries");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Map<String, String> e = new LinkedHashMap<>();
			e.put("UserGuid", o.optString("UserGuid"));
			for (String f : FIELDS)
				e.put(f, o.optString(f, f.equals("IsRecurrence") || f.equals("IFNotice") ? "0" : ""));
			entries.put(e.get("ActivityID"), e);
		}
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.oa("Schedule_GetList", this::getList);
		r.oa("Schedule_Add", c -> {
			Map<String, String> e = new LinkedHashMap<>();
			e.put("UserGuid", c.p("UserGuid"));
			e.put("ActivityID", Xml.newGuid());
			e.put("IsRecurrence", "0");
			fill(e, c);
			entries.put(e.get("ActivityID"), e);
			return Xml.ok("");
		});
		r.oa("Schedule_Update", c -> {
			Map<String, String> e = own(c);
			if (e == null)
				return Xml.fail("日程不存在");
			fill(e, c);
			return Xml.ok("");
		});
		r.oa("Schedule_Delete", c -> {
			if (own(c) == null)
				return Xml.fail("日程不存在");
			entries.remove(c.p("ActivityID"));
			return Xml.ok("");
		});
	}

	/** the user's entries whose days overlap [FromDateTime, ToDateTime] (yyyy-MM-dd), KeyWord on Subject */
	private String getList(SoapCall c) {
		String user = c.p("UserGuid"), from = c.p("FromDateTime"), to = c.p("ToDateTime"), kw = c.p("KeyWord");
		StringBuilder b = new StringBuilder("<ScheduleList>");
		for (Map<String, String> e : entries.values()) {
			if (!e.get("UserGuid").equals(user) || !e.get("Subject").contains(kw))
				continue;
			if (day(e.get("FromDateTime")).compareTo(day(to)) > 0 || day(e.get("ToDateTime")).compareTo(day(from)) < 0)
				continue;
			b.append("<Schedule>");
			for (String f : FIELDS)
				b.append(Xml.el(f, e.get(f)));
			b.append("</Schedule>");
		}
		return Xml.ok(b.append("</ScheduleList>").toString());
	}

	/** the yyyy-MM-dd part of a date text */
	private static String day(String s) {
		return s.length() < 10 ? s : s.substring(0, 10);
	}

	private Map<String, String> own(SoapCall c) {
		Map<String, String> e = entries.get(c.p("ActivityID"));
		return e != null && e.get("UserGuid").equals(c.p("UserGuid")) ? e : null;
	}

	private static void fill(Map<String, String> e, SoapCall c) {
		for (String f : new String[] { "Subject", "Location", "Importance", "ActivityDescription", "FromDateTime",
				"ToDateTime", "IFNotice", "SendTime" })
			e.put(f, c.p(f));
		e.put("TXMobile", c.p("ReceivePhone"));
	}
}
